package com.tech.golosomenyalka.analytics.googleJson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that indicates this member should be exposed for Json serialization or deserialization.
 *
 * <p>This annotation has no effect unless you build {@code Gson}
 * with a {@code GsonBuilder} and invoke {@code GsonBuilder#excludeFieldsWithoutExposeAnnotation()}
 * method.</p>
 *
 * <p>In this example below, please note the usage of &#64;Expose on the fields:
 * <pre>
 * ExposeAnnotationSample sample = new ExposeAnnotationSample();
 * sample.password = "verySecretPassword";
 * sample.version = "1.0.0";
 * Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
 * String json = gson.toJson(sample);
 * System.out.println(json);
 *
 *
 * public class ExposeAnnotationSample {
 *   &#64;Expose
 *   public String password;
 *   public String version;
 * }
 * </pre>
 * Output: <code>{"password": "verySecretPassword"}<code>
 * </p>
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {

  /**
   * If true, the field marked with this annotation is written out in the Json while serializing. If
   * false,
   * the field marked with this annotation is skipped from the serialized output. Defaults to true
   */
  boolean serialize() default true;

  /**
   * If true, the field marked with this annotation is deserialized from the Json. If false, the
   * field
   * marked with this annotation is skipped during deserialization. Defaults to true
   */
  boolean deserialize() default true;
}
