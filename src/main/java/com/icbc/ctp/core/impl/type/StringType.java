package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;

/**
 *
 * @ClassName: StringType
 * @Function: String data type
 *
 */
public class StringType extends OriginalPrimitive {

    @Override
    public String convertValue(Object value) throws TypeConvertException {
        // Null stays null; anything else is turned into its string form.
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return "";
    }

    public StringType() {
        this.type = "String";
    }

    @Override
    public Class getTypeClass() {
        return String.class;
    }
}
