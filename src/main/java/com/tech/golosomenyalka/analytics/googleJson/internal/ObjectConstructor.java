package com.tech.golosomenyalka.analytics.googleJson.internal;

/**
 * Interface representing a construct which creates and returns an object of the specified type.
 *
 * <p>This class is used by Gson for all custom implementations used for creating new objects for
 * multiple generic types belonging to the same raw type. For example, for the {@code List<String>}
 * and {@code List<Integer>} generic types, we will be creating only one instance of this class.
 * This is accomplished because the {@code Type} instance used for the registration of the custom
 * implementation of this object is always the Collection interface. Thus, because of the structure
 * of the {@link ConstructorConstructor} class, both the {@link Collection} type and the
 * {@code List<String>} type map to the same hash.</p>
 *
 *
 * @param <T> the type of object being constructed by this constructor
 */
public interface ObjectConstructor<T> {

  /**
   * A Type to Object constructor method
   * @return Type to Object constructor method
   */
  T construct();
}
