/*
 * Maps design-time type strings to converters that turn input and output values into runtime Java
 * objects. whichType is the entry point. Prefixed strings (primitive:, java:, sdo:, module:) get a
 * fresh subclass instance holding the rest of the string. Plain names resolve to shared static
 * OriginalPrimitive instances, with OTHER as the fallback. Because those constants are shared,
 * newArrayTypeObject swaps arraySize under the instance lock rather than having callers change the
 * field. Subclasses supply construction, conversion and the complex-type flag.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.core.impl.type.BooleanArrayType;
import com.icbc.ctp.core.impl.type.BooleanType;
import com.icbc.ctp.core.impl.type.ByteArrayType;
import com.icbc.ctp.core.impl.type.ByteType;
import com.icbc.ctp.core.impl.type.CharArrayType;
import com.icbc.ctp.core.impl.type.CharType;
import com.icbc.ctp.core.impl.type.DoubleArrayType;
import com.icbc.ctp.core.impl.type.DoubleType;
import com.icbc.ctp.core.impl.type.FloatArrayType;
import com.icbc.ctp.core.impl.type.FloatType;
import com.icbc.ctp.core.impl.type.IntArrayType;
import com.icbc.ctp.core.impl.type.IntType;
import com.icbc.ctp.core.impl.type.ListType;
import com.icbc.ctp.core.impl.type.LongArrayType;
import com.icbc.ctp.core.impl.type.LongType;
import com.icbc.ctp.core.impl.type.MapType;
import com.icbc.ctp.core.impl.type.OriginalPrimitive;
import com.icbc.ctp.core.impl.type.OtherType;
import com.icbc.ctp.core.impl.type.PrimitiveBooleanArrayType;
import com.icbc.ctp.core.impl.type.PrimitiveByteArrayType;
import com.icbc.ctp.core.impl.type.PrimitiveCharArrayType;
import com.icbc.ctp.core.impl.type.PrimitiveDoubleArrayType;
import com.icbc.ctp.core.impl.type.PrimitiveFloatArrayType;
import com.icbc.ctp.core.impl.type.PrimitiveIntArrayType;
import com.icbc.ctp.core.impl.type.PrimitiveLongArrayType;
import com.icbc.ctp.core.impl.type.PrimitiveShortArrayType;
import com.icbc.ctp.core.impl.type.ShortArrayType;
import com.icbc.ctp.core.impl.type.ShortType;
import com.icbc.ctp.core.impl.type.StringArrayType;
import com.icbc.ctp.core.impl.type.StringType;
import com.icbc.ctp.utility.ClassUtil;

/**
 *
 * ParameterType是参数类型的基类，其子类承担着将输入
 * 和输出值从设计时定义的类型转化为运行时Java类型的任务。
 *
 *
 */
public abstract class ParameterType {
	/**
	 * 字符串类型
	 */
	public static OriginalPrimitive STRING = new StringType();
	/**
	 * 字符串数组
	 */
	public static OriginalPrimitive STRING_ARRAY = new StringArrayType();
	/**
	 * boolean类型
	 */
	public static OriginalPrimitive BOOLEAN = new BooleanType();
	/**
	 * boolean 数组
	 */
	public static OriginalPrimitive BOOLEAN_ARRAY = new BooleanArrayType();
	/**
	 * primitive boolean array
	 */
	public static OriginalPrimitive PRIMITIVE_BOOLEAN_ARRAY = new PrimitiveBooleanArrayType();
	/**
	 * int 类型
	 */
	public static OriginalPrimitive INT = new IntType();
	/**
	 * int 数组
	 */
	public static OriginalPrimitive INT_ARRAY = new IntArrayType();
	/**
	 * primitive int[]
	 */
	public static OriginalPrimitive PRIMITIVE_INT_ARRAY = new PrimitiveIntArrayType();
	/**
	 * short 类型
	 */
	public static OriginalPrimitive SHORT = new ShortType();
	/**
	 * short 数组
	 */
	public static OriginalPrimitive SHORT_ARRAY = new ShortArrayType();
	/**
	 * primitive short[]
	 */
	public static OriginalPrimitive PRIMITIVE_SHORT_ARRAY = new PrimitiveShortArrayType();
	/**
	 * long 类型
	 */
	public static OriginalPrimitive LONG = new LongType();
	/**
	 * long 数组
	 */
	public static OriginalPrimitive LONG_ARRAY = new LongArrayType();
	/**
	 * primitive long[]
	 */
	public static OriginalPrimitive PRIMITIVE_LONG_ARRAY = new PrimitiveLongArrayType();
	/**
	 * float 类型
	 */
	public static OriginalPrimitive FLOAT = new FloatType();
	/**
	 * float数组
	 */
	public static OriginalPrimitive FLOAT_ARRAY = new FloatArrayType();
	/**
	 * primitive float[]
	 */
	public static OriginalPrimitive PRIMITIVE_FLOAT_ARRAY = new PrimitiveFloatArrayType();
	/**
	 * double 类型
	 */
	public static OriginalPrimitive DOUBLE = new DoubleType();
	/**
	 * double数组
	 */
	public static OriginalPrimitive DOUBLE_ARRAY = new DoubleArrayType();
	/**
	 * primitive double[]
	 */
	public static OriginalPrimitive PRIMITIVE_DOUBLE_ARRAY = new PrimitiveDoubleArrayType();
	/**
	 * char 类型
	 */
	public static OriginalPrimitive CHAR = new CharType();
	/**
	 * char 数组
	 */
	public static OriginalPrimitive CHAR_ARRAY = new CharArrayType();
	/**
	 * primitive char[]
	 */
	public static OriginalPrimitive PRIMITIVE_CHAR_ARRAY = new PrimitiveCharArrayType();
	/**
	 * byte 类型
	 */
	public static OriginalPrimitive BYTE = new ByteType();
	/**
	 * byte数组
	 */
	public static OriginalPrimitive BYTE_ARRAY = new ByteArrayType();
	/**
	 * primitive byte[]
	 */
	public static OriginalPrimitive PRIMITIVE_BYTE_ARRAY = new PrimitiveByteArrayType();
	/**
	 * java list类型
	 */
	public static OriginalPrimitive LIST = new ListType();
	/**
	 * java map类型
	 */
	public static OriginalPrimitive MAP = new MapType();
	/**
	 * 其他类型，无法识别的类型字符串都归为这一类型
	 */
	public static OriginalPrimitive OTHER = new OtherType();
	/**
	 * 数据类型
	 */
	public String type;

	/**
	 * 定义数组情况下的数组大小, 默认为10
	 */
	public int arraySize = 10;

	/**
	 * Resolves the class named by type after cutting out a generic section.
	 * "java.util.List<String>" loads "java.util.List". Text after the last ">" is kept, so
	 * "java.util.List<String>[]" becomes "java.util.List[]". A load failure prints the stack trace
	 * and returns null, and type must be set before this is called.
	 */
	public Class getTypeClass() {
		String real = this.type;
		if (real.contains("<") && real.contains(">")) {
			real = real.substring(0, real.indexOf("<"))
					+ real.substring(real.lastIndexOf(">") + 1, real.length());
		}
		try {
			return ClassUtil.forName(real);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * new a type object
	 *
	 * @return
	 * @throws TypeConvertException
	 */
	public abstract Object newTypeObject() throws TypeConvertException;

	/**
	 * new a type object with the given array size
	 *
	 * @return
	 * @throws TypeConvertException
	 */
	public synchronized Object newArrayTypeObject(int arrayCount)
			throws TypeConvertException {
		// This sets arraySize on the instance itself for the duration of the call only. For the
		// shared constants returned by whichType, the previous size is restored afterwards.
		int previous = this.arraySize;
		this.arraySize = arrayCount;
		try {
			// newTypeObject runs while arraySize holds arrayCount. The lock on this instance stops
			// another newArrayTypeObject call on the same shared constant from changing the size
			// in between.
			return this.newTypeObject();
		} finally {
			this.arraySize = previous;
		}
	}

	/**
	 * 判断类型是否是复杂类型
	 *
	 * @return
	 */
	public abstract boolean isComplexType();

	/**
	 * 数据转换，将值根据type转换为相应的数据对象
	 *
	 * @param value
	 * @return
	 * @throws TypeConvertException
	 */
	public abstract Object convertValue(Object value)
			throws TypeConvertException;

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * 根据类型字符串构建ParameterType对象
	 *
	 * @param typeStr
	 * @return
	 */
	public static ParameterType whichType(String typeStr) {
		// A null string yields null rather than OTHER.
		if (typeStr == null)
			return null;
		// Prefixes are checked before the plain names, and each prefixed match creates a new
		// object, so its type and arraySize can change without affecting other callers. For
		// "primitive:int" the result is a PrimitiveParameterType whose type is "int", which later
		// resolves through the plain-name table below.
		if (typeStr.startsWith("primitive:")) {
			String type = typeStr.substring("primitive:".length());
			PrimitiveParameterType primitiveType = new PrimitiveParameterType();
			primitiveType.setType(type);
			return primitiveType;
		}
		if (typeStr.startsWith("java:")) {
			String type = typeStr.substring("java:".length());
			JavaParameterType javaType = new JavaParameterType();
			javaType.setType(type);
			return javaType;
		}
		if (typeStr.startsWith("sdo:")) {
			String type = typeStr.substring("sdo:".length());
			SDOParameterType sdoType = new SDOParameterType();
			sdoType.setType(type);
			return sdoType;
		}
		if (typeStr.startsWith("module:")) {
			String type = typeStr.substring("module:".length());
			ModuleParameterType mt = new ModuleParameterType();
			mt.setType(type);
			return mt;
		}
		// Plain names return the shared constants themselves, so any state set on the result is
		// seen by every other user of that name. Matching is exact and case-sensitive, except for
		// STRING_ARRAY, which uses equalsIgnoreCase.
		if (STRING.type.equals(typeStr))
			return STRING;
		else if (STRING_ARRAY.type.equalsIgnoreCase(typeStr))
			return STRING_ARRAY;
		else if (SHORT.type.equals(typeStr))
			return SHORT;
		else if (SHORT_ARRAY.type.equals(typeStr))
			return SHORT_ARRAY;
		else if (PRIMITIVE_SHORT_ARRAY.type.equals(typeStr))
			return PRIMITIVE_SHORT_ARRAY;
		else if (INT.type.equals(typeStr))
			return INT;
		else if (INT_ARRAY.type.equals(typeStr))
			return INT_ARRAY;
		else if (PRIMITIVE_INT_ARRAY.type.equals(typeStr))
			return PRIMITIVE_INT_ARRAY;
		else if (BOOLEAN.type.equals(typeStr))
			return BOOLEAN;
		else if (BOOLEAN_ARRAY.type.equals(typeStr))
			return BOOLEAN_ARRAY;
		else if (PRIMITIVE_BOOLEAN_ARRAY.type.equals(typeStr))
			return PRIMITIVE_BOOLEAN_ARRAY;
		else if (LONG.type.equals(typeStr))
			return LONG;
		else if (LONG_ARRAY.type.equals(typeStr))
			return LONG_ARRAY;
		else if (PRIMITIVE_LONG_ARRAY.type.equals(typeStr))
			return PRIMITIVE_LONG_ARRAY;
		else if (FLOAT.type.equals(typeStr))
			return FLOAT;
		else if (FLOAT_ARRAY.type.equals(typeStr))
			return FLOAT_ARRAY;
		else if (PRIMITIVE_FLOAT_ARRAY.type.equals(typeStr))
			return PRIMITIVE_FLOAT_ARRAY;
		else if (DOUBLE.type.equals(typeStr))
			return DOUBLE;
		else if (DOUBLE_ARRAY.type.equals(typeStr))
			return DOUBLE_ARRAY;
		else if (PRIMITIVE_DOUBLE_ARRAY.type.equals(typeStr))
			return PRIMITIVE_DOUBLE_ARRAY;
		else if (BYTE.type.equals(typeStr))
			return BYTE;
		else if (BYTE_ARRAY.type.equals(typeStr))
			return BYTE_ARRAY;
		else if (PRIMITIVE_BYTE_ARRAY.type.equals(typeStr))
			return PRIMITIVE_BYTE_ARRAY;
		else if (CHAR.type.equals(typeStr))
			return CHAR;
		else if (CHAR_ARRAY.type.equals(typeStr))
			return CHAR_ARRAY;
		else if (PRIMITIVE_CHAR_ARRAY.type.equals(typeStr))
			return PRIMITIVE_CHAR_ARRAY;
		else if (LIST.type.equals(typeStr))
			return LIST;
		else if (MAP.type.equals(typeStr))
			return MAP;
		// Any string that matches neither a prefix nor a constant's type falls back to OTHER.
		return OTHER;
	}

}
