/*
 * Turns a type name and an optional value into an object of that type. createObject strips generic
 * arguments, resolves the name with classOf (primitive names, then shown names from CTPShowTypes,
 * then class loaders), and falls back to an SDO type when no class is found. create then
 * dispatches on the class: arrays convert item by item, enums go by constant name, simple types go
 * through convert and DataUtil, and other classes either take the value as given or get an empty
 * instance. XMLSerializer calls createObject with a null value to learn what kind of object a type
 * gives before reading an element.
 */
package com.icbc.ctp.service.data.xpath.ext;

import com.icbc.ctp.service.data.common.ClassHelper;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.DataUtil;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedDataFactory;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedTypeHelper;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.type.CTPShowTypes;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Creates values of declared variable types.
 */
public class ObjectCreatorHelper {

	/**
	 * Checked before the shown names, so "int" resolves to int.class while "integer" resolves to
	 * java.lang.Integer.
	 */
	private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();

	static {
		PRIMITIVES.put("boolean", Boolean.TYPE);
		PRIMITIVES.put("byte", Byte.TYPE);
		PRIMITIVES.put("char", Character.TYPE);
		PRIMITIVES.put("short", Short.TYPE);
		PRIMITIVES.put("int", Integer.TYPE);
		PRIMITIVES.put("long", Long.TYPE);
		PRIMITIVES.put("float", Float.TYPE);
		PRIMITIVES.put("double", Double.TYPE);
	}

	/**
	 * Returns value converted to the type (a null item of an array of objects stays null), or, when
	 * value is null, a new empty instance: "" for
	 * strings, zero or false for numbers and booleans, the current time for dates, the first
	 * constant of an enum, an empty collection, map or array, a bean
	 * made with its no-argument constructor, or an SDO data object. A null type gives null; an
	 * unknown type name fails with IllegalArgumentException.
	 */
	public static Object createObject(Type type, Object value) {
		if (type == null || type.getName() == null) {
			return null;
		}
		String name = type.getName().trim();
		// generic arguments do not change the class: List<String> is a List
		if (name.indexOf('<') != -1 && name.lastIndexOf('>') > name.indexOf('<')) {
			// For example, "java.util.Map<String, List<Integer>>" becomes "java.util.Map", and
			// "List<String>[]" becomes "List[]" because the text after the last '>' is kept.
			name = name.substring(0, name.indexOf('<')) + name.substring(name.lastIndexOf('>') + 1);
		}
		Class<?> clazz = classOf(name);
		if (clazz == null) {
			// A value given for an SDO type is returned without conversion.
			commonj.sdo.Type sdoType = ExtendedTypeHelper.eINSTANCE.getType(name);
			if (sdoType == null) {
				throw new IllegalArgumentException("Unknown type [" + type.getName() + "]");
			}
			return value != null ? value : ExtendedDataFactory.eINSTANCE.create(sdoType);
		}
		return create(clazz, value);
	}

	/**
	 * Resolves primitive, shown and Java class names, with any number of "[]"; null if none. The
	 * class is loaded but not initialized.
	 */
	public static Class<?> classOf(String name) {
		if (name.endsWith("[]")) {
			// Recursion removes one "[]" per level: "int[][]" resolves "int[]", which resolves
			// "int"; the array class is taken from a zero-length instance.
			Class<?> component = classOf(name.substring(0, name.length() - 2).trim());
			return component == null ? null : Array.newInstance(component, 0).getClass();
		}
		Class<?> clazz = PRIMITIVES.get(name);
		if (clazz != null) {
			return clazz;
		}
		String javaType = CTPShowTypes.getJavaTypeByShowType(name);
		if (javaType != null) {
			name = javaType;
		}
		try {
			// Passing false keeps static initializers from running; this class's loader is tried
			// first, then the context loader, and any failure yields null, which createObject
			// turns into an SDO lookup.
			return Class.forName(name, false, ObjectCreatorHelper.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			try {
				return Thread.currentThread().getContextClassLoader().loadClass(name);
			} catch (Exception e1) {
				return null;
			}
		}
	}

	private static Object create(Class<?> clazz, Object value) {
		if (clazz.isArray()) {
			if (value != null && clazz.isInstance(value)) {
				return value;
			}
			if (value == null) {
				return Array.newInstance(clazz.getComponentType(), 0);
			}
			// A collection, an array or a single value becomes Object[]; for example, the list
			// ["1","2"] for int[] gives {1, 2} through create and convert on each item.
			Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray()
					: value.getClass().isArray() ? toObjectArray(value) : new Object[] { value };
			Object array = Array.newInstance(clazz.getComponentType(), items.length);
			for (int i = 0; i < items.length; i++) {
				// Null items of a primitive array go through create, where convert turns them into
				// 0 or false.
				Array.set(array, i, items[i] == null && !clazz.getComponentType().isPrimitive() ? null
						: create(clazz.getComponentType(), items[i]));
			}
			return array;
		}
		if (clazz.isEnum()) {
			Object[] constants = clazz.getEnumConstants();
			if (value == null || clazz.isInstance(value)) {
				// A null value gives the first constant, or null for an enum with no constants.
				return value != null ? value : constants.length > 0 ? constants[0] : null;
			}
			// Text is trimmed and matched by constant name; an unknown name throws
			// IllegalArgumentException.
			return Enum.valueOf((Class) clazz, value.toString().trim());
		}
		if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
				|| clazz == Character.class || clazz == String.class || java.util.Date.class.isAssignableFrom(clazz)) {
			return convert(clazz, value);
		}
		// Any other class takes a non-null value as it is, without checking its class.
		if (value != null) {
			return value;
		}
		// Otherwise the first of ArrayList, HashMap and LinkedHashSet that fits the class is used;
		// for example, Set gets LinkedHashSet because neither ArrayList nor HashMap is a Set.
		if (ClassHelper.isConcreteClass(clazz)) {
			try {
				return clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("Can not create an instance of " + clazz.getName(), e);
			}
		}
		if (clazz.isAssignableFrom(ArrayList.class)) {
			return new ArrayList<Object>();
		}
		if (clazz.isAssignableFrom(HashMap.class)) {
			return new HashMap<Object, Object>();
		}
		if (clazz.isAssignableFrom(LinkedHashSet.class)) {
			return new LinkedHashSet<Object>();
		}
		throw new IllegalArgumentException("Can not create an instance of " + clazz.getName());
	}

	/**
	 * Boxes the items of a primitive array one by one.
	 */
	private static Object[] toObjectArray(Object array) {
		Object[] items = new Object[Array.getLength(array)];
		for (int i = 0; i < items.length; i++) {
			items[i] = Array.get(array, i);
		}
		return items;
	}

	/** Converts a simple value; null becomes the type's empty value. */
	static Object convert(Class<?> clazz, Object value) {
		if (clazz == String.class) {
			return value == null ? "" : DataUtil.toString(value);
		}
		if (clazz == Integer.class || clazz == Integer.TYPE) {
			return Integer.valueOf(DataUtil.toInt(value));
		}
		if (clazz == Long.class || clazz == Long.TYPE) {
			return Long.valueOf(DataUtil.toLong(value));
		}
		if (clazz == Short.class || clazz == Short.TYPE) {
			return Short.valueOf(DataUtil.toShort(value));
		}
		if (clazz == Byte.class || clazz == Byte.TYPE) {
			// Converted through short and cast, so 300 becomes 44.
			return Byte.valueOf((byte) DataUtil.toShort(value));
		}
		if (clazz == Float.class || clazz == Float.TYPE) {
			return Float.valueOf(DataUtil.toFloat(value));
		}
		if (clazz == Double.class || clazz == Double.TYPE) {
			return Double.valueOf(DataUtil.toDouble(value));
		}
		if (clazz == Boolean.class || clazz == Boolean.TYPE) {
			return Boolean.valueOf(DataUtil.toBoolean(value));
		}
		if (clazz == Character.class || clazz == Character.TYPE) {
			// A null value gives a space.
			return Character.valueOf(value == null ? ' ' : DataUtil.toChar(value));
		}
		if (clazz == BigDecimal.class) {
			BigDecimal d = DataUtil.toBigDecimal(value);
			return d == null ? BigDecimal.ZERO : d;
		}
		if (clazz == BigInteger.class) {
			BigDecimal d = DataUtil.toBigDecimal(value);
			// Null becomes zero, and any fraction is dropped: "12.7" gives 12.
			return d == null ? BigInteger.ZERO : d.toBigInteger();
		}
		if (java.util.Date.class.isAssignableFrom(clazz)) {
			// A null value gives the current time; a value that DataUtil.toDate returns null for
			// gives null.
			java.util.Date d = value == null ? new java.util.Date() : DataUtil.toDate(value);
			if (d == null) {
				return null;
			}
			// The java.sql subclasses are rebuilt from the milliseconds of the converted date.
			if (clazz == java.sql.Date.class) {
				return new java.sql.Date(d.getTime());
			}
			if (clazz == java.sql.Time.class) {
				return new java.sql.Time(d.getTime());
			}
			if (clazz == java.sql.Timestamp.class) {
				return new java.sql.Timestamp(d.getTime());
			}
			return d;
		}
		// A Number subclass not listed above, such as AtomicInteger, reaches this point and is
		// returned only when the value is already of that class.
		if (value != null && clazz.isInstance(value)) {
			return value;
		}
		throw new IllegalArgumentException("Can not convert " + value + " to " + clazz.getName());
	}
}
