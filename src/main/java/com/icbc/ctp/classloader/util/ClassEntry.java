/*
 * Pairs a loaded class with its path and its class loader.
 */
package com.icbc.ctp.classloader.util;

public class ClassEntry {

	public Class<?> loadedClass = null;

	public String path = null;

	public ClassLoader classLoader = null;

}
