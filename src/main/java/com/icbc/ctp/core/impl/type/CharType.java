/*
 * Converts scalar values to a boxed char, treating null as char 0.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class CharType extends OriginalPrimitive {

	@Override
	public Character convertValue(Object value) throws TypeConvertException {
		if (value == null) {
			return (char) 0;
		}
		if (value instanceof String) {
			try {
				// Takes only the first character, so "xyz" gives 'x'; an empty string fails in
				// charAt and is rethrown as TypeConvertException with that cause.
				return ((String) value).charAt(0);
			} catch (Exception e) {
				throw new TypeConvertException(EngineExceptionCode.CORE_00077,
						"can't cast " + value.toString() + " to char", e, new Object[] { value, "char" });
			}
		} else if (value instanceof Character) {
			return (Character) value;
		} else if (value instanceof Number) {
			return (char) ((Number) value).longValue();
		} else if (value instanceof Boolean) {
			// true maps to the control character with code 1, not to the digit '1'.
			return ((boolean) value) ? (char) 1 : (char) 0;
		} else if (value instanceof Byte) {
			return (char) ((Byte) value).shortValue();
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to char", new Object[] { value, "char" });
		}
	}

	@Override
	public boolean isComplexType() {
		return false;
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		return (char) 0;
	}

	public CharType() {
		type = "char";
	}

	@Override
	public Class getTypeClass() {
		return char.class;
	}
}
