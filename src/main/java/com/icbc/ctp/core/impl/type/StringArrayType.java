/*
 * Turns a comma-separated string into a String[] of its non-empty pieces, passes String[] through
 * as the same reference, returns null for null and rejects other types with TypeConvertException.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: StringArrayType
 * @Function: String[] data type
 *
 */
public class StringArrayType extends OriginalPrimitive {

    @Override
    public String[] convertValue(Object value) throws TypeConvertException {

        if (value == null) {
            return null;
        }
        if (value instanceof String[]) {
            return (String[]) value;
        } else if (value instanceof String) {
            // Pieces are kept verbatim without trimming, so "a, b" gives "a" and " b", and "a,,b"
            // gives two elements.
            StringTokenizer st = new StringTokenizer((String) value, ",");
            String temp = "";
            // An empty string yields a zero-length array, not null.
            String[] newArray = new String[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                temp = st.nextToken();
                newArray[i++] = temp;
            }
            return newArray;
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can not cast " + value + "to String[]",
                    new Object[]{value, "String[]"});
        }

    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        // The default array of the inherited arraySize holds null elements.
        return new String[this.arraySize];
    }

    public StringArrayType() {
        this.type = "String[]";
    }

    @Override
    public Class getTypeClass() {
        return String[].class;
    }
}
