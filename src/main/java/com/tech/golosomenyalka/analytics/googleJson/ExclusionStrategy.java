package com.tech.golosomenyalka.analytics.googleJson;

import com.google.gson.FieldAttributes;

/**
 * The top level container for exclusion strategies. This object can either control a top level object
 * for serialization/deserialization or a member field.
 */
public interface ExclusionStrategy {

    /**
     * @param f the field object that is under test
     * @return true if the field should be ignored; otherwise false
     */
    boolean shouldSkipField(FieldAttributes f);

    /**
     * @param clazz the class object that is under test
     * @return true if the class should be ignored; otherwise false
     */
    boolean shouldSkipClass(Class<?> clazz);
}
