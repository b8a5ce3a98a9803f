/*
 * Converts comma-separated text, Double arrays, double arrays and other Number arrays into
 * Double[]; null matches no branch, so it raises TypeConvertException like any other unsupported
 * input.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

public class DoubleArrayType extends OriginalPrimitive {

	@Override
	public Double[] convertValue(Object value) throws TypeConvertException {

		if (value instanceof String) {
			// Double.parseDouble ignores surrounding spaces, so "1.5, 2" gives [1.5, 2.0]; a
			// non-numeric token throws NumberFormatException without wrapping.
			StringTokenizer st = new StringTokenizer((String) value, ",");
			Double[] newArray = new Double[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				newArray[i++] = Double.parseDouble(st.nextToken());
			}
			return newArray;
		} else if (value instanceof Double[]) {
			// An existing Double[] is returned as the same instance, not copied.
			return (Double[]) value;
		} else if (value instanceof double[]) {
			// Primitive values are boxed into a new array.
			double[] old = (double[]) value;
			Double[] news = new Double[old.length];
			for (int i = 0; i < old.length; i++) {
				news[i] = old[i];
			}
			return news;
		} else if (value instanceof java.lang.Number[]) {
			// Covers Integer[], Long[] and similar arrays by widening each element through
			// doubleValue; a null element throws NullPointerException.
			Number[] oldArray = (Number[]) value;
			Double[] newArray = new Double[oldArray.length];
			for (int i = 0; i < oldArray.length; i++) {
				newArray[i] = oldArray[i].doubleValue();
			}
			return newArray;
		} else if (value instanceof Byte[]) {
			Byte[] oldArray = (Byte[]) value;
			Double[] newArray = new Double[oldArray.length];
			for (int i = 0; i < oldArray.length; i++) {
				newArray[i] = oldArray[i].doubleValue();
			}
			return newArray;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to Double[]", new Object[] { value, "Double[]" });
		}
	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Elements start as null; the length comes from the inherited arraySize.
		return new Double[arraySize];
	}

	public DoubleArrayType() {
		type = "Double[]";
	}

	@Override
	public Class getTypeClass() {
		return Double[].class;
	}
}
