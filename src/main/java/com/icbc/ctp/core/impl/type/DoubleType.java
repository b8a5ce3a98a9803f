/*
 * Converts scalar values to a boxed double; null matches no branch and raises
 * TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class DoubleType extends OriginalPrimitive {

	@Override
	public Double convertValue(Object value) throws TypeConvertException {

		if (value instanceof String) {
			try {
				// Accepts any text Double.valueOf does, so "1e3" gives 1000.0; parse failures are
				// rethrown as TypeConvertException carrying the original cause.
				return Double.valueOf((String) value);
			} catch (Exception e) {
				throw new TypeConvertException(EngineExceptionCode.CORE_00077,
						"can't cast " + value.toString() + " to double", e, new Object[] { value, "double" });
			}
		} else if (value instanceof Boolean) {
			// Boolean is tested before Number, mapping true to 1.0 and false to 0.0.
			return ((boolean) value) ? 1.0 : 0.0;
		} else if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if (value instanceof Byte) {
			return ((Byte) value).doubleValue();
		} else if (value instanceof Character) {
			// A digit character gives its numeric value, so '5' becomes 5.0; a non-digit throws
			// NumberFormatException without wrapping.
			return Double.parseDouble("" + value);
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to double", new Object[] { value, "double" });
		}
	}

	@Override
	public boolean isComplexType() {
		return false;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		return (double) 0;
	}

	public DoubleType() {
		type = "double";
	}

	@Override
	public Class getTypeClass() {
		return double.class;
	}
}
