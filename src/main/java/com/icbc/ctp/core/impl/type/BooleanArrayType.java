/*
 * Converts boolean or Boolean arrays and comma-separated text into Boolean[], falling back to a
 * one-element array holding false for null and any other input.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;

import java.util.StringTokenizer;

public class BooleanArrayType extends OriginalPrimitive {

	@Override
	public Boolean[] convertValue(Object value) {
		if (value == null) {
			return new Boolean[] { false };
		}
		if (value instanceof Boolean[]) {
			return (Boolean[]) value;
		} else if (value instanceof boolean[]) {
			// Primitive values are boxed into a new array, while a Boolean[] input is returned as
			// the same instance.
			boolean b[] = (boolean[]) value;
			Boolean[] booleans = new Boolean[b.length];
			for (int i = 0; i < b.length; i++) {
				booleans[i] = b[i];
			}
			return booleans;
		} else if (value instanceof String) {
			// Tokens are not trimmed and Boolean.parseBoolean accepts only a case-insensitive
			// "true", so "true, TRUE,yes" gives [true, false, false]; empty tokens between commas
			// are skipped.
			StringTokenizer st = new StringTokenizer((String) value, ",");
			Boolean[] newArray = new Boolean[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				newArray[i++] = Boolean.parseBoolean(st.nextToken());
			}
			return newArray;
		} else {
			return new Boolean[] { false };
		}

	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Elements start as null; the length comes from the inherited arraySize.
		return new Boolean[arraySize];
	}

	public BooleanArrayType() {
		type = "Boolean[]";
	}

	@Override
	public Class getTypeClass() {
		return Boolean[].class;
	}
}
