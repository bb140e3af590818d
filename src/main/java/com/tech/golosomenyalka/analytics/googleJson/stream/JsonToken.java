package com.tech.golosomenyalka.analytics.googleJson.stream;

/**
 * A structure, name, or value type in a Json-encoded string.
 */
public enum JsonToken {

    /**
     * The opening of a Json array. Written using {@link JsonWriter#beginArray}
     * and read using {@link JsonReader#beginArray}.
     */
    BEGIN_ARRAY,

    /**
     * The closing of a Json array. Written using {@link JsonWriter#endArray}
     * and read using {@link JsonReader#endArray}.
     */
    END_ARRAY,

    /**
     * The opening of a Json object. Written using {@link JsonWriter#beginObject}
     * and read using {@link JsonReader#beginObject}.
     */
    BEGIN_OBJECT,

    /**
     * The closing of a Json object. Written using {@link JsonWriter#endObject}
     * and read using {@link JsonReader#endObject}.
     */
    END_OBJECT,

    /**
     * A Json property name. Within objects, tokens alternate between names and
     * their values. Written using {@link JsonWriter#name} and read using
     * {@link JsonReader#nextName}
     */
    NAME,

    /**
     * A Json string.
     */
    STRING,

    /**
     * A Json number represented in this API by a Java {@code double}, {@code
     * long}, or {@code int}.
     */
    NUMBER,

    /**
     * A Json {@code true} or {@code false}.
     */
    BOOLEAN,

    /**
     * A Json {@code null}.
     */
    NULL,

    /**
     * The end of the Json stream. This sentinel value is returned by {@link
     * JsonReader#peek()} to signal that the Json-encoded value has no more
     * tokens.
     */
    END_DOCUMENT

}
