package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.impl.ParameterType;

/**
 *
 * @ClassName: OriginalPrimitive
 * @Function: Primitive data type class
 *
 */
public abstract class OriginalPrimitive extends ParameterType {

    /**
     * Scalar default; the array and pass-through subclasses override this to return true.
     */
    @Override
    public boolean isComplexType() {
        return false;
    }
}
