/*
 * Turns an ErrorDefinition into a LogicError. It requires a non-blank next target and copies the
 * error code and condition without checks, so either may be null on the result.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.exception.DefinitionSyntaxError;
import com.icbc.ctp.core.impl.LogicError;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class ErrorFactory
    extends AComponentFactory
{
    public Object createComponent(IDefinition definition)
        throws DefinitionSyntaxError
    {
        ErrorDefinition errorDef = (ErrorDefinition)definition;
        
        String next = errorDef.getNext();
        // A blank or null next raises DefinitionSyntaxError CORE_00050 before any LogicError is
        // created.
        if (next == null || next.trim().length() == 0)
        {
            throw new DefinitionSyntaxError(EngineExceptionCode.CORE_00050,
                "The value of attribute next in node <error> can not be null.");
        }
        String errorCode = errorDef.getErrorCode();
        String condition = errorDef.getCondition();
        
        LogicError error = new LogicError();
        error.setDefinition(errorDef);
        error.setNext(next);
        error.setCondition(condition);
        error.setErrorCode(errorCode);
        
        return error;
    }
    
}
