/*
 * Builds a SubOperation runtime object from a SubOpDefinition. It copies the definition's flags
 * and identity onto the operation, then turns each nested input, output, variable, state and error
 * definition into a component through the facade factory and files it in the operation's maps and
 * lists. The type attribute is required and also serves as the id when no id is given. Nested
 * creation failures surface as CreateOperationException: ones already of that type pass through
 * unchanged, and any other exception is wrapped with code CORE_00062.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.IDefinitionManager;
import com.icbc.ctp.core.exception.CreateOperationException;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.LogicError;
import com.icbc.ctp.core.impl.OperationAutoScanDefManager;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.State;
import com.icbc.ctp.core.impl.SubOperation;
import com.icbc.ctp.core.impl.Variable;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.ArrayList;

public class SubOperationFactory extends AComponentFactory {
    public static final String LOCAL_TRANSACTION_STEP = "com.icbc.ctp.jdbc.tc.opsteps.TransactionBeginOpStep";
    public static final String CANCEL_STEP_INTERFACE = "com.icbc.ctp.core.IOpStepCancel";
    /**
     * Definition manager returned by getDefManager; it is created eagerly as an
     * OperationAutoScanDefManager when the factory is constructed.
     */
    private IDefinitionManager defManager = new OperationAutoScanDefManager();

    @Override
    public SubOperation createComponent(IDefinition definition) throws CreateOperationException {
        // The cast sits outside the try block, so a definition of another type fails with a plain
        // ClassCastException rather than a wrapped CreateOperationException.
        SubOpDefinition opDef = (SubOpDefinition) definition;
        String type = opDef.getType();

        // Blank means null, empty or whitespace only; for example a type of "  " is rejected with
        // CORE_00059, with the definition's id as the message argument.
        if (type == null || type.trim().length() == 0) {
            // Operation's type can't be null
            throw new CreateOperationException(EngineExceptionCode.CORE_00059,
                    "Operation file's type attr can not be null", new Object[] { opDef.getId() });

        }

        SubOperation operation = new SubOperation();
        operation.setCombineContext(opDef.isCombineContext());
        operation.setInvokeType(opDef.getInvokeType());
        operation.setInclude(true); // 子操作为内联型
        operation.setDefinition(opDef);
        operation.setType(type);
        String id = opDef.getId();
        // A blank id falls back to the type, so a definition with type "X" and no id gets the id
        // "X".
        if (id == null || id.trim().length() == 0) {
            id = type;
        }
        operation.setId(id);

        try {
            ArrayList<InputDefinition> inputList = opDef.getInputs();
            for (InputDefinition inputDef : inputList) {
                InputParameter input = (InputParameter) getFacadeFactory().createComponent(inputDef);
                // Inputs are keyed by definition name, so a later input with the same name
                // replaces the earlier one without error.
                operation.getInputMap().put(inputDef.getName(), input);
            }
            ArrayList<OutputDefinition> outputList = opDef.getOutputs();
            for (OutputDefinition outputDef : outputList) {
                OutputParameter output = (OutputParameter) getFacadeFactory().createComponent(outputDef);
                operation.getOutputMap().put(outputDef.getName(), output);
            }
            for (VariableDefinition varDef : opDef.getVariables()) {
                Variable var = (Variable) getFacadeFactory().createComponent(varDef);
                String name = var.getName();
                // Duplicate variable names are rejected with CORE_00061, carrying the operation
                // type and the name; the check uses the name on the created Variable, not the one
                // on the definition.
                if (operation.getVariablesMap().containsKey(name)) {
                    throw new CreateOperationException(EngineExceptionCode.CORE_00061,
                            "variable name is same,name=" + name,
                            new Object[] { operation.getType(), name });
                }
                operation.getVariablesMap().put(var.getName(), var);
            }
            ArrayList<StateDefinition> stateList = opDef.getStates();
            for (StateDefinition stateDef : stateList) {
                // States and errors go into lists in definition order, and repeated entries are
                // all kept.
                operation.getStateList().add((State) getFacadeFactory().createComponent(stateDef));
            }
            ArrayList<ErrorDefinition> errorList = opDef.getErrors();
            for (ErrorDefinition errorDef : errorList) {
                operation.getErrorList().add((LogicError) getFacadeFactory().createComponent(errorDef));
            }
        } catch (CreateOperationException e1) {
            // Rethrown as is, so a specific code such as CORE_00061 is not replaced by the generic
            // CORE_00062 wrapper below.
            throw e1;
        } catch (Exception e) {
            throw new CreateOperationException(EngineExceptionCode.CORE_00062,
                    "Create operation " + type + "error", e, new Object[] { type, e.getMessage() });
        }
        return operation;
    }

    public IDefinitionManager getDefManager() {
        return this.defManager;
    }

    public void setDefManager(IDefinitionManager defManager) {
    }
}
