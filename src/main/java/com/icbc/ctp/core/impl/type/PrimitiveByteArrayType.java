/*
 * Converts byte[], Byte[], int[] or comma-separated text into byte[], returns null for null input
 * and raises TypeConvertException for any other type. Matching byte[] input is returned as the
 * same reference; the other branches build a new array.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveByteArrayType
 * @Function: byte[] data type
 *
 */
public class PrimitiveByteArrayType extends OriginalPrimitive {

    @Override
    public byte[] convertValue(Object value) throws TypeConvertException {

        if (value == null) {
            return null;
        }

        if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof Byte[]) {
            Byte[] old = (Byte[]) value;

            byte[] news = new byte[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof int[]) {
            int[] temp = (int[]) value;

            byte b[] = new byte[temp.length];
            for (int i = 0; i < temp.length; i++) {
                // Going through the decimal string makes any int outside -128..127, such as 200,
                // fail in Byte.parseByte with NumberFormatException rather than being wrapped.
                b[i] = Byte.parseByte(temp[i] + "");
            }

            return b;
        } else if (value instanceof String) {

            // Tokens are not trimmed, so "1, 2" fails on " 2"; consecutive commas add no empty
            // elements.
            StringTokenizer st = new StringTokenizer((String) value, ",");
            byte[] newArray = new byte[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                newArray[i++] = Byte.parseByte(st.nextToken());
            }
            return newArray;

        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "Can not cast " + value + " to byte[]",
                    new Object[]{value, "byte[]"});
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        // The default array has the inherited arraySize length and is filled with zeros.
        return new byte[arraySize];
    }

    public PrimitiveByteArrayType() {
        this.type = "byte[]";
    }

    @Override
    public Class getTypeClass() {

        return byte[].class;
    }

}
