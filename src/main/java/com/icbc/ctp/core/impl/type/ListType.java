/*
 * Describes java.util.List values: conversion passes any List through unchanged and rejects
 * everything else, null included, with TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class ListType extends OriginalPrimitive {

	@Override
	public Object convertValue(Object value) throws TypeConvertException {
		if (value instanceof List) {
			return value;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to list",
					new Object[] { value, "List" });
		}

	}

	@Override
	public Object newTypeObject() {
		// A new object starts as an empty, mutable ArrayList.
		return new ArrayList<>();
	}

	public ListType() {
		type = "List";
	}

	@Override
	public Class getTypeClass() {
		return List.class;
	}
}
