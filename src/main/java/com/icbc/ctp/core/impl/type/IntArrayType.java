/*
 * Converts Integer arrays, int arrays or comma-separated text into Integer[]; null yields null,
 * and any other type raises TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

public class IntArrayType extends OriginalPrimitive {

	@Override
	public Integer[] convertValue(Object value) throws TypeConvertException {

		if (value == null) {
			return null;
		}
		if (value instanceof Integer[]) {
			return (Integer[]) value;
		} else if (value instanceof int[]) {
			// int values are boxed into a new array, while an Integer[] input is returned as the
			// same instance.
			int[] old = (int[]) value;
			Integer[] news = new Integer[old.length];
			for (int i = 0; i < old.length; i++) {
				news[i] = old[i];
			}
			return news;
		} else if (value instanceof String) {
			StringTokenizer st = new StringTokenizer((String) value, ",");
			Integer[] newArray = new Integer[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				// Integer.parseInt does not trim, so "1,2" gives [1, 2] but "1, 2" throws
				// NumberFormatException, which is not wrapped.
				newArray[i++] = Integer.parseInt(st.nextToken());
			}
			return newArray;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to Integer[]", new Object[] { value, "Integer[]" });
		}
	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Elements start as null; the length comes from the inherited arraySize.
		return new Integer[arraySize];
	}

	public IntArrayType() {
		type = "Integer[]";
	}

	@Override
	public Class getTypeClass() {
		return Integer[].class;
	}
}
