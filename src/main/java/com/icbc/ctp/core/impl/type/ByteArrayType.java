/*
 * Converts byte arrays, Byte arrays or comma-separated decimal text into Byte[]; null passes
 * through as null and any other type raises TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

public class ByteArrayType extends OriginalPrimitive {

	@Override
	public Byte[] convertValue(Object value) throws TypeConvertException {
		if (value == null) {
			return null;
		}
		if (value instanceof Byte[]) {
			return (Byte[]) value;
		} else if (value instanceof byte[]) {
			// Primitive bytes are boxed into a new array, while a Byte[] input is returned as the
			// same instance.
			byte b[] = (byte[]) value;
			Byte[] bytes = new Byte[b.length];
			for (int i = 0; i < b.length; i++) {
				bytes[i] = b[i];
			}
			return bytes;
		} else if (value instanceof String) {
			StringTokenizer st = new StringTokenizer((String) value, ",");
			Byte[] newArray = new Byte[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				// Each token must be a decimal byte with no spaces: "1,-2" gives [1, -2], while
				// "1, 2" or "300" throws NumberFormatException, which is not wrapped.
				newArray[i++] = Byte.parseByte(st.nextToken());
			}
			return newArray;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"Can not cast " + value + "to Byte[]", new Object[] { value, "Byte[]" });
		}
	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		// Elements start as null; the length comes from the inherited arraySize.
		return new Byte[arraySize];
	}

	public ByteArrayType() {
		type = "Byte[]";
	}

	@Override
	public Class getTypeClass() {
		return Byte[].class;
	}
}
