/*
 * Parameter type whose values are modules fetched by name from the static
 * FileSystemXmlApplicationContext. convertValue treats the incoming value as a module name, and
 * getTypeClass looks up the module named by the inherited type field and reports its runtime
 * class.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

public class ModuleParameterType extends ParameterType {

    @Override
    public boolean isComplexType() {
        return true;
    }

    @Override
    public Object convertValue(Object value) throws TypeConvertException {
        try {
            // A non-String value fails the cast and, like a failed lookup, is reported as a
            // checked TypeConvertException carrying the value.
            return FileSystemXmlApplicationContext.get((String) value);
        } catch (Exception e1) {
            throw new TypeConvertException(EngineExceptionCode.CORE_00085,"create module " + value
                    +" failed", e1, new Object[] { value });
        }
    }

    @Override
    public Object newTypeObject() throws TypeConvertException {
        return null;
    }

    @Override
    public Class getTypeClass() {
        try {
            // Each call fetches the module again. A failure surfaces as the unchecked
            // CTPRuntimeException because this method declares no checked exception.
            return FileSystemXmlApplicationContext.get(this.type).getClass();
        } catch (Exception e1) {
            throw new CTPRuntimeException(EngineExceptionCode.CORE_00085,
                    "create module " + this.type + " failed", e1);
        }
    }

}
