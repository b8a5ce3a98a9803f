/*
 * Keeps generated context classes in a thread-safe in-memory map from operation name to class,
 * backing the shared cache instance.
 */
package com.icbc.ctp.core.impl.proxy.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpSubContextCache implements IOpSubContextCache {

	/**
	 * A concurrent map, so threads can register and look up without extra locking; it rejects null
	 * names and null classes with NullPointerException.
	 */
	private Map<String, Class<?>> contexts;

	public OpSubContextCache() {
		contexts = new ConcurrentHashMap<>();
	}

	@Override
	public void registOpContext(String opName, Class<?> context) {
		// Replaces any class already registered under the same name.
		contexts.put(opName, context);
	}

	@Override
	public Class<?> getOpContext(String opName) {
		return contexts.get(opName);
	}

	@Override
	public void removeOpContext(String opName) {
		contexts.remove(opName);
	}

	@Override
	public void clearAllOpContext() {
		contexts.clear();
	}
}
