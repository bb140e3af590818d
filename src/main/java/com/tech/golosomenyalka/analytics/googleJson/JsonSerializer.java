package com.tech.golosomenyalka.analytics.googleJson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Interface for Json serialization. This should be implemented for custom serialization. See
 * {@link JsonDeserializer} for Json deserialization.
 * </p>
 *
 * <p>The typical use cases when you might want to register for custom serializers is when you
 * need to do custom processing such as the case when you are working with a library that does not
 * have default constructor for the classes and/or has final fields for which the internal state is
 * lost even with reflection based instance creators.
 *
 * <p>The following is an example for how to write custom serializer for DateTime to serialize it
 * as a simple string that is formatted to milli-seconds:
 * <pre> {@code
 *   private static class DateTimeSerializer implements JsonSerializer<DateTime> {
 *     public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
 *       return new JsonPrimitive(fmt.print(src));
 *     }
 *   } } </pre>
 *
 * @see JsonDeserializer
 */
public interface JsonSerializer<T> {

    /**
     * Gson invokes this call-back method during serialization when it encounters a field of the
     * specified type.
     *
     * <p>In the implementation of this call-back method, you should consider invoking
     * {@link JsonSerializationContext#
     * serialize} method to create JsonElements for any non-trivial field of the {@code src} object.
     * However, you should never invoke it on the {@code src} object itself since that will cause an
     * infinite loop (Gson will call your call-back method again).</p>
     *
     * @param src the object that needs to be converted to Json.
     * @param typeOfSrc the actual type (fully genericized version) of the source object.
     * @return a JsonElement corresponding to the specified object.
     */
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
