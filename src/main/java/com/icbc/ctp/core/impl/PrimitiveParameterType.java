/*
 * Delegates conversion, complexity and construction to the shared constant that whichType returns
 * for its type.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.exception.TypeConvertException;

public class PrimitiveParameterType extends ParameterType {

	@Override
	public Object convertValue(Object value) throws TypeConvertException {
		return whichType(type).convertValue(value);
	}

	@Override
	public boolean isComplexType() {
		return whichType(type).isComplexType();
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Passes this instance's arraySize, and the shared constant's own size is restored
		// afterwards.
		return whichType(type).newArrayTypeObject(arraySize);
	}
}
