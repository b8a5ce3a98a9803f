package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

/**
 *
 * @ClassName: BooleanType
 * @Function: boolean data type
 *
 */
public class BooleanType extends OriginalPrimitive {

	@Override
	public Boolean convertValue(Object value) throws TypeConvertException {
		// Null gives false, like the boolean array types.
		if (value == null) {
			return Boolean.FALSE;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof String) {
			// Only "true" in any letter case gives true.
			return Boolean.valueOf(((String) value).trim());
		} else {
			throw new TypeConvertException(EngineExceptionCode.CORE_00077,
					"can't cast " + value + " to boolean", new Object[] { value, "boolean" });
		}
	}

	@Override
	public Object newTypeObject() throws TypeConvertException {
		return Boolean.FALSE;
	}

	public BooleanType() {
		type = "boolean";
	}

	@Override
	public Class getTypeClass() {
		return boolean.class;
	}
}
