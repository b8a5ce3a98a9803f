/*
 * Stores generated context classes keyed by operation name; Instance is one cache shared by every
 * caller.
 */
package com.icbc.ctp.core.impl.proxy.cache;

public interface IOpSubContextCache {

	static final IOpSubContextCache Instance = new OpSubContextCache();

	void registOpContext(String opName, Class<?> context);

	Class<?> getOpContext(String opName);

	void removeOpContext(String opName);

	void clearAllOpContext();
}
