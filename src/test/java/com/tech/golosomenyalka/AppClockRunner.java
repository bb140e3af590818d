package com.tech.golosomenyalka;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Robolectric runner with a settable wall clock for code that reads the time as
 * calendar.setTime(new Date()) (DateNotifications does): in instrumented classes Calendar.setTime
 * takes the time in the system property app.clock.millis when it is set, else the date given.
 * The test names the package to instrument in @Config(instrumentedPackages).
 */
public class AppClockRunner extends RobolectricTestRunner {

	public static final String CLOCK_PROPERTY = "app.clock.millis";

	public AppClockRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
		interceptors.add(new CalendarSetTimeInterceptor());
		return interceptors;
	}

	/** Robolectric makes its own instance inside the sandbox, so it needs a public no-argument constructor. */
	public static class CalendarSetTimeInterceptor extends Interceptor {

		public CalendarSetTimeInterceptor() {
			super(new MethodRef(Calendar.class, "setTime"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature methodSignature) {
			return (theClass, value, params) -> {
				setTime((Calendar) value, (Date) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			return MethodHandles.lookup().findStatic(CalendarSetTimeInterceptor.class, "setTime",
					MethodType.methodType(void.class, Calendar.class, Date.class)).asType(type);
		}

		public static void setTime(Calendar calendar, Date date) {
			String millis = System.getProperty(CLOCK_PROPERTY);
			calendar.setTimeInMillis(millis != null ? Long.parseLong(millis) : date.getTime());
		}
	}
}
