/*
 * Converts comma-separated text, Long arrays, long arrays and other Number arrays into Long[];
 * null matches no branch, so it raises TypeConvertException like any other unsupported input.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

public class LongArrayType extends OriginalPrimitive {

	@Override
	public Long[] convertValue(Object value) throws TypeConvertException {

		if (value instanceof String) {
			StringTokenizer st = new StringTokenizer((String) value, ",");
			Long[] newArray = new Long[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				// Long.parseLong does not trim, so "1,2" gives [1, 2] but "1, 2" throws
				// NumberFormatException, which is not wrapped.
				newArray[i++] = Long.parseLong(st.nextToken());
			}
			return newArray;
		} else if (value instanceof Long[]) {
			// An existing Long[] is returned as the same instance, not copied.
			return (Long[]) value;
		} else if (value instanceof long[]) {
			// Primitive values are boxed into a new array.
			long[] old = (long[]) value;
			Long[] news = new Long[old.length];
			for (int i = 0; i < old.length; i++) {
				news[i] = old[i];
			}
			return news;
		} else if (value instanceof java.lang.Number[]) {
			// Elements go through longValue, which truncates toward zero, so Double[] {2.9, -2.9}
			// gives [2, -2]; a null element throws NullPointerException.
			Number[] oldArray = (Number[]) value;
			Long[] newArray = new Long[oldArray.length];
			for (int i = 0; i < oldArray.length; i++) {
				newArray[i] = oldArray[i].longValue();
			}
			return newArray;
		} else if (value instanceof Byte[]) {
			Byte[] oldArray = (Byte[]) value;
			Long[] newArray = new Long[oldArray.length];
			for (int i = 0; i < oldArray.length; i++) {
				newArray[i] = oldArray[i].longValue();
			}
			return newArray;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to Long[]", new Object[] { value, "Long[]" });
		}
	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Elements start as null; the length comes from the inherited arraySize.
		return new Long[arraySize];
	}

	public LongArrayType() {
		type = "Long[]";
	}

	@Override
	public Class getTypeClass() {
		return Long[].class;
	}
}
