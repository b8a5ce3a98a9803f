/*
 * Generates a per-operation subclass of a context class; Instance is the shared cglib-backed
 * implementation.
 */
package com.icbc.ctp.core.impl.proxy;

import com.icbc.ctp.core.impl.proxy.cglib.CglibContextEnhancer;

public interface IContextEnhancer {

	static final IContextEnhancer Instance = new CglibContextEnhancer();

	Class<?> getDynClassWithOpName(Class<?> context, String opName) throws Exception;

}
