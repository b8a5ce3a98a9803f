package com.icbc.ctp.service.data.xpath.ext;

/**
 * Declared type of a variable, by name: a shown type ("String", "int"), a Java class name
 * ("java.util.HashMap", "java.lang.String[]", "java.util.List&lt;String&gt;") or an SDO type name.
 */
public class Type {

	private final String name;

	public Type(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
