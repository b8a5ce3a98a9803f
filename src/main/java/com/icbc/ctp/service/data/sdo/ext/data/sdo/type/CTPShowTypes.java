package com.icbc.ctp.service.data.sdo.ext.data.sdo.type;

import java.util.HashMap;
import java.util.Map;

/**
 * Type names shown to page designers and sent by the client in "__type", with the Java class each
 * one stands for. Names are matched without regard to case.
 */
public class CTPShowTypes {

	private static final Map<String, String> SHOW_TYPES = new HashMap<String, String>();

	static {
		put("java.lang.String", "string");
		put("java.lang.Integer", "int", "integer");
		put("java.lang.Short", "short");
		put("java.lang.Long", "long");
		put("java.lang.Float", "float");
		put("java.lang.Double", "double", "number");
		put("java.lang.Boolean", "boolean", "bool");
		put("java.lang.Byte", "byte");
		put("java.lang.Character", "char", "character");
		put("java.math.BigDecimal", "decimal", "bigdecimal");
		put("java.math.BigInteger", "biginteger");
		put("java.util.Date", "date");
		put("java.sql.Time", "time");
		put("java.sql.Timestamp", "datetime", "timestamp");
		put("java.util.List", "list");
		put("java.util.Map", "map");
	}

	private static void put(String javaType, String... showTypes) {
		for (String showType : showTypes) {
			SHOW_TYPES.put(showType, javaType);
		}
	}

	/**
	 * Returns the Java class name for a shown type name, or null when the name has no Java
	 * counterpart.
	 */
	public static String getJavaTypeByShowType(String showType) {
		if (showType == null) {
			return null;
		}
		return SHOW_TYPES.get(showType.trim().toLowerCase());
	}
}
