/*
 * Converts scalar values to a boxed float; null, Boolean and any other unsupported type raise
 * TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class FloatType extends OriginalPrimitive {

	@Override
	public Float convertValue(Object value) throws TypeConvertException {

		if (value instanceof String) {
			try {
				// Accepts any text Float.valueOf does, so "2.5e2" gives 250.0; parse failures are
				// rethrown as TypeConvertException carrying the original cause.
				return Float.valueOf((String) value);
			} catch (Exception e) {
				throw new TypeConvertException(EngineExceptionCode.CORE_00077,
						"can't cast " + value.toString() + " to float", e, new Object[] { value, "float" });
			}
		} else if (value instanceof Number) {
			// Double inputs are rounded to float precision, and values beyond the float range
			// become infinity.
			return ((Number) value).floatValue();
		} else if (value instanceof Byte) {
			return ((Byte) value).floatValue();
		} else if (value instanceof Character) {
			// A digit character gives its numeric value, so '5' becomes 5.0; a non-digit throws
			// NumberFormatException without wrapping.
			return Float.parseFloat("" + value);
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to float",
					new Object[] { value, "float" });
		}
	}

	@Override
	public boolean isComplexType() {
		return false;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		return (float) 0;
	}

	public FloatType() {
		type = "float";
	}

	@Override
	public Class getTypeClass() {
		return float.class;
	}
}
