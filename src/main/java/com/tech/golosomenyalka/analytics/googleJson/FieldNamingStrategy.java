package com.tech.golosomenyalka.analytics.googleJson;

import java.lang.reflect.Field;

/**
 * This interface is invoked during serialization and deserialization to determine the field name for a
 * non-static class field. Implementations should be aware of the performance impact caused by this
 * class. The {@code translateName} method will be invoked by Gson once for each non-static,
 * non-transient and non-synthetic class field. For best runtime performance, the naming translating
 * should be done in constant time -- except the first invocation for each field.
 *
 * <p>This interface does not affect how {@link SerializedName} works.</p>
 *
 * @see FieldNamingPolicy
 *
 */
public interface FieldNamingStrategy {
    /**
     * @param f the field object that is under test
     * @return the json name associated with the field
     */
    String translateName(Field f);
}
