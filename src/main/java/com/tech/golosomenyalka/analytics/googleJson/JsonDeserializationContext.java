package com.tech.golosomenyalka.analytics.googleJson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Context for deserialization that is passed to a custom deserializer during invocation of its
 * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)} method.
 *
 * <p>
 * If you need access to this context in a {@link TypeAdapter}, instead
 * use {@link Gson#getDelegateAdapter(TypeAdapterFactory, TypeToken)}.
 *
 */
public interface JsonDeserializationContext {
    /**
     * Invokes default deserialization on the specified object. It should never be invoked from
     * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)} method as
     * this
     * work is delegated to built-in gson TypeAdapters unless a custom type adapter has been
     * registered with the {@code GsonBuilder}.  This method is a convenience for {@link TypeAdapter}
     *
     * @param json the parsed Json tree under {@code typeOfT}
     * @param typeOfT type of the expected returned object
     * @param <T> The type of the deserialized object.
     * @return an object of type typeOfT
     * @throws JsonParseException if the parsed Json tree does not match the type
     */
    public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
