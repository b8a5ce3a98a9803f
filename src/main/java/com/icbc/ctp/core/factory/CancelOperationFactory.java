/*
 * Builds a CancelOperation from a CancelOperationDefinition. It checks that name, method and type
 * are present, copies them and the extended property onto a new object, then asks the facade
 * factory to build each input and output parameter. A failed check surfaces as TranFailException
 * CORE_00048 naming the missing attribute, while any later failure other than
 * CreateOpStepException is wrapped as CORE_00049.
 */
package com.icbc.ctp.core.factory;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.exception.CreateOpStepException;
import com.icbc.ctp.core.impl.CancelOperation;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.ArrayList;

public class CancelOperationFactory
    extends AComponentFactory
{
    @Override
    public CancelOperation createComponent(IDefinition definition)
        throws Exception
    {
        CancelOperationDefinition cancelOpDef = (CancelOperationDefinition)definition;
        String opName = cancelOpDef.getOperationName();
        // A value of only blanks, such as "  ", counts as missing just like null. These checks sit
        // outside the try block, so their exceptions reach the caller unwrapped.
        if (opName == null || opName.trim().length() == 0)
        {
            throw new TranFailException(EngineExceptionCode.CORE_00048, "attribute [operationName] can't be null",
                new Object[] {"operationName"});
        }
        
        String opMethod = cancelOpDef.getOperationMethod();
        if (opMethod == null || opMethod.trim().length() == 0)
        {
            throw new TranFailException(EngineExceptionCode.CORE_00048, "attribute [operationMethod] can't be null",
                new Object[] {"operationMethod"});
        }
        
        String opype = cancelOpDef.getOperationType();
        if (opype == null || opype.trim().length() == 0)
        {
            throw new TranFailException(EngineExceptionCode.CORE_00048, "attribute [operationType] can't be null",
                new Object[] {"operationType"});
        }
        
        try
        {
            CancelOperation cancelOp = new CancelOperation();
            cancelOp.setDefinition(cancelOpDef);
            cancelOp.setOperationName(opName);
            cancelOp.setOperationMethod(opMethod);
            cancelOp.setOperationType(opype);
            cancelOp.setExtProperty(cancelOpDef.getExtProperty());
            
            // Each parameter is built by the facade and stored under its definition name. If no
            // facade was set, getFacadeFactory returns null and the call fails, which the catch
            // below reports as CORE_00049.
            ArrayList<InputDefinition> inputList = cancelOpDef.getInputs();
            for (InputDefinition inputDef : inputList)
            {
                cancelOp.getInputMap().put(inputDef.getName(), (InputParameter)this.getFacadeFactory().createComponent(inputDef));
            }
            
            ArrayList<OutputDefinition> outputList = cancelOpDef.getOutputs();
            for (OutputDefinition outputDef : outputList)
            {
                cancelOp.getOutputMap().put(outputDef.getName(), (OutputParameter)this.getFacadeFactory().createComponent(outputDef));
            }
            
            return cancelOp;
        }
        catch(CreateOpStepException e)
        {
            // Rethrown as is, so a step-creation error from a nested build keeps its own code
            // instead of being rewrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new TranFailException(EngineExceptionCode.CORE_00049, "Create CancelOperation[" + opName+ "] error", e,
                new Object[] {opName, e.getMessage()});
        }
    }

}
