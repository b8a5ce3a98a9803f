/*
 * Converts strings, numbers and characters to a boxed Long for the long parameter type; 0L is the
 * default object and long.class the reported class.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

/**
 *
 * @ClassName: LongType
 * @Function: Long data type
 *
 */
public class LongType extends OriginalPrimitive {
    @Override
    public Long convertValue(Object value) throws TypeConvertException {
        if (value instanceof String) {
            try {
                // Whitespace, decimals or out-of-range text make valueOf fail; that failure is
                // wrapped with the value and the target name.
                return Long.valueOf((String) value);
            } catch (Exception e) {
                throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value.toString() + " to long", e,
                        new Object[]{value, "long"});
            }
        } else if (value instanceof Number) {
            // Truncates, so 3.9 becomes 3.
            return ((Number) value).longValue();
        } else if (value instanceof Byte) {
            return ((Byte) value).longValue();
        } else if (value instanceof Character) {
            // Parses the character as text, so '7' gives 7 while a letter fails in parseLong.
            return Long.parseLong("" + value);
        } else {
            // Null falls through to here as well.
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to long",
                    new Object[]{value, "long"});
        }
    }

    @Override
    public boolean isComplexType() {
        return false;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return 0L;
    }

    public LongType() {
        this.type = "long";
    }

    @Override
    public Class getTypeClass() {
        return long.class;
    }

}
