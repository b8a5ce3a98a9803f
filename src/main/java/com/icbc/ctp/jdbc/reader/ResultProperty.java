package com.icbc.ctp.jdbc.reader;

/**
 * One output field of a result: its name (context path or bean property) and an optional type.
 */
public class ResultProperty {

	private String name;

	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String toString() {
		return "ResultProperty[name=" + name + ",type=" + type + "]";
	}
}
