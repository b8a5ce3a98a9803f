package com.icbc.ctp.util.commons.beanutils;

import java.lang.reflect.InvocationTargetException;

/**
 * Bean properties read and written as text (converted to the property's type on writing), by
 * commons-beanutils. A property name may be nested ("a.b"), indexed ("a[0]") or mapped ("a(k)");
 * on a Map it is a key.
 */
public final class BeanUtils {

	private BeanUtils() {
	}

	public static String getProperty(Object bean, String name)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		return org.apache.commons.beanutils.BeanUtils.getProperty(bean, name);
	}

	public static void setProperty(Object bean, String name, Object value)
			throws IllegalAccessException, InvocationTargetException {
		org.apache.commons.beanutils.BeanUtils.setProperty(bean, name, value);
	}
}
