/*
 * Builds boolean[] values from boolean[], Boolean[] or comma-separated text and never throws
 * TypeConvertException: null and unsupported inputs both yield a one-element array holding false.
 * New default arrays are sized by the inherited arraySize field.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveBooleanArrayType
 * @Function: boolean[] data type
 *
 */
public class PrimitiveBooleanArrayType extends OriginalPrimitive {

    @Override
    public boolean[] convertValue(Object value) {
        if (value == null) {
            // Gives one element rather than null or an empty array, so callers receive at least
            // one element here.
            return new boolean[]{false};
        }
        if (value instanceof boolean[]) {
            return (boolean[]) value;
        } else if (value instanceof Boolean[]) {
            Boolean[] old = (Boolean[]) value;

            boolean[] news = new boolean[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof String) {

            // Empty tokens between consecutive commas are skipped, so "true,,false" yields two
            // elements.
            StringTokenizer st = new StringTokenizer((String) value, ",");
            boolean[] newArray = new boolean[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                // parseBoolean is true only for "true", ignoring case; " true" with a leading
                // space gives false.
                newArray[i++] = Boolean.parseBoolean(st.nextToken());
            }
            return newArray;
        } else {
            return new boolean[]{false};
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new boolean[arraySize];
    }

    public PrimitiveBooleanArrayType() {
        this.type = "boolean[]";
    }

    @Override
    public Class getTypeClass() {

        return boolean[].class;
    }
}
