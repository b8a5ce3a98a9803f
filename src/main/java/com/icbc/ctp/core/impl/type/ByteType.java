/*
 * Converts scalar values to a boxed byte, mapping null and empty text to 0.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class ByteType extends OriginalPrimitive {

	@Override
	public Byte convertValue(Object value) throws TypeConvertException {
		if (value == null) {
			return 0;
		}
		if (value instanceof String) {
			if ("".equals(value)) {
				return 0;
			}
			// Text that is not decimal or lies outside -128..127 throws NumberFormatException
			// without wrapping.
			return Byte.parseByte((String) value);
		} else if (value instanceof Byte) {
			return (Byte) value;
		} else if (value instanceof Number) {
			// Narrows through short, so out-of-range values wrap and fractions drop: 300 becomes
			// 44 and 3.7 becomes 3.
			return (byte) ((Number) value).shortValue();
		} else if (value instanceof Boolean) {
			// true maps to 1 and false to 0.
			return ((boolean) value) ? (byte) 1 : (byte) 0;
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"Can not cast " + value + "to byte", new Object[] { value, "byte" });
		}
	}

	@Override
	public boolean isComplexType() {
		return false;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		return (byte) 0;
	}

	public ByteType() {
		type = "byte";
	}

	@Override
	public Class getTypeClass() {
		return byte.class;
	}
}
