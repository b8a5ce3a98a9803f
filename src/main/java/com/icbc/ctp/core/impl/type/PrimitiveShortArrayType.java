/*
 * Converts comma-separated text, short[], Short[] or any Number[] into short[] and throws
 * TypeConvertException for anything else, null included. short[] comes back as the same reference,
 * Short[] is unboxed, and other Number arrays are narrowed through shortValue. The default object
 * is a zero-filled short array of the inherited arraySize.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveShortArrayType
 * @Function: short[] data type
 *
 */
public class PrimitiveShortArrayType extends OriginalPrimitive {

    @Override
    public short[] convertValue(Object value) throws TypeConvertException {
        if (value instanceof String) {
            StringTokenizer st = new StringTokenizer((String) value, ",");
            // Empty tokens are skipped, so the length is the count of non-empty pieces.
            short[] newArray = new short[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                // Short.parseShort rejects text outside -32768..32767, so "40000" throws
                // NumberFormatException, unlike the Number[] branch below.
                newArray[i++] = Short.parseShort(st.nextToken());
            }
            return newArray;
        } else if (value instanceof short[]) {
            // Returned without copying, so the caller and the input share one array.
            return (short[]) value;
        } else if (value instanceof Short[]) {
            Short[] old = (Short[]) value;
            short[] news = new short[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof Number[]) {
            Number[] oldArray = (Number[]) value;
            short[] newArray = new short[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                // shortValue keeps only the low 16 bits, so Integer 70000 becomes 4464 and Integer
                // 40000 becomes -25536.
                newArray[i] = oldArray[i].shortValue();
            }
            return newArray;
        } else if (value instanceof Byte[]) {
            Byte[] oldArray = (Byte[]) value;
            short[] newArray = new short[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                newArray[i] = oldArray[i].shortValue();
            }
            return newArray;
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to short[]",
                    new Object[]{value, "short[]"});
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new short[arraySize];
    }

    public PrimitiveShortArrayType() {
        this.type = "short[]";
    }

    @Override
    public Class getTypeClass() {
        return short[].class;
    }
}
