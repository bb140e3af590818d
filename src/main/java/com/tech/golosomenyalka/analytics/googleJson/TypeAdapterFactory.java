package com.tech.golosomenyalka.analytics.googleJson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Creates type adapters for set of related types. Type adapter factories are
 * useful when an annotation should configure the adapter used with a type.
 * They enable a relaxed type matching relative to standard Gson behavior.
 *
 * <p>For example, consider a type adapter that converts strings to {@code
 * SimpleDateFormat}, configurable to use different date formats when writing
 * XML and writing Json.
 * <pre>   {@code
 *
 *   public final class AnnotatedAdaptersExample {
 *     private static final class A {
 *       @Xml(format = "yyyy-MM-dd") @Json(format = "MM/dd/yyyy")
 *       SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
 *     }
 *
 *     public static void main(String[] args) {
 *       A original = new A();
 *       Gson gson = new GsonBuilder()
 *           .registerTypeAdapterFactory(new AnnotatedTypeAdapters())
 *           .create();
 *
 *       System.out.println("XML:  " + gson.toString(original, A.class));
 *       System.out.println("Json: " + gson.toJson(original, A.class));
 *
 *       A fromXml = gson.fromJson("<A><dateFormat>1970-01-01</dateFormat></A>", A.class);
 *       System.out.println("parsing xml: " + fromXml.dateFormat.toString());
 *
 *       A fromJson = gson.fromJson("{\"dateFormat\": \"01/01/1970\"}", A.class);
 *       System.out.println("parsing json: " + fromJson.dateFormat.toString());
 *     }
 *   }
 *
 *   }</pre>
 * <p>With the correct TypeAdapterFactory in place, this code prints the following:
 * <pre>     {@code
 *
 *   XML: <A><dateFormat>1970-01-01</dateFormat></A>
 *   Json: {"dateFormat":"1/1/70"}
 *   parsing xml: Thu Jan 01 00:00:00 UTC 1970
 *   parsing json: Thu Jan 01 00:00:00 UTC 1970
 *
 *   }</pre>
 *
 */
public interface TypeAdapterFactory {
  /**
   * Returns a type adapter for {@code type}, or null if this factory doesn't
   * support {@code type}.
   */
  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
