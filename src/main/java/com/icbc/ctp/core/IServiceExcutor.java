/*
 * Invokes a service selected by interface id and operation name with positional arguments,
 * returning the result untyped.
 */
package com.icbc.ctp.core;

public interface IServiceExcutor {
	
	public Object excutorService(String interfaceId, String interfaceOperation, Object[] parameters);

}
