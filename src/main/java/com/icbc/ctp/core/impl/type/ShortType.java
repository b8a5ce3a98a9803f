/*
 * Converts strings, numbers and characters into a boxed Short for the short parameter type, with
 * (short) 0 as the default object and short.class as the reported class.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

/**
 *
 * @ClassName: ShortType
 * @Function: Short Data type
 *
 */
public class ShortType extends OriginalPrimitive {

    @Override
    public Short convertValue(Object value) throws TypeConvertException {
        if (value instanceof String) {
            try {
                // Short.valueOf fails on spaces, decimals or values beyond -32768..32767; the
                // failure is wrapped with the value and the target name.
                return Short.valueOf((String) value);
            } catch (Exception e) {
                throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value.toString() + "to short", e,
                        new Object[]{value, "short"});
            }

        } else if (value instanceof Number) {
            // Narrowing keeps the low 16 bits, so Integer 70000 gives 4464.
            return ((Number) value).shortValue();
        } else if (value instanceof Byte) {
            return ((Byte) value).shortValue();
        } else if (value instanceof Character) {
            // Uses the character's code, so '7' gives 55, not 7 as LongType produces.
            return (short) (char) ((Character) value);
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to short",
                    new Object[]{value, "short"});
        }
    }

    @Override
    public boolean isComplexType() {
        return false;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return (short) 0;
    }

    public ShortType() {
        this.type = "short";
    }

    @Override
    public Class getTypeClass() {
        return short.class;
    }

}
