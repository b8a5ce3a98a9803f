package com.icbc.ctp.jdbc.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * Result mapped to a list stored under id, one element of className (or a map) per row; with
 * append the rows are added to a list already in the context.
 */
public class ResultList implements IResult {

	private String id;

	private String className;

	private boolean append = false;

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

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	/**
	 * The live, never null list of properties, in column order.
	 */
	public List<ResultProperty> getResultPropertys() {
		return resultPropertys;
	}
}
