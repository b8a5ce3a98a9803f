package com.icbc.ctp.core.impl.proxy.cglib;

import com.icbc.ctp.core.impl.proxy.IContextEnhancer;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;

public class CglibContextEnhancer implements IContextEnhancer {

	/**
	 * create sub context class for sub op.
	 *
	 * @param context context class
	 * @param opName  op name
	 * @return dynamic class
	 * @throws Exception Exception
	 */
	@Override
	public Class<?> getDynClassWithOpName(Class<?> context, String opName) throws Exception {
		//Instance enhancer
		Enhancer enhancer = new Enhancer();
		//Set root class
		enhancer.setSuperclass(context);

		//Set naming policy
		OpgContextNamingPolicy namingPolicy = new OpgContextNamingPolicy(opName);
		enhancer.setNamingPolicy(namingPolicy);
		// Cache off so every call generates a new class under this op's name rather than reusing
		// one made earlier.
		enhancer.setUseCache(false);

		// Only the callback type is declared; no interceptor instance is bound to the generated
		// class here.
		enhancer.setCallbackType(MethodInterceptor.class);

		Class<?> ctx = enhancer.createClass();

		return ctx;
	}
}
