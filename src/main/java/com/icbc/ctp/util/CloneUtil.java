package com.icbc.ctp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Deep copies of data values.
 */
public final class CloneUtil {

	private CloneUtil() {
	}

	/**
	 * A deep copy of the value: immutable values (strings, numbers, booleans, characters, enums)
	 * and null are returned as they are; arrays are copied element by element; serializable objects
	 * are copied through serialization; other objects with a public clone() are cloned; anything
	 * else is returned as it is.
	 * 
	 * @throws IllegalArgumentException when a serializable value cannot be copied
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cloneObject(T value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum) {
			return value;
		}
		Class<?> type = value.getClass();
		if (type.isArray()) {
			int length = Array.getLength(value);
			Object copy = Array.newInstance(type.getComponentType(), length);
			for (int i = 0; i < length; i++) {
				Array.set(copy, i, type.getComponentType().isPrimitive() ? Array.get(value, i) : cloneObject(Array.get(value, i)));
			}
			return (T) copy;
		}
		if (value instanceof Serializable) {
			return (T) copyBySerialization(value);
		}
		if (value instanceof Cloneable) {
			try {
				Method clone = type.getMethod("clone");
				return (T) clone.invoke(value);
			} catch (Exception e) {
				return value;
			}
		}
		return value;
	}

	private static Object copyBySerialization(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			final ClassLoader loader = value.getClass().getClassLoader();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						return super.resolveClass(desc);
					} catch (ClassNotFoundException e) {
						ClassLoader context = Thread.currentThread().getContextClassLoader();
						return Class.forName(desc.getName(), false, context != null ? context : loader);
					}
				}
			};
			try {
				return in.readObject();
			} finally {
				closeQuietly(in);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot copy " + value.getClass().getName() + ": " + e, e);
		}
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			// nothing to release
		}
	}
}
