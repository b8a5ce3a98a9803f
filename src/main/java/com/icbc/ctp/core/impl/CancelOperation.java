/*
 * Holds the description of a cancel operation: its name, type and method, its input and output
 * parameter maps, extension properties and a definition. The constructor gives every map an empty,
 * non-null instance, and inputs go in a LinkedHashMap so their order is kept.
 * AbstractCancelOperationAtomicAction reads name, type and method and turns the input values, in
 * iteration order, into call arguments.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.IOpStepDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CancelOperation {
	private String operationName;
	
	private String operationType;
	
	private String operationMethod;
	
    private Map<String, String> extProperty;
    /**
     * Only the values and their order matter for building arguments; replacing this with a plain
     * HashMap through either setter makes argument order follow hashing instead of declaration.
     */
    private Map<String, InputParameter> inputMap = null;//基础操作的输入参数
    private Map<String, OutputParameter> outputMap = null;
    private IDefinition definition = null;

    public CancelOperation() {
        inputMap = new LinkedHashMap<String, InputParameter>();
        outputMap = new HashMap<String, OutputParameter>();
        extProperty = new HashMap<String, String>();
    }

    public Map<String, InputParameter> getInputMap() {
        return inputMap;
    }

    /**
     * This overload is chosen at compile time when the argument's static type is HashMap; both
     * overloads store the map as given.
     */
    public void setInputMap(HashMap<String, InputParameter> inputMap) {
        this.inputMap = inputMap;
    }

    public Map<String, OutputParameter> getOutputMap() {
        return outputMap;
    }

    public void setOutputMap(HashMap<String, OutputParameter> outputMap) {
        this.outputMap = outputMap;
    }
    
    /**
     * Reads the type from the given instance's definition, not this one's, and returns null unless
     * that definition is an OpStepDefinition.
     */
    public String getOpStepType(CancelOperation opstep){
		IDefinition opstepDef = (IDefinition)opstep.getDefinition();
		if(opstepDef instanceof OpStepDefinition){
			return((IOpStepDefinition)opstepDef).getType();
		}
		return null;
	}

	public IDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(IDefinition definition) {
		this.definition = definition;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public void setInputMap(Map<String, InputParameter> inputMap) {
		this.inputMap = inputMap;
	}

	public void setOutputMap(Map<String, OutputParameter> outputMap) {
		this.outputMap = outputMap;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getOperationMethod() {
		return operationMethod;
	}

	public void setOperationMethod(String operationMethod) {
		this.operationMethod = operationMethod;
	}

	public Map<String, String> getExtProperty() {
		return extProperty;
	}

	public void setExtProperty(Map<String, String> extProperty) {
		this.extProperty = extProperty;
	}

	@Override
	public String toString() {
		// Returns "null" while no definition is set.
		return String.valueOf(this.definition);
	}
}
