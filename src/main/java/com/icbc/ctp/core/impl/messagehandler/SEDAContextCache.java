/*
 * Holds parent contexts by uuid until one retrieval. saveContext refuses a uuid that is already
 * present, and getParentContext removes the entry as it returns it, so a second call for the same
 * uuid yields null.
 */
package com.icbc.ctp.core.impl.messagehandler;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.infra.exception.CTPRuntimeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SEDAContextCache {

	public static Map<String, IContext> cache = new ConcurrentHashMap<String, IContext>();

	public static void saveContext(String uuid, IContext parentContext) {
		if (cache.containsKey(uuid)) {
			throw new CTPRuntimeException("", "Current Context name:" + uuid
					+ " is already exist.");
		}

		cache.put(uuid, parentContext);

	}

	public static IContext getParentContext(String uuid) {
		return cache.remove(uuid);
	}

}
