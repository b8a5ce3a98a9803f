package com.icbc.ctp.jdbc.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * Result mapped to one object stored under id: a bean of className, or a map when className is
 * empty; type may be "struct:SQLTYPE:java.Class" for struct outputs.
 */
public class ResultObject implements IResult {

	private String id;

	private String className;

	private String type;

	private List<ResultProperty> resultPropertys = new ArrayList<ResultProperty>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The live, never null list of properties, in column order.
	 */
	public List<ResultProperty> getResultPropertys() {
		return resultPropertys;
	}
}
