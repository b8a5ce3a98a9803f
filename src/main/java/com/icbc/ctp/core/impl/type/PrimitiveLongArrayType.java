/*
 * Converts comma-separated text, long[], Long[] or any Number[] into long[] and throws
 * TypeConvertException for all other inputs, including null. long[] input is handed back as the
 * same reference, Long[] is unboxed element by element, and other Number arrays go through
 * longValue. The default object is a zero-filled long array of the inherited arraySize.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveLongArrayType
 * @Function: long[] data type
 *
 */
public class PrimitiveLongArrayType extends OriginalPrimitive {

    @Override
    public long[] convertValue(Object value) throws TypeConvertException {
        if (value instanceof String) {
            StringTokenizer st = new StringTokenizer((String) value, ",");
            // countTokens skips empty tokens, so "4,,5" yields {4, 5} and an empty string yields a
            // zero-length array.
            long[] newArray = new long[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                // Long.parseLong accepts an optional sign but no spaces or decimals, so "1, 2" or
                // "1.5" throw NumberFormatException unwrapped.
                newArray[i++] = Long.parseLong(st.nextToken());
            }
            return newArray;
        } else if (value instanceof long[]) {
            return (long[]) value;
        } else if (value instanceof Long[]) {
            Long[] old = (Long[]) value;
            long[] news = new long[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof Number[]) {
            Number[] oldArray = (Number[]) value;
            long[] newArray = new long[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                // Fractions are truncated toward zero, e.g. Double -2.7 becomes -2.
                newArray[i] = oldArray[i].longValue();
            }
            return newArray;
        } else if (value instanceof Byte[]) {
            Byte[] oldArray = (Byte[]) value;
            long[] newArray = new long[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                newArray[i] = oldArray[i].longValue();
            }
            return newArray;
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to long[]",
                    new Object[]{value, "long[]"});
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new long[arraySize];
    }

    public PrimitiveLongArrayType() {
        this.type = "long[]";
    }

    @Override
    public Class getTypeClass() {

        return long[].class;
    }
}
