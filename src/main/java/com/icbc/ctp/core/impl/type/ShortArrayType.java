/*
 * Converts comma-separated text, Short[], short[] or any Number[] into a boxed Short[] and throws
 * TypeConvertException for other inputs, null among them. Short[] input is returned as the same
 * reference, while short[] is boxed element by element and other Number arrays are narrowed
 * through shortValue. The default object is a Short array of the inherited arraySize whose
 * elements start as null, unlike the zero-filled primitive arrays.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: ShortArrayType
 * @Function: Short[] data type
 *
 */
public class ShortArrayType extends OriginalPrimitive {

    public ShortArrayType() {
        this.type = "Short[]";
    }

    @Override
    public Short[] convertValue(Object value) throws TypeConvertException {
        if (value instanceof String) {
            StringTokenizer st = new StringTokenizer((String) value, ",");
            // Empty input gives a zero-length array.
            Short[] newArray = new Short[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                // Parsing is strict: no spaces, no decimals, and the range is -32768..32767;
                // failures surface as NumberFormatException.
                newArray[i++] = Short.parseShort(st.nextToken());
            }
            return newArray;
        } else if (value instanceof Short[]) {
            return (Short[]) value;
        } else if (value instanceof short[]) {
            short[] old = (short[]) value;
            Short[] news = new Short[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof Number[]) {
            Number[] oldArray = (Number[]) value;
            Short[] newArray = new Short[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                // Narrowing keeps the low 16 bits, e.g. Integer 65537 becomes 1 and Double 3.9
                // becomes 3.
                newArray[i] = oldArray[i].shortValue();
            }
            return newArray;
        } else if (value instanceof Byte[]) {
            Byte[] oldArray = (Byte[]) value;
            Short[] newArray = new Short[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                newArray[i] = oldArray[i].shortValue();
            }
            return newArray;
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to Short[]",
                    new Object[]{value, "Short[]"});
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new Short[arraySize];
    }

    @Override
    public Class getTypeClass() {

        return Short[].class;
    }

}
