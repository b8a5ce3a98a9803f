/*
 * Builds a ServiceStep from a ServiceDefinition. The step class is fixed, so there is no class
 * lookup: the type, method name, display name, description and invoke type are copied over
 * directly. The type and id must not be blank. Inputs, outputs, states, errors and the optional
 * cancel operation are created through the facade factory. A blank type fails as CORE_00048 and a
 * blank id as CORE_00066; any other failure is wrapped as CORE_00067.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.exception.CreateOpStepException;
import com.icbc.ctp.core.impl.CancelOperation;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.LogicError;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ServiceStep;
import com.icbc.ctp.core.impl.State;
import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ServiceDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.util.ArrayList;

public class ServiceFactory extends AComponentFactory {

    /**
     * Obtained from FileSystemXmlApplicationContext.getFactory() at construction and exposed
     * through getAppContext.
     */
    private ApplicationContext appContext = FileSystemXmlApplicationContext.getFactory();

    @Override
    public ServiceStep createComponent(IDefinition definition) throws Exception {
        ServiceDefinition serviceDef = (ServiceDefinition) definition;

        String type = serviceDef.getType();
        // Checked outside the try, so a blank type fails with CORE_00048 directly.
        if (type == null || type.trim().length() == 0) {
            throw new CreateOpStepException(EngineExceptionCode.CORE_00048, "attribute [type] can't be null", new Object[] { "type" });
        }

        try {
            ServiceStep serviceStep = new ServiceStep();
            serviceStep.setType(serviceDef.getType());
            serviceStep.setMethodName(serviceDef.getMethodName());
            serviceStep.setDisplayName(serviceDef.getDisplayName());
            serviceStep.setDesc(serviceDef.getDesc());
            serviceStep.setInvokeType(serviceDef.getInvokeType());
            // The definition is attached before the id check, so a missing id is detected only
            // after all the fields above are copied.
            serviceStep.setDefinition(serviceDef);

            String id = serviceDef.getId();
            // A blank id fails as CORE_00066 and passes through the catch below unchanged.
            if (id == null || id.trim().length() == 0) {
                throw new CreateOpStepException(EngineExceptionCode.CORE_00066, "service id is null", new Object[] { serviceDef.getId() });
            }
            serviceStep.setId(id);

            ArrayList<InputDefinition> inputList = serviceDef.getInputs();
            for (InputDefinition inputDef : inputList) {
                serviceStep.getInputMap().put(inputDef.getName(), (InputParameter) getFacadeFactory().createComponent(inputDef));
            }

            ArrayList<OutputDefinition> outputList = serviceDef.getOutputs();
            for (OutputDefinition outputDef : outputList) {
                serviceStep.getOutputMap().put(outputDef.getName(), (OutputParameter) getFacadeFactory().createComponent(outputDef));
            }

            ArrayList<StateDefinition> statesList = serviceDef.getStates();
            for (StateDefinition stateDef : statesList) {
                serviceStep.getStateList().add((State) getFacadeFactory().createComponent(stateDef));
            }

            ArrayList<ErrorDefinition> errorList = serviceDef.getErrors();
            for (ErrorDefinition errorDef : errorList) {
                serviceStep.getErrorList().add((LogicError) getFacadeFactory().createComponent(errorDef));
            }

            // The cancel operation is optional; it is built through the facade factory only when
            // the definition provides one.
            CancelOperationDefinition cancelOperationDefinition = serviceDef.getCancelOperationDef();
            if (cancelOperationDefinition != null) {
                serviceStep.setCancelOperation((CancelOperation) getFacadeFactory().createComponent(cancelOperationDefinition));
            }
            return serviceStep;
        } catch (CreateOpStepException e) {
            throw e;
        } catch (Exception e) {
            // Failures from child factories or setters other than CreateOpStepException become
            // CORE_00067 and carry the service type.
            throw new CreateOpStepException(EngineExceptionCode.CORE_00067, "Create service[" + type + "] error", e,
                                            new Object[] { type, e.getMessage() });
        }
    }

    public ApplicationContext getAppContext() {
        return appContext;
    }

    public void setAppContext(ApplicationContext appContext) {
        // the application context is fixed and not replaced
    }

}
