/*
 * Builds an OperationStep for a transformer step by loading the class named in the definition's
 * type, instantiating it through its no-arg constructor and filling it from the
 * TransformerStepDefinition. Loaded classes are cached per type name, so each class name goes
 * through the context class loader once per factory instance. The created object must also
 * implement ITransformerStep, which receives the script value, the invoke type and an optional
 * cancel operation. Nested inputs, outputs, states and errors are created through the facade
 * factory. CreateOpStepException propagates unchanged, and any other failure becomes CORE_00070.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.ITransformerStep;
import com.icbc.ctp.core.exception.CreateOpStepException;
import com.icbc.ctp.core.impl.CancelOperation;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.LogicError;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.State;
import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.core.model.TransformerStepDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransformerStepFactory extends AComponentFactory {
    /**
     * Cache from fully qualified class name to the loaded class; entries are added on first use
     * and are not removed in this class.
     */
    private Map<String, Class<?>> clsMap = new HashMap<String, Class<?>>();

    /**
     * Application context returned by getAppContext, obtained from
     * FileSystemXmlApplicationContext.getFactory() when the factory is constructed.
     */
    private ApplicationContext appContext = FileSystemXmlApplicationContext.getFactory();

    @Override
    public OperationStep createComponent(IDefinition definition) throws Exception {
        TransformerStepDefinition transformerStepDef = (TransformerStepDefinition) definition;
        String type = transformerStepDef.getType();
        // A null, empty or whitespace-only type is rejected with CORE_00048 before any class
        // loading is tried.
        if (type == null || type.trim().length() == 0) {
            throw new CreateOpStepException(EngineExceptionCode.CORE_00048,
                    "attribute [type] can't be null", new Object[] { "type" });
        }

        try {
            // The type attribute is used directly as the fully qualified class name of the step.
            String className = type;
            OperationStep transformerStep = null;
            // 设置opstep的class
            try {
                Class<?> opstepClass = this.clsMap.get(className);
                if (opstepClass == null) {
                    opstepClass = Thread.currentThread().getContextClassLoader()
                            .loadClass(className);
                    this.clsMap.put(className, opstepClass);
                }
                // Class.newInstance needs an accessible no-arg constructor. A failed load, a
                // failed construction, or a class that is not an OperationStep all end up as
                // CORE_00063 carrying the class name.
                transformerStep = (OperationStep) opstepClass.newInstance();
            } catch (Exception e) {
                throw new CreateOpStepException(EngineExceptionCode.CORE_00063,
                        "Create opstep[" + className + "] error", e,
                        new Object[] { className, e.getMessage() });
            }
            // The ITransformerStep casts that follow throw ClassCastException if the class is only
            // an OperationStep, and the outer catch turns that into CORE_00070.
            transformerStep.setType(transformerStepDef.getType());
            ((ITransformerStep) transformerStep).setScriptValue(transformerStepDef.getScriptValue());
            ((ITransformerStep) transformerStep).setInvokeType(transformerStepDef.getInvokeType());
            transformerStep.setDefinition(transformerStepDef);
            String id = transformerStepDef.getId();
            // Unlike sub-operations, a transformer step has no id fallback: a blank id is rejected
            // with CORE_00008, even though the step class has already been instantiated and
            // configured.
            if (id == null || id.trim().length() == 0) {
                throw new CreateOpStepException(EngineExceptionCode.CORE_00008,
                        "TransformerStep id is null", new Object[] { transformerStepDef.getId() });
            }
            transformerStep.setId(id);

            ArrayList<InputDefinition> inputList = transformerStepDef.getInputs();
            for (InputDefinition inputDef : inputList) {
                // Inputs and outputs are keyed by name, so a repeated name keeps the parameter
                // created last.
                transformerStep.getInputMap().put(inputDef.getName(),
                        (InputParameter) getFacadeFactory().createComponent(inputDef));
            }
            ArrayList<OutputDefinition> outputList = transformerStepDef.getOutputs();
            for (OutputDefinition outputDef : outputList) {
                transformerStep.getOutputMap().put(outputDef.getName(),
                        (OutputParameter) getFacadeFactory().createComponent(outputDef));
            }
            ArrayList<StateDefinition> statesList = transformerStepDef.getStates();
            for (StateDefinition stateDef : statesList) {
                transformerStep.getStateList()
                        .add((State) getFacadeFactory().createComponent(stateDef));
            }
            ArrayList<ErrorDefinition> errorList = transformerStepDef.getErrors();
            for (ErrorDefinition errorDef : errorList) {
                transformerStep.getErrorList()
                        .add((LogicError) getFacadeFactory().createComponent(errorDef));
            }
            CancelOperationDefinition cancelOperationDefinition = transformerStepDef
                    .getCancelOperationDef();
            // The cancel operation is optional; without a definition, the step's cancel operation
            // is simply not set.
            if (cancelOperationDefinition != null) {
                ((ITransformerStep) transformerStep)
                        .setCancelOperation((CancelOperation) getFacadeFactory()
                                .createComponent(cancelOperationDefinition));
            }
            return transformerStep;
        } catch (CreateOpStepException e1) {
            // Rethrown unchanged so that codes such as CORE_00048, CORE_00063 and CORE_00008 are
            // kept rather than replaced by CORE_00070.
            throw e1;
        } catch (Exception e) {
            throw new CreateOpStepException(EngineExceptionCode.CORE_00070,
                    "Create TransformerStep[" + type + "] error", e,
                    new Object[] { type, e.getMessage() });
        }
    }

    public ApplicationContext getAppContext() {
        return this.appContext;
    }

    public void setAppContext(ApplicationContext appContext) {
    }
}
