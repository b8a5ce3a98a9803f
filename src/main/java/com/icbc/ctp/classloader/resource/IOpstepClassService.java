/*
 * Declares a lookup of OpStep classes by name, plus clear.
 */
package com.icbc.ctp.classloader.resource;

public interface IOpstepClassService {
	
	Class<?> getOpStepClass(String className) throws ClassNotFoundException;
	
	void clear();

}
