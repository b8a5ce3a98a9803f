/*
 * Converts scalar values to a boxed int; null, Boolean and any other unsupported type raise
 * TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class IntType extends OriginalPrimitive {

	@Override
	public Integer convertValue(Object value) throws TypeConvertException {

		if (value instanceof String) {
			try {
				// Only plain decimal integers parse: "42" gives 42, while "4.2" is rethrown as
				// TypeConvertException carrying the original cause.
				return Integer.valueOf((String) value);
			} catch (Exception e) {
				throw new TypeConvertException(EngineExceptionCode.CORE_00077,
						"can't cast " + value.toString() + " to int", e, new Object[] { value, "int" });
			}
		} else if (value instanceof Number) {
			// Truncates and wraps, so 3.9 gives 3 and Long 4294967296 gives 0.
			return ((Number) value).intValue();
		} else if (value instanceof Byte) {
			return ((Byte) value).intValue();
		} else if (value instanceof Character) {
			// A digit character gives its numeric value, so '7' becomes 7; a non-digit throws
			// NumberFormatException without wrapping.
			return Integer.parseInt("" + value);
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to int", new Object[] { value, "int" });
		}
	}

	@Override
	public boolean isComplexType() {
		return false;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		return 0;
	}

	public IntType() {
		type = "int";
	}

	@Override
	public Class getTypeClass() {
		return int.class;
	}
}
