package com.tech.golosomenyalka.analytics.googleJson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Interface representing a custom deserializer for Json. You should write a custom deserializer, if
 * you are not happy with the default deserialization done by Gson. You will also need to register
 * this deserializer with {@code GsonBuilder}.
 * </p>
 *
 * <p>Let us look at example where defining a deserializer will be useful. The {@code Id} class
 * defined below has two fields containing the ({@code id} and {@code bankName}).</p>
 * <pre> {@code
 *   public class Id<T> {
 *     private final Class<T> classOfId;
 *     private final long value;
 *     public Id(Class<T> classOfId, long value) {
 *       this.classOfId = classOfId;
 *       this.value = value;
 *     }
 *   } } </pre>
 *
 * <p>The Json data that we want to deserialize is of the following format:</p>
 * <pre> {@code
 * {
 *   "id": 12345,
 *   "bankName": "Bank of Elbonia"
 * } } </pre>
 *
 * <p>Here is how we can write a custom deserializer for {@code Id} type.</p>
 * <pre> {@code
 *   private class IdDeserializer implements JsonDeserializer<Id<?>> {
 *     public Id<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
 *         throws JsonParseException{
 *       long value = json.getAsJsonObject().get("id").getAsLong();
 *       Type idType = ((ParameterizedType)typeOfT).getActualTypeArguments()[0];
 *       return new Id(idType, value);
 *     }
 *   } } </pre>
 *
 * <p>In the example above, we are not interested in deserializing the {@code bankName}
 * field in the Json data. If you do not plan to use the deserialized bank name, it makes sense to
 * ignore it completely as done above.</p>
 *
 *
 * @see GsonBuilder#registerTypeAdapter(Type, Object)
 */
public interface JsonDeserializer<T> {

    /**
     * Gson invokes this call-back method during deserialization when it encounters a field of the
     * specified type.
     * <p>In the implementation of this call-back method, you should consider invoking
     * {@link JsonDeserializationContext#deserialize(JsonElement, Type)} method to create objects
     * for any non-trivial
     * field of the returned object. However, you should never invoke it on the the same type passing
     * {@code
     * json} since that will cause an infinite loop (Gson will call your call-back method again).
     *
     * @param json The Json data being deserialized
     * @param typeOfT The type of the Object to deserialize to
     * @return a deserialized object of the specified type typeOfT which is a subclass of {@code T}
     * @throws JsonParseException if json is not in the expected format of {@code typeOfT}
     */
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException;
}
