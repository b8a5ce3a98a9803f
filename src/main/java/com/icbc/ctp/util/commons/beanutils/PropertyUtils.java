package com.icbc.ctp.util.commons.beanutils;

import java.lang.reflect.InvocationTargetException;

/**
 * Bean properties written as they are (no type conversion), by commons-beanutils.
 */
public final class PropertyUtils {

	private PropertyUtils() {
	}

	public static void setProperty(Object bean, String name, Object value)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		org.apache.commons.beanutils.PropertyUtils.setProperty(bean, name, value);
	}
}
