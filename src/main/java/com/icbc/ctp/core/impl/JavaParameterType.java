/*
 * Parameter type described by a Java class name. convertValue sends boxed-type names to the
 * matching ParameterType constant, and isComplexType treats everything but String as complex.
 * newTypeObject makes a default value: an SDO object through the factory, or a class loaded by
 * name after "[]" and generics are stripped, filled with zero or empty defaults or reflective
 * instances.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.IndexedDataCollection;
import com.icbc.cte.base.KeyedDataCollection;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedDataFactory;

import commonj.sdo.DataObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:
 * 对JAVA 参数对扩展
 * 增加类判断功能,整型或者布尔，方便向复杂类型转换
 */

public class JavaParameterType extends ParameterType {

	/**
	 * Compared with getType so that DataObject parameters take the SDO factory path.
	 */
	private String SDO_TYPE_NAME = DataObject.class.getName();

	@Override
	public Object convertValue(Object value) throws TypeConvertException {
		// Null passes through unconverted for every type.
		if (null == value)
			return value;
		if (String.class.getName().equals(getType()))
			return String.valueOf(value);
		if (Integer.class.getName().equals(getType()))
			return ParameterType.INT.convertValue(value);
		if (Float.class.getName().equals(getType()))
			return ParameterType.FLOAT.convertValue(value);
		if (Double.class.getName().equals(getType()))
			return ParameterType.DOUBLE.convertValue(value);
		if (Long.class.getName().equals(getType()))
			return ParameterType.LONG.convertValue(value);
		if (Byte.class.getName().equals(getType()))
			return ParameterType.BYTE.convertValue(value);
		if (Character.class.getName().equals(getType()))
			return ParameterType.CHAR.convertValue(value);
		if (Boolean.class.getName().equals(getType()))
			return ParameterType.BOOLEAN.convertValue(value);
		if (Short.class.getName().equals(getType()))
			return ParameterType.SHORT.convertValue(value);
		// Names that match no boxed type, including primitive names such as "int", return the
		// value unchanged.
		return value;
	}

	@Override
	public boolean isComplexType() {
		if (String.class.getName().equals(getType()))
			return false;
		else
			return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		if (SDO_TYPE_NAME.equals(getType())) {
			return createSDOInstance();
		}
		String type = getType();
		boolean isArray = false;
		// Example: "java.util.List<java.lang.String>[]" becomes "java.util.List<java.lang.String>"
		// with isArray true, then "java.util.List". replace drops every "[]", so "X[][]" is built
		// as a one-dimensional array.
		if (type.contains("[]")) {
			type = type.replace("[]", "");
			isArray = true;
		}
		Class clazz = null;
		if (type.contains("<") && type.contains(">")) {
			type = type.substring(0, type.indexOf("<"))
					+ type.substring(type.lastIndexOf(">")+1,
							type.length());
		}
		try {
			// Tries Class.forName first, then the thread's context class loader. The thrown error
			// carries the first lookup's exception.
			clazz = Class.forName(type);
		} catch (ClassNotFoundException e) {
			try {
				clazz = Thread.currentThread().getContextClassLoader().loadClass(type);
			} catch (ClassNotFoundException e1) {
				throw new TypeConvertException(EngineExceptionCode.CORE_00082, 
						type + " class not found", e, new Object[] { type });
			}
		}
		if (!isArray) {
			boolean isNewInstance = false;
			try {
				// A missing or unreadable "paramIsNewInstance" property leaves false, so classes
				// without a built-in default come back null.
				isNewInstance=Boolean.parseBoolean(PropertyConfigurer.getInstance().getPros().getProperty("paramIsNewInstance").trim());
			} catch (Exception e) {}
			return createObject(clazz, isNewInstance);
		}
		// Uses the inherited arraySize, and every element is created with isNewInstance true
		// regardless of the property.
		Object array = Array.newInstance(clazz, arraySize);
		for (int i = 0; i < arraySize; i++) {
			Array.set(array, i, createObject(clazz, true));
		}
		return array;

	}

	private Object createObject(Class clazz, boolean isNewInstance) {
		Object o = null;
		// List and Map get ArrayList and HashMap unless they are IndexedDataCollection or
		// KeyedDataCollection, which fall through to reflective creation.
		if (clazz != null)
			/**按类型创建默认值**/
			if (List.class.isAssignableFrom(clazz) && !(IndexedDataCollection.class.isAssignableFrom(clazz)))
				o = new ArrayList();
			else if (Map.class.isAssignableFrom(clazz) && !(KeyedDataCollection.class.isAssignableFrom(clazz)))
				o = new HashMap();
			else if (String.class.isAssignableFrom(clazz))
				o = String.valueOf("");
			else if (Boolean.class.isAssignableFrom(clazz))
				o = Boolean.valueOf(false);
			else if (Byte.class.isAssignableFrom(clazz))
				o = Byte.valueOf((byte) 0);
			else if (Short.class.isAssignableFrom(clazz))
				o = Short.valueOf((short) 0);
			else if (Integer.class.isAssignableFrom(clazz))
				o = Integer.valueOf(0);
			else if (Float.class.isAssignableFrom(clazz))
				o = Float.valueOf(0);
			else if (Double.class.isAssignableFrom(clazz))
				o = Double.valueOf(0);
			else if (Long.class.isAssignableFrom(clazz))
				o = Long.valueOf(0);
			else if (Character.class.isAssignableFrom(clazz))
				o = Character.valueOf(' ');
			/**其他类型按配置反射实例化**/
			else{
				try {
				if (isNewInstance)
					o = clazz.newInstance();
				} catch (Exception e) {
					// An instantiation failure is only logged, and the method returns null.
					LogFactory.getCtpLog().error("JavaParameterType.createObject has error by newInstancing.", e);
				}
			}
		return o;
	}

	private Object createSDOInstance() {
		// Creates a generic AnyType data object in the "com.icbc.ctp.das.datatype" namespace.
		return ExtendedDataFactory.eINSTANCE.create("com.icbc.ctp.das.datatype", "AnyType");
	}
}
