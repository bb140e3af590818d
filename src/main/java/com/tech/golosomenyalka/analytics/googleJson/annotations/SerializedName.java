package com.tech.golosomenyalka.analytics.googleJson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that indicates this member should be serialized to Json with
 * the provided name value as its field name.
 * </p>
 *
 * <p>This annotation will override any {@code FieldNamingPolicy}, including
 * the default field naming policy, that may have been set on the
 * {@code Gson} instance. A different naming policy can set using the
 * {@code GsonBuilder} class.</p>
 *
 * <p>Here is an example of how this annotation is meant to be used:</p>
 * <pre>
 * public class SomeClassWithFields {
 *   &#64;SerializedName("name") private final String someField;
 *   private final String someOtherField;
 *
 *   public SomeClassWithFields(String someField, String someOtherField) {
 *     this.someField = someField;
 *     this.someOtherField = someOtherField;
 *   }
 * }
 * </pre>
 * <p>The following shows the output that is generated when serializing an instance of the
 * example class:</p>
 * <pre>
 * SomeClassWithFields target = new SomeClassWithFields("blah", "foo");
 * Gson gson = new Gson();
 * System.out.println(gson.toJson(target));
 * // This prints `{"name":"blah","someOtherField":"foo"}`
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SerializedName {

  /**
   * @return the desired name of the field when it is serialized or deserialized
   */
  String value();

}
