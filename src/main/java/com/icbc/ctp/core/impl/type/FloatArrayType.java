/*
 * Converts comma-separated text, Float arrays, float arrays and other Number arrays into Float[];
 * null matches no branch, so it raises TypeConvertException like any other unsupported input.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

public class FloatArrayType extends OriginalPrimitive {

	@Override
	public Float[] convertValue(Object value) throws TypeConvertException {

		if (value instanceof String) {
			// Float.parseFloat ignores surrounding spaces, so "1.5, 2" gives [1.5, 2.0]; a
			// non-numeric token throws NumberFormatException without wrapping.
			StringTokenizer st = new StringTokenizer((String) value, ",");
			Float[] newArray = new Float[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				newArray[i++] = Float.parseFloat(st.nextToken());
			}
			return newArray;
		} else if (value instanceof Float[]) {
			// An existing Float[] is returned as the same instance, not copied.
			return (Float[]) value;
		} else if (value instanceof float[]) {
			// Primitive values are boxed into a new array.
			float[] old = (float[]) value;
			Float[] news = new Float[old.length];
			for (int i = 0; i < old.length; i++) {
				news[i] = old[i];
			}
			return news;
		} else if (value instanceof java.lang.Number[]) {
			// Elements go through floatValue, so wide values lose precision: Long 16777217 becomes
			// 1.6777216E7; a null element throws NullPointerException.
			Number[] oldArray = (Number[]) value;
			Float[] newArray = new Float[oldArray.length];
			for (int i = 0; i < oldArray.length; i++) {
				newArray[i] = oldArray[i].floatValue();
			}
			return newArray;
		} else if (value instanceof Byte[]) {
			Byte[] oldArray = (Byte[]) value;
			Float[] newArray = new Float[oldArray.length];
			for (int i = 0; i < oldArray.length; i++) {
				newArray[i] = oldArray[i].floatValue();
			}
			return newArray;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to Float[]",
					new Object[] { value, "Float[]" });
		}
	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Elements start as null; the length comes from the inherited arraySize.
		return new Float[arraySize];
	}

	public FloatArrayType() {
		type = "Float[]";
	}

	@Override
	public Class getTypeClass() {
		return Float[].class;
	}
}
