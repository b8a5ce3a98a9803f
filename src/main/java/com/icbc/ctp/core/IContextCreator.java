/*
 * Factory returning concrete Context instances, either with no arguments or for a given UUID
 * string.
 */
package com.icbc.ctp.core;

import com.icbc.ctp.core.impl.Context;

public interface IContextCreator {
	
	public Context createContext();

	public Context createContext(String uuid);
}
