/*
 * Describes a sub-operation call and renders it as subop-tagged text. It is an
 * ExecutableDefinition that also carries an invoke type, a combine-context flag and a display
 * name. Inputs, outputs, states, errors, variables, id and type are inherited. toString writes
 * each non-empty list as its own section and nests the children's text two tabs deeper.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * subop  definition
 *
 */
public class SubOpDefinition extends ExecutableDefinition implements ISubOpDefinition{
	private String invokeType;
	/**
	 * Starts false and is written into the opening tag by toString, so it appears in the output
	 * even when never set.
	 */
	private boolean combineContext=false;
	@Override
	public boolean isCombineContext() {
		return combineContext;
	}



	@Override
	public void setCombineContext(boolean combineContext) {
		this.combineContext = combineContext;
	}

	/**
	 * Used for both the opening and the closing tag in toString.
	 */
	private String endTagName = "subop";
	@Override
	public String getInvokeType() {
		return invokeType;
	}

	@Override
	public void setInvokeType(String invokeType) {
		this.invokeType = invokeType;
	}
	
	
	private String displayName = null;
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	

    @Override
    public String toString() {
        // The opening tag carries invokeType and combineContext in addition to id and type.
        StringBuffer sb = new StringBuffer();

        sb.append("\r\n<").append(endTagName);
        // printProperty is called with strings for id, type and invokeType and with a boolean for
        // combineContext, so the flag's true or false value is printed.
        sb.append(DefinitionUtil.printProperty("id", this.getId())).append(DefinitionUtil.printProperty("type", this.getType()))
                .append(DefinitionUtil.printProperty("invokeType", this.getInvokeType()))
                .append(DefinitionUtil.printProperty("combineContext", this.isCombineContext()))
                
        .append(">");

        
        // output input 参数
        int i = 0;
        // Sections follow in the order inputs, outputs, states, errors, variables. Each inherited
        // getter must return a non-null list for these size checks.
        if(this.getInputs().size() > 0) {
        	sb.append("\r\n\t<inputs>\r\n");
        	for(InputDefinition input : this.getInputs()) {
        		// Each CRLF in the child's text becomes CRLF plus two tabs, so "\r\nA" is written
        		// as "\r\n\t\tA".
        		String inputStr = input.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(inputStr);
                // Adds a line break only after the last element; for a single input that happens
                // when i is 0.
                if (i == this.getInputs().size() - 1){
                    sb.append("\r\n");
                }               
                i++;                 
            }
        	sb.append("\r\n\t</inputs>\r\n");
        }
        
        // output output 参数
        i = 0;
        if (this.getOutputs().size() > 0) {
    		sb.append("\r\n\t<outputs>\r\n");
    		for(OutputDefinition output : this.getOutputs()) {
    			String outputStr = output.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(outputStr);
                if (i == this.getOutputs().size() - 1){
                    sb.append("\r\n");
                }
                i++;                  
    		}
    		sb.append("\r\n\t</outputs>\r\n");
    	}
        // output state 参数
        i = 0;
        if (this.getStates().size() > 0) {
            sb.append("\r\n\t<states>\r\n");
            for (StateDefinition state : this.getStates()) {
                String statesStr = state.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(statesStr);
                if (i == this.getStates().size() - 1) {
                    sb.append("\r\n");
                }
                i++;
            }
            sb.append("\r\n\t</states>\r\n");
        }   
        //errors
        i = 0;
        if (this.getErrors().size() > 0) {
            sb.append("\r\n\t<errors>\r\n");
            for (ErrorDefinition error : this.getErrors()) {
                String errorStr = error.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(errorStr);
                if (i == this.getErrors().size() - 1) {
                    sb.append("\r\n");
                }
                i++;
            }
            sb.append("\r\n\t</errors>\r\n");
        }

        // output variable 参数
        i = 0;
        if (this.getVariables().size() > 0) {
            sb.append("\r\n\t<variables>\r\n");
            for (VariableDefinition variable : this.getVariables()) {
                String variableStr = variable.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(variableStr);
                if (i == this.getVariables().size() - 1) {
                    sb.append("\r\n");
                }
                i++;
            }
            sb.append("\r\n\t</variables>\r\n");
        }

        // The closing tag follows the last section's trailing CRLF directly, or follows ">" when
        // every list is empty.
        sb.append("</").append(endTagName).append(">");
        return sb.toString();
    }	

}
