/*
 * Converts int[], Integer[] or comma-separated text into int[], returns null for null input and
 * throws TypeConvertException for any other type. int[] input is returned as the same reference,
 * while the other two branches allocate a fresh array. The default object is a zero-filled array
 * of the inherited arraySize.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveIntArrayType
 * @Function: int[] data type
 *
 */
public class PrimitiveIntArrayType extends OriginalPrimitive {

    @Override
    public int[] convertValue(Object value) throws TypeConvertException {
        if (value == null) {
            return null;
        }
        if (value instanceof int[]) {
            return (int[]) value;
        } else if (value instanceof Integer[]) {
            Integer[] old = (Integer[]) value;

            int[] news = new int[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof String) {

            StringTokenizer st = new StringTokenizer((String) value, ",");
            int[] newArray = new int[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                // Integer.parseInt does not trim, so "1, 2" fails on " 2", and values beyond the
                // int range such as "3000000000" fail too; both throw NumberFormatException
                // unwrapped.
                newArray[i++] = Integer.parseInt(st.nextToken());
            }
            return newArray;
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to int[]",
                    new Object[]{value, "int[]"});
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new int[arraySize];
    }

    public PrimitiveIntArrayType() {
        this.type = "int[]";
    }

    @Override
    public Class getTypeClass() {

        return int[].class;
    }
}
