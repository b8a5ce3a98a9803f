/*
 * Produces char[] from comma-separated text, char[] or Character[], returns a one-element array
 * holding '\0' for null, and rejects every other type with TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveCharArrayType
 * @Function: char[] data type
 *
 */
public class PrimitiveCharArrayType extends OriginalPrimitive {

    @Override
    public char[] convertValue(Object value) throws TypeConvertException {
        if (value == null) {
            return new char[]{'\0'};
        }
        if (value instanceof String) {
            // Each token contributes only its first character, so "ab,c" gives {'a','c'}; the
            // tokenizer never yields empty tokens, which keeps charAt(0) in range.
            StringTokenizer st = new StringTokenizer((String) value, ",");
            String temp = "";
            // The array is sized from countTokens before the loop, which matches the number of
            // nextToken calls.
            char[] newArray = new char[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                temp = st.nextToken();
                newArray[i++] = temp.charAt(0);
            }
            return newArray;
        } else if (value instanceof char[]) {
            // Returned as the same reference, so changes the caller makes affect the input array.
            return (char[]) value;

        } else if (value instanceof Character[]) {

            Character[] old = (Character[]) value;

            char[] news = new char[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;

        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to char[]",
                    new Object[]{value, "char[]"});
        }

    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new char[arraySize];
    }

    public PrimitiveCharArrayType() {
        this.type = "char[]";
    }

    @Override
    public Class getTypeClass() {
        return char[].class;
    }
}
