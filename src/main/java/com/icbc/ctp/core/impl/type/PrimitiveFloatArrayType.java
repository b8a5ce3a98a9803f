/*
 * Converts comma-separated text, float[], Float[] or any Number[] into float[] and throws
 * TypeConvertException for every other input, including null. A float[] input comes back as the
 * same reference, Float[] is unboxed element by element, and remaining Number arrays are narrowed
 * through floatValue. The default object is a zero-filled float array of the inherited arraySize.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveFloatArrayType
 * @Function: float[] data type
 *
 */
public class PrimitiveFloatArrayType extends OriginalPrimitive {

    @Override
    public float[] convertValue(Object value) throws TypeConvertException {
        if (value instanceof String) {
            StringTokenizer st = new StringTokenizer((String) value, ",");
            // Sizing by countTokens ignores empty tokens between commas, so "1,,2" gives two
            // elements and "" gives none.
            float[] newArray = new float[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                // Float.parseFloat trims surrounding whitespace; an unparsable token throws
                // NumberFormatException rather than TypeConvertException.
                newArray[i++] = Float.parseFloat(st.nextToken());
            }
            return newArray;
        } else if (value instanceof float[]) {
            return (float[]) value;
        } else if (value instanceof Float[]) {
            Float[] old = (Float[]) value;
            float[] news = new float[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof Number[]) {
            Number[] oldArray = (Number[]) value;
            float[] newArray = new float[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                // Narrowing can round: Double 0.1 and Long 16777217 both become the nearest float,
                // the latter 16777216.
                newArray[i] = oldArray[i].floatValue();
            }
            return newArray;
        } else if (value instanceof Byte[]) {
            Byte[] oldArray = (Byte[]) value;
            float[] newArray = new float[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                newArray[i] = oldArray[i].floatValue();
            }
            return newArray;
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to float[]",
                    new Object[]{value, "float[]"});
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new float[arraySize];
    }

    public PrimitiveFloatArrayType() {
        this.type = "float[]";
    }

    @Override
    public Class getTypeClass() {
        return float[].class;
    }
}
