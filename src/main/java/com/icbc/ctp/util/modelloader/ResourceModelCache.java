package com.icbc.ctp.util.modelloader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the resource files of each kind (e.g. "cql", "format.xml") that failed to load; a
 * loader registers its error list, then fills it.
 */
public final class ResourceModelCache {

	private static final Map<String, List<String>> ERRORS = new ConcurrentHashMap<String, List<String>>();

	private ResourceModelCache() {
	}

	/**
	 * Registers the list of failed files of the kind, in place of an earlier one.
	 */
	public static void add(String kind, List<String> failedFiles) {
		ERRORS.put(kind, failedFiles);
	}
}
