package com.icbc.ctp.utility;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection helpers: classes by name (also primitives and "Type[]" arrays), and constructors and
 * methods chosen by the runtime types of the arguments (a null argument fits any non-primitive
 * parameter, a wrapper fits its primitive).
 */
public final class ClassUtil {

	private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();

	private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();

	static {
		Class<?>[][] pairs = { { boolean.class, Boolean.class }, { byte.class, Byte.class },
				{ char.class, Character.class }, { short.class, Short.class }, { int.class, Integer.class },
				{ long.class, Long.class }, { float.class, Float.class }, { double.class, Double.class },
				{ void.class, Void.class } };
		for (Class<?>[] pair : pairs) {
			PRIMITIVES.put(pair[0].getName(), pair[0]);
			WRAPPERS.put(pair[0], pair[1]);
		}
	}

	private ClassUtil() {
	}

	/**
	 * Loads a class by name with the thread's context class loader (else this class's loader).
	 * Primitive names ("int") and array forms ("java.lang.String[]", "int[][]", "[I") are accepted.
	 */
	public static Class<?> forName(String name) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassUtil.class.getClassLoader();
		}
		return getClass(loader, name);
	}

	/**
	 * Loads a class by name with the given class loader; see {@link #forName(String)}.
	 */
	public static Class<?> getClass(ClassLoader loader, String name) throws ClassNotFoundException {
		String className = name.trim();
		if (className.endsWith("[]")) {
			Class<?> component = getClass(loader, className.substring(0, className.length() - 2));
			return Array.newInstance(component, 0).getClass();
		}
		Class<?> primitive = PRIMITIVES.get(className);
		if (primitive != null) {
			return primitive;
		}
		if (loader == null) {
			return Class.forName(className);
		}
		try {
			return Class.forName(className, false, loader);
		} catch (ClassNotFoundException e) {
			ClassLoader own = ClassUtil.class.getClassLoader();
			if (own != null && own != loader) {
				return Class.forName(className, false, own);
			}
			throw e;
		}
	}

	/**
	 * True for the primitive types and their wrappers.
	 */
	public static boolean isPrimitiveOrWrapper(Class<?> clazz) {
		return clazz != null && (clazz.isPrimitive() || WRAPPERS.containsValue(clazz));
	}

	/**
	 * Creates an instance of the named class with the public constructor that fits the arguments
	 * (null or an empty array: the no-argument constructor).
	 */
	public static Object newInstance(String className, Object[] args) throws Exception {
		Class<?> clazz = forName(className);
		Object[] actual = args == null ? new Object[0] : args;
		for (Constructor<?> constructor : clazz.getConstructors()) {
			if (fits(constructor.getParameterTypes(), actual)) {
				try {
					return constructor.newInstance(actual);
				} catch (InvocationTargetException e) {
					throw unwrap(e);
				}
			}
		}
		throw new NoSuchMethodException("No public constructor of " + className + " fits " + actual.length
				+ " argument(s)");
	}

	/**
	 * The public method of the class with this name whose parameters fit the arguments, or null.
	 */
	public static Method getMethod(Class<?> clazz, String methodName, Object[] args) {
		Object[] actual = args == null ? new Object[0] : args;
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName) && fits(method.getParameterTypes(), actual)) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Calls the public method with this name that fits the arguments; an exception thrown by the
	 * method itself is rethrown as it is.
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
		Object[] actual = args == null ? new Object[0] : args;
		Method method = getMethod(target.getClass(), methodName, actual);
		if (method == null) {
			throw new NoSuchMethodException("No public method " + target.getClass().getName() + "." + methodName
					+ " fits " + actual.length + " argument(s)");
		}
		try {
			return method.invoke(target, actual);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		}
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i].isPrimitive() ? WRAPPERS.get(types[i]) : types[i];
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Exception unwrap(InvocationTargetException e) {
		Throwable cause = e.getTargetException();
		if (cause instanceof Exception) {
			return (Exception) cause;
		}
		if (cause instanceof Error) {
			throw (Error) cause;
		}
		return e;
	}
}
