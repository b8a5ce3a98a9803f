/*
 * Keeps four static registries mapping a string key to a Class, one each for service, data, format
 * and context classes; each add method stores into its own table and the paired get reads it back,
 * returning null for an unknown key. The tables are Hashtables, so calls are synchronized and a
 * null key or class throws NullPointerException.
 */
package com.icbc.cte.base;

import java.util.Hashtable;
import java.util.Map;

public class ClassesContainer {

	/**
	 * 20 and 50 are only initial capacities; the tables grow past them.
	 */
	private static Map<String, Class<?>> dataTable = new Hashtable<String, Class<?>>(
			20);
	private static Map<String, Class<?>> formatTable = new Hashtable<String, Class<?>>(
			50);
	private static Map<String, Class<?>> serviceTable = new Hashtable<String, Class<?>>(
			50);
	private static Map<String, Class<?>> ctxTable = new Hashtable<String, Class<?>>(
			50);

	/**
	 * Putting an existing key replaces the earlier class.
	 */
	public static void addServiceClass(String serviceKey, Class c) {
		serviceTable.put(serviceKey, c);
	}

	public static Class getServiceClass(String serviceKey) {
		return serviceTable.get(serviceKey);
	}

	public static void addDataClass(String dataKey, Class<?> c) {
		dataTable.put(dataKey, c);
	}

	public static Class<?> getDataClass(String dataKey) {
		return dataTable.get(dataKey);
	}

	public static void addFormatClass(String formatKey, Class<?> c) {
		formatTable.put(formatKey, c);
	}

	public static Class<?> getFormatClass(String formatKey) {
		return formatTable.get(formatKey);
	}

	public static void addContextClass(String ctxKey, Class c) {
		ctxTable.put(ctxKey, c);
	}

	public static Class getContextClass(String ctxKey) {
		return ctxTable.get(ctxKey);
	}

	/**
	 * Clears all class tables.
	 */
	public static void reset() {
		clearTable(ctxTable);
		clearTable(dataTable);
		clearTable(formatTable);
		clearTable(serviceTable);
	}

	/**
	 * Any exception from clear is swallowed, so reset goes on to the remaining tables.
	 */
	private static void clearTable(Map<String, Class<?>> table) {
		try {
			table.clear();
		} catch (Exception e) {
		}
	}

}
