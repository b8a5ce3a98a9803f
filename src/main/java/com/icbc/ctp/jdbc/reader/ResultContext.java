package com.icbc.ctp.jdbc.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * Result whose properties are written straight into the context, in declaration order.
 */
public class ResultContext implements IResult {

	private String id;

	private List<ResultProperty> resultPropertys = new ArrayList<ResultProperty>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The live, never null list of properties.
	 */
	public List<ResultProperty> getResultPropertys() {
		return resultPropertys;
	}
}
