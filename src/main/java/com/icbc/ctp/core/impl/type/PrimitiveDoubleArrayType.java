/*
 * Converts comma-separated text, double[], Double[] or any Number[] into double[] and throws
 * TypeConvertException for everything else, null included, since no branch tests for it. Branch
 * order matters: double[] is returned as the same reference, Double[] is unboxed directly, and
 * other Number subclasses are widened through doubleValue. The default object is a zero-filled
 * array of the inherited arraySize.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.StringTokenizer;

/**
 *
 * @ClassName: PrimitiveDoubleArrayType
 * @Function: double[] data type
 *
 */
public class PrimitiveDoubleArrayType extends OriginalPrimitive {

    @Override
    public double[] convertValue(Object value) throws TypeConvertException {
        if (value instanceof String) {
            StringTokenizer st = new StringTokenizer((String) value, ",");
            // countTokens is taken before parsing, so the array length equals the number of
            // non-empty tokens; "" yields an empty array.
            double[] newArray = new double[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                // Double.parseDouble trims surrounding whitespace, so "1.5, 2" parses to {1.5,
                // 2.0}; malformed tokens throw NumberFormatException unwrapped.
                newArray[i++] = Double.parseDouble(st.nextToken());
            }
            return newArray;
        } else if (value instanceof double[]) {
            return (double[]) value;
        } else if (value instanceof Double[]) {
            Double[] old = (Double[]) value;
            double[] news = new double[old.length];
            for (int i = 0; i < old.length; i++) {
                news[i] = old[i];
            }
            return news;
        } else if (value instanceof Number[]) {
            Number[] oldArray = (Number[]) value;
            double[] newArray = new double[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                // Integer[]{1, 2} becomes {1.0, 2.0}; Long values beyond 2^53 may be rounded.
                newArray[i] = oldArray[i].doubleValue();
            }
            return newArray;
        } else if (value instanceof Byte[]) {
            Byte[] oldArray = (Byte[]) value;
            double[] newArray = new double[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                newArray[i] = oldArray[i].doubleValue();
            }
            return newArray;
        } else {
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to double[]",
                    new Object[]{value, "double[]"});
        }
    }

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new double[arraySize];
    }

    public PrimitiveDoubleArrayType() {
        this.type = "double[]";
    }

    @Override
    public Class getTypeClass() {

        return double[].class;
    }
}
