/*
 * Accepts only existing Map instances for the Map parameter type and returns them as the same
 * reference without copying; an empty HashMap serves as the default object.
 */
package com.icbc.ctp.core.impl.type;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @ClassName: MapType
 * @Function: Map data type
 *
 */
public class MapType extends OriginalPrimitive {

    /**
     * Map type conversion
     */
    @Override
    public Object convertValue(Object value) throws TypeConvertException {
        if (value instanceof Map) {
            return value;
        } else {
            // Any non-Map input, null included, is rejected with the same error code that the
            // other type converters use.
            throw new TypeConvertException(EngineExceptionCode.CORE_00077, "can't cast " + value + " to Map",
                    new Object[]{value, "Map"});
        }
    }

    /**
     * New Map type object
     */
    @Override
    public Object newTypeObject() throws TypeConvertException {
        return new HashMap<>();
    }

    public MapType() {
        this.type = "Map";
    }

    @Override
    public Class getTypeClass() {
        return Map.class;
    }

}
