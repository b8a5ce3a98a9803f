package com.icbc.ctp.classloader.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a refresh of the dynamic class directory: the class names found added, updated and
 * removed, and the operations dropped from the model pool to be rebuilt.
 */
public class RefreshResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> addedClasses = new ArrayList<String>();

	private final List<String> updatedClasses = new ArrayList<String>();

	private final List<String> removedClasses = new ArrayList<String>();

	private final List<String> refreshedOperations = new ArrayList<String>();

	public List<String> getAddedClasses() {
		return addedClasses;
	}

	public List<String> getUpdatedClasses() {
		return updatedClasses;
	}

	public List<String> getRemovedClasses() {
		return removedClasses;
	}

	public List<String> getRefreshedOperations() {
		return refreshedOperations;
	}

	@Override
	public String toString() {
		return "added=" + addedClasses + ", updated=" + updatedClasses + ", removed=" + removedClasses
				+ ", operations=" + refreshedOperations;
	}
}
