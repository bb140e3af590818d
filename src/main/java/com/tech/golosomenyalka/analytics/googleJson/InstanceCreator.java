package com.tech.golosomenyalka.analytics.googleJson;

import java.lang.reflect.Type;

/**
 * Interface representing a contract for creating instances for deserialization. You should use this
 * interface to specify custom instantiation for a type during deserialization. An object
 * deserialized from the Json stream may not have all it's fields initialized if you do not register
 * an <code>InstanceCreator</code>. However, registering an <code>InstanceCreator</code> circumvents
 * the Java constructor management and hence your object internal fields may not be consistent.
 * </p>
 *
 * <p>For example, consider the following class:</p>
 * <pre> {@code
 *   public class SampleObjectForTest {
 *     private final int annoyingFinalField;
 *     public SampleObjectForTest() {
 *       annoyingFinalField = 5;
 *     }
 *   } }</pre>
 *
 * <p>Gson will always initialize <code>annoyingFinalField</code> to 5 no matter what the
 * Json stream contains. This is because Java does special things with {@code final} fields. If you
 * want to be able to create an instance using a different value for this field, you should register
 * an {@code InstanceCreator} as shown in the example below:</p>
 *
 * <p>
 * Here is an example demonstrating how to register a type specific instance creator for the above
 * class.
 * <pre>
 * class SampleInstanceCreator implements InstanceCreator&lt;SampleObjectForTest&gt; {
 *   public SampleObjectForTest createInstance(Type type) {
 *     return new SampleObjectForTest(15);
 *   }
 * }
 * </pre>
 * </p>
 *
 * <p>
 * You can also use the {@link InstanceCreator} interface for polymorphic types as shown in the
 * following example:
 *
 * <p>For example, consider the following classes:</p>
 * <pre> {@code
 *   public class Id<T> {
 *     private final Class<T> classOfId;
 *     private final long value;
 *     public Id(Class<T> classOfId, long value) {
 *       this.classOfId = classOfId;
 *       this.value = value;
 *     }
 *   }
 *
 *   public class Person {
 *     private final Id<Person> id;
 *     private final String name;
 *     public Person() {
 *       this.id = new Id<Person>(this, 20L);
 *       this.name = "Joe";
 *     }
 *   }
 * } </pre>
 *
 * <p> The following {@link InstanceCreator} implementation creates an instance of ID that uses the
 * correct type.
 *
 * <pre> {@code
 *   public class IdInstanceCreator implements InstanceCreator<Id<?>> {
 *     @Override public Id<?> createInstance(Type type) {
 *       Type[] typeParameters = ((ParameterizedType)type).getActualTypeArguments();
 *       Type idType = typeParameters[0];
 *       return new Id((Class)idType, 0L);
 *     }
 *   } } </pre>
 *
 */
public interface InstanceCreator<T> {
    /**
     * Gson invokes this call-back method during deserialization when it encounters a field of the
     * specified type.
     * <p>
     * In the implementation of this call-back method, you should consider invoking
     * <pre> {@code Type.getType()} </pre> method to determine whether the type of the instance. For
     * example,
     * if the type is a parameterized type, then you may want to create different objects based on
     * the
     * type parameter value.
     *
     * @param type the parameterized type of the object that needs to be created
     * @return a default object instance that will be serialized using default Json serialization,
     * or `null`
     * if a default instance creation is not desired.
     */
    T createInstance(Type type);
}
