package com.tech.golosomenyalka.analytics.googleJson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Context for serialization that is passed to a custom serializer during invocation of its
 * {@link JsonSerializer#serialize(Object, Type, JsonSerializationContext)} method.
 *
 * <p>
 * If you need access to this context in a {@link TypeAdapter}, instead
 * use {@link Gson#getDelegateAdapter(TypeAdapterFactory, TypeToken)}.
 *
 */
public interface JsonSerializationContext {

    /**
     * Invokes default serialization on the specified object so you can use the serialization
     * logic from {@link TypeAdapter}
     *
     * @param src the object that needs to be converted to Json.
     * @return a tree of {@link JsonElement}s corresponding to the serialized form of {@code src}
     */
    public JsonElement serialize(Object src);

    /**
     * Invokes default serialization on the specified object with the specified type. Declared type
     * is
     * needed if the object being serialized is of a generic type. For example, if you are serializing
     * a field of type {@code Data<Event>} then {@code Event} will be lost during serialization since
     * it
     * is not a field but a generic type variable. In such cases, you should call this method.
     * This method should never be invoke from {@link JsonSerializer#serialize(Object, Type,
     * JsonSerializationContext)}.
     *
     * @param src the object that needs to be converted to Json.
     * @param typeOfSrc the type of the object that will be used to serialize
     * @return a tree of {@link JsonElement}s corresponding to the serialized form of {@code src}
     */
    public JsonElement serialize(Object src, Type typeOfSrc);
}
