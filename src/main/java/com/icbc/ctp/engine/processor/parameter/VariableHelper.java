/*
 * Converts an array of raw values into a typed array of the requested component type, converting
 * element by element through the matching DataUtil method. convertValues checks the type against a
 * fixed list of string, numeric, date, boolean, BigDecimal and char types. It returns a primitive
 * array for a primitive class and a wrapper array for a wrapper class, and the result is typed
 * Object because primitive arrays are not Object arrays.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.ctp.service.data.sdo.ext.data.sdo.DataUtil;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 根据CTP包含的type类生成对应实例
 */

public class VariableHelper {
	//根据CTP的类型以及传入的字符串值来生成对应的对象
	public static Object convertValues(Class<?> componentType, Object[] rawValues) {
		// A null input becomes an empty array, so a supported type yields a zero-length array
		// rather than null.
		if (rawValues == null) {
			rawValues = new String[0];
		}
		// string
		if (componentType == String.class) {
			// The output length always equals the input length, so String.class with two raw
			// values gives a String[] of length two filled by DataUtil.toString.
			String[] array = new String[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toString(rawValues[i]);
			}
			return array;
		}
		// short
		if (componentType == Short.TYPE) {
			short[] array = new short[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toShort(rawValues[i]);
			}
			return array;
		}
		if (componentType == Short.class) {
			Short[] array = new Short[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toShort(rawValues[i]);
			}
			return array;
		}
		// int
		if (componentType == Integer.TYPE) {
			int[] array = new int[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toInt(rawValues[i]);
			}
			return array;
		}
		if (componentType == Integer.class) {
			Integer[] array = new Integer[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toInt(rawValues[i]);
			}
			return array;
		}
		// long
		if (componentType == Long.TYPE) {
			long[] array = new long[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toLong(rawValues[i]);
			}
			return array;
		}
		if (componentType == Long.class) {
			Long[] array = new Long[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toLong(rawValues[i]);
			}
			return array;
		}
		// float
		if (componentType == Float.TYPE) {
			float[] array = new float[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toFloat(rawValues[i]);
			}
			return array;
		}
		if (componentType == Float.class) {
			Float[] array = new Float[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toFloat(rawValues[i]);
			}
			return array;
		}
		// double
		if (componentType == Double.TYPE) {
			double[] array = new double[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toDouble(rawValues[i]);
			}
			return array;
		}
		if (componentType == Double.class) {
			Double[] array = new Double[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toDouble(rawValues[i]);
			}
			return array;
		}
		// date
		if (componentType == Time.class || componentType == Timestamp.class
				|| componentType == Date.class
				|| componentType == java.sql.Date.class) {
			Date[] array = new Date[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toDate(rawValues[i]);
			}
			return array;
		}
		// Boolean
		if (componentType == Boolean.TYPE) {
			boolean[] array = new boolean[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toBoolean(rawValues[i]);
			}
			return array;
		}
		if (componentType == Boolean.class) {
			Boolean[] array = new Boolean[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toBoolean(rawValues[i]);
			}
			return array;
		}
		// BigDec
		if (componentType == java.math.BigDecimal.class) {
			BigDecimal[] array = new BigDecimal[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toBigDecimal(rawValues[i]);
			}
			return array;
		}
		// char
		if (componentType == Character.TYPE) {
			char[] array = new char[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toChar(rawValues[i]);
			}
			return array;
		}
		if (componentType == Character.class) {
			Character[] array = new Character[rawValues.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = DataUtil.toChar(rawValues[i]);
			}
			return array;
		}
		// Any other type, such as byte.class or a bean class, returns null, so callers must handle
		// a null result.
		return null;
	}
}
