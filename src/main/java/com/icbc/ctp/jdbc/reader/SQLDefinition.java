package com.icbc.ctp.jdbc.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement of a batch: its text with "?" placeholders, its type ("query" or "modify"),
 * the optional context list it runs over, its inputs and its results.
 */
public class SQLDefinition {

	private String sqlValue;

	private String type;

	private String inputList;

	private List<InputParam> inputs = new ArrayList<InputParam>();

	private List<IResult> results = new ArrayList<IResult>();

	public String getSqlValue() {
		return sqlValue;
	}

	public void setSqlValue(String sqlValue) {
		this.sqlValue = sqlValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInputList() {
		return inputList;
	}

	public void setInputList(String inputList) {
		this.inputList = inputList;
	}

	/**
	 * The live, never null list of inputs, one per placeholder in order.
	 */
	public List<InputParam> getInputs() {
		return inputs;
	}

	/**
	 * The live, never null list of results, in declaration order.
	 */
	public List<IResult> getResults() {
		return results;
	}

	public String toString() {
		return type + "[" + sqlValue + "]";
	}
}
