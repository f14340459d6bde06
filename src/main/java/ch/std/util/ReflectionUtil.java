/*
 * Reflection helpers that create an object from a class name and name the calling method from the
 * stack trace.
 */
package ch.std.util;

public class ReflectionUtil {

	@SuppressWarnings("unchecked")
	public static <T> T load(final String className, Class<T> interfaceClazz) {
		try {
			Class<?> clazz = Class.forName(className);
			// Needs a no-argument constructor; the unchecked cast means a wrong type only surfaces
			// as ClassCastException where the caller uses the result.
			return (T) clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Index 0 is getStackTrace and 1 this method, so 2 is the caller.
	 */
	public static String getCurrentMethod() {
		return Thread.currentThread().getStackTrace()[2].getMethodName();
	}

	public static String getCurrentClassMethod(Object o) {
		// Class.toString adds a "class " prefix, giving e.g. "class ch.std.util.Foo.run".
		return o.getClass()+"."+Thread.currentThread().getStackTrace()[2].getMethodName();
	}
}
