/*
 * Default IContextCreator: builds a new Context, with the default name or the one given.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IContextCreator;

public class ContextCreator implements IContextCreator {

	@Override
	public Context createContext() {
		return new Context();
	}

	@Override
	public Context createContext(String name) {
		return new Context(name);
	}

}
