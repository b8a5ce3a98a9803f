package com.icbc.ctp.service.data.common;

import java.lang.reflect.Modifier;

/**
 * Reflection helpers for the data services.
 */
public class ClassHelper {

	/**
	 * True for classes that can be instantiated: primitives count as concrete, interfaces, abstract
	 * classes and null do not.
	 */
	public static boolean isConcreteClass(Class clazz) {
		if (clazz == null) {
			return false;
		}
		if (clazz.isPrimitive()) {
			return true;
		}
		return !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers());
	}
}
