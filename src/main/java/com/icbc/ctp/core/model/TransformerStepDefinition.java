/*
 * Describes a transformer step and renders it as transformerstep-tagged text. The step has an id,
 * type, numeric step type, display name, description, invoke type and script value, plus an
 * optional cancel operation. It also holds seven lists: attributes, references, inputs, outputs,
 * states, errors and variables. The constructor creates every list empty; add methods append to
 * them, getters return the lists themselves and setters replace them. toString writes each
 * non-empty list as a section, nests each child's text two tabs deeper, and appends the cancel
 * operation when present.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class TransformerStepDefinition implements IOpStepDefinition {

    private String id = null;
    private String type = null;
    /**
     * Set to 4 by the constructor; only setStepType changes it afterwards.
     */
    private int stepType;
    /**
     * These four fields are public, so code can bypass the getters and setters below; neither path
     * checks the values.
     */
    public String displayName;
    public String desc;
    public String invokeType;
	/**
	 * Held as given and returned by getScriptValue; toString does not print it.
	 */
	public String scriptValue;
    
    /**
     * 运行时用到的补偿操作定义
     */
    private CancelOperationDefinition cancelOperationDef;
    private ArrayList<InputDefinition> inputs = null;
    private ArrayList<OutputDefinition> outputs = null;
    private ArrayList<StateDefinition> states = null;
    private ArrayList<ErrorDefinition> errors = null;
    private ArrayList<ReferenceDefinition> references = null;
    private ArrayList<AttributeDefinition> attributes = null;
    private ArrayList<VariableDefinition> variables = null;

    /**
     * All lists start empty rather than null, which the size() checks in toString rely on.
     */
    public TransformerStepDefinition() {
        this.inputs = new ArrayList<InputDefinition>();
        this.outputs = new ArrayList<OutputDefinition>();
        this.states = new ArrayList<StateDefinition>();
        this.errors = new ArrayList<ErrorDefinition>();
        this.references = new ArrayList<ReferenceDefinition>();
        this.attributes = new ArrayList<AttributeDefinition>();
        this.variables = new ArrayList<VariableDefinition>();
        stepType = 4;
    }
    @Override
    public void addState(StateDefinition state) {
        this.states.add(state);
    }

    @Override
    public void addInput(InputDefinition input) {
        this.inputs.add(input);
    }

    @Override
    public void addOutput(OutputDefinition output) {
        this.outputs.add(output);
    }

    /**
     * Appends to the list that getAttributes returns and that toString prints first.
     */
    public void addAttribute(AttributeDefinition attr) {
        this.attributes.add(attr);
    }
    @Override
    public void addVariable(VariableDefinition attr) {
    	this.variables.add(attr);
    }
    @Override
    public void addRefernce(ReferenceDefinition refer) {
    	this.references.add(refer);
    }
    @Override
    public void addError(ErrorDefinition error) {
    	this.errors.add(error);
    }
    @Override
    public ArrayList<StateDefinition> getStates() {
        // Hands back the list itself, so later changes by the caller are seen by toString.
        return states;
    }

    @Override
    public void setStates(ArrayList<StateDefinition> states) {
        // Stores the given reference without copying; a null list would make toString fail on
        // size().
        this.states = states;
    }

    @Override
    public ArrayList<InputDefinition> getInputs() {
        return inputs;
    }

    @Override
    public void setInputs(ArrayList<InputDefinition> inputs) {
        this.inputs = inputs;
    }

    @Override
    public ArrayList<OutputDefinition> getOutputs() {
        return outputs;
    }

    @Override
    public void setOutputs(ArrayList<OutputDefinition> outputs) {
        this.outputs = outputs;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
    
    @Override
    public String toString() {
    	// Output order is attributes, references, inputs, outputs, states, errors, variables, then
    	// the cancel operation. An empty list writes nothing, not even its wrapper tags.
    	StringBuffer sb = new StringBuffer();
    	Iterator<AttributeDefinition> itAttr = null;
    	Iterator<InputDefinition> itInput = null;
    	Iterator<OutputDefinition> itOutput = null;
    	Iterator<StateDefinition> itState = null;
    	Iterator<ErrorDefinition> itError = null;
    	Iterator<ReferenceDefinition> itRefer = null;
    	
    	// The opening tag ends with CRLF, and each section begins with another CRLF, which leaves
    	// a blank line between them.
    	sb.append("\r\n<transformerstep").append(DefinitionUtil.printProperty("id", id))
    							.append(DefinitionUtil.printProperty("type", type))
    							.append(">\r\n");
    	
    	// output attribute 参数说明
    	int i = 0;
        if (this.attributes.size() > 0) {
            sb.append("\r\n\t<attributes>\r\n");           
            for(itAttr = this.attributes.iterator();itAttr.hasNext();){
            	AttributeDefinition attr = itAttr.next();
            	// Each CRLF in the child's text becomes CRLF plus two tabs; for example
            	// "\r\nA\r\nB" turns into "\r\n\t\tA\r\n\t\tB".
            	String attrStr = attr.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(attrStr);
                // Only the last element is followed by a CRLF; with two attributes that happens
                // when i is 1.
                if (i == this.attributes.size() - 1){
                    sb.append("\r\n");
                }
                i++;            	
            }                    
            sb.append("\r\n\t</attributes>\r\n");
        }
        
        // output refer 参数说明
        i = 0;
        if (this.references.size() > 0) {
            sb.append("\r\n\t<references>\r\n");           
            for(itRefer = this.references.iterator();itRefer.hasNext();){
            	ReferenceDefinition refer = itRefer.next();
            	String referStr = refer.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(referStr);
                if (i == this.references.size() - 1){
                    sb.append("\r\n");
                }
                i++;            	
            }                    
            sb.append("\r\n\t</references>\r\n");
        }
        
        // output input 参数说明
        i = 0;
        if(this.inputs.size() > 0){
        	sb.append("\r\n\t<inputs>\r\n");
        	for(itInput=this.inputs.iterator();itInput.hasNext();){
        		InputDefinition input = itInput.next();
        		String inputStr = input.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(inputStr);
                if (i == this.inputs.size() - 1){
                    sb.append("\r\n");
                }               
                i++;                 
            }
        	sb.append("\r\n\t</inputs>\r\n");
        }
        
        // output output 参数说明
        i = 0;
        if(this.outputs.size()>0){
    		sb.append("\r\n\t<outputs>\r\n");
    		for(itOutput=this.outputs.iterator();itOutput.hasNext();){
    			OutputDefinition output = itOutput.next();
    			String outputStr = output.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(outputStr);
                if (i == this.outputs.size() - 1){
                    sb.append("\r\n");
                }
                i++;                  
    		}
    		sb.append("\r\n\t</outputs>\r\n");
    	}
        
        // output state 参数说明
        i = 0;
        if(this.states.size() > 0){
        	sb.append("\r\n\t<states>\r\n");
        	for(itState=this.states.iterator();itState.hasNext();){
        		StateDefinition state = itState.next();
        		String stateStr = state.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(stateStr);
                if (i == this.states.size() - 1){
                    sb.append("\r\n");
                }
                i++;                   
        	}
        	sb.append("\r\n\t</states>\r\n");
        }
        
        //output error 信息说明
        i = 0;
        if(this.errors.size()>0){
        	sb.append("\r\n\t<errors>\r\n");
        	for(itError=this.errors.iterator();itError.hasNext();){
        		ErrorDefinition error = itError.next();
        		String errorStr = error.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(errorStr);
                if (i == this.errors.size() - 1){
                    sb.append("\r\n");
                }
                i++; 
        	}
        	sb.append("\r\n\t</errors>\r\n");
        }
        
        // output variable 参数说明
        i = 0;
        // Variables are written after errors and before the cancel operation, with the same
        // indenting and last-element rule as the sections above.
        if(this.variables.size() > 0){
        	sb.append("\r\n\t<variables>\r\n");
        	for(Iterator<VariableDefinition> itVar=this.variables.iterator();itVar.hasNext();){
        		VariableDefinition variable = itVar.next();
        		String variableStr = variable.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(variableStr);
                if (i == this.variables.size() - 1){
                    sb.append("\r\n");
                }
                i++;
        	}
        	sb.append("\r\n\t</variables>\r\n");
        }
        
        // Written without a wrapper tag, indented like list elements and followed by one CRLF.
        if (this.getCancelOperationDef() != null) {
            sb.append(this.getCancelOperationDef().toString().replaceAll("\r\n", "\r\n\t\t"));
            sb.append("\r\n");
        }
        
        // The closing tag name is fixed as transformerstep, matching the opening tag.
        sb.append("\r\n</transformerstep>");
        return sb.toString();
    }
	@Override
	public ArrayList<ReferenceDefinition> getReferences() {
		return references;
	}
	
	@Override
	public void setReferences(ArrayList<ReferenceDefinition> references) {
		this.references = references;
	}
	public ArrayList<AttributeDefinition> getAttributes() {
		return attributes;
	}
	public void setAttributes(ArrayList<AttributeDefinition> attributes) {
		this.attributes = attributes;
	}

	@Override
	public ArrayList<ErrorDefinition> getErrors() {
		return errors;
	}
	
	@Override
	public void setErrors(ArrayList<ErrorDefinition> errors) {
		this.errors = errors;
	}

	@Override
	public ArrayList<VariableDefinition> getVariables() {
		return variables;
	}
	
	@Override
	public void setVariables(ArrayList<VariableDefinition> variables) {
		this.variables = variables;
	}

	
    public CancelOperationDefinition getCancelOperationDef() {
        return cancelOperationDef;
    }

    
    public void setCancelOperationDef(CancelOperationDefinition cancelOperationDef) {
        this.cancelOperationDef = cancelOperationDef;
    }
    @Override
    public int getStepType() {
        // Returns 4 for a new definition unless setStepType has changed it.
        return stepType; 
    }
    @Override
    public void setStepType(int stepType) {
        this.stepType = stepType;
    }
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInvokeType() {
		return invokeType;
	}

	public void setInvokeType(String invokeType) {
		this.invokeType = invokeType;
	}
	public String getScriptValue() {
		return scriptValue;
	}

	/**
	 * Stored as is, with no check for null or empty values.
	 */
	public void setScriptValue(String scriptValue) {
		this.scriptValue = scriptValue;
	}	
	
	
}
