/*
 * Holds the parsed definition of an operation and renders it back as tagged text. The definition
 * covers its ordered steps, its attributes, settings such as version, global transaction,
 * exception operation and parallel limit, and the resource it runs from. Steps and attributes are
 * kept in lists owned here, while inputs, outputs, variables, id and type come from the inherited
 * ComponentDefinition. toString walks each non-empty list in a fixed order, indents every child's
 * own text by two tabs, and wraps the result in a tag named by endTagName.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.framework.resource.IContributionResource;
import com.icbc.ctp.framework.resource.ext.model.IVersionModel;
import com.icbc.ctp.util.DefinitionUtil;

import java.util.ArrayList;

/**
 * Operation definition
 * 
 * 
 */
public class OperationDefinition extends ComponentDefinition implements IOperationDefinition, IVersionModel{

    /**
     * Used for both the opening and the closing tag in toString, so changing it through
     * setEndTagName renames both together.
     */
    private String endTagName = "operation";
    private String displayName = null;
    public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Starts at -1 and is returned unchanged by getMaxParallel until setMaxParallel is called.
	 */
	private int maxParallel = -1;
    private String version; //原有opg模型 version is null!!!
    private boolean globalTransaction;
    private String exceptionOp;
    /**
     * Step order is the order of addOpstep calls, and toString writes the steps in that same
     * order.
     */
    private ArrayList<IComponentDefinition> opsteps = new ArrayList<IComponentDefinition>(); //一个operation包含多个组件
    /**
     * Because this default equals Operation.NEW_OPERATION, isOpg returns true for any definition
     * whose type was never set.
     */
    private int opType = Operation.NEW_OPERATION;//默认operation
    private IContributionResource resource;//要运行的操作opt所在的bundle
    /**
     * getAttributes returns this list itself, so callers that add to it change what toString
     * prints.
     */
    private ArrayList<AttributeDefinition> atributes = new ArrayList<AttributeDefinition>(); //属性定义
    
    private String start;
    private String end;
    private boolean combineContext;
    
	/**
     * @return the end
     */
    public String getEnd() {
        return end;
    }

    /**
     * @param end the end to set
     */
    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * @return the start
     */
    public String getStart() {
        return start;
    }

    /**
     * @param start the start to set
     */
    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public boolean isCombineContext() {
		return combineContext;
	}
    @Override
	public void setCombineContext(boolean combineContext) {
		this.combineContext = combineContext;
	}
	@Override
    public void addOpstep(IComponentDefinition opstepDef) {
        opsteps.add(opstepDef);
    }

    @Override
    public ArrayList<IComponentDefinition> getOpsteps() {
        // Returns the list itself rather than a copy, so the caller's edits show up here and in
        // toString.
        return opsteps;
    }

    @Override
    public void setOpsteps(ArrayList<IComponentDefinition> opsteps) {
        // Replaces the list reference; a null list would make toString fail on its size() check,
        // so pass an empty list instead.
        this.opsteps = opsteps;
    }

    @Override
    public void setOpType(int opType) {
        this.opType = opType; 
    }

    @Override
    public int getOpType() {
        return opType; 
    }

    @Override
    public String toString() {
        // Output order is processDefine, attributes, inputs, outputs, variables, and each section
        // is written only when its list is non-empty.
        StringBuffer sb = new StringBuffer();

        sb.append("\r\n<").append(endTagName);
        sb.append(DefinitionUtil.printProperty("id", this.getId())).append(DefinitionUtil.printProperty("type", this.getType())).append(">");

        // output opstep/bpm step 对应流程定义的输出
        int i = 0;
        
        if (opsteps.size() > 0) {
            sb.append("\r\n\t<processDefine>\r\n");
            for (IComponentDefinition opstep : opsteps) {
                // Every CRLF in the step's text gains two tabs, which nests it under
                // processDefine; for example "\r\nA\r\nB" becomes "\r\n\t\tA\r\n\t\tB".
                String opstepStr = opstep.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(opstepStr);
                // Only the last step gets a trailing CRLF; with two steps i takes 0 then 1, so the
                // break comes after the second step, just before the closing tag.
                if (i == opsteps.size() - 1) {
                    sb.append("\r\n");
                }
                i++;
            }
            // Unlike the other sections, this closing tag has no CRLF after it, so the next
            // section's leading CRLF supplies the line break.
            sb.append("\r\n\t</processDefine>");
        }
        
        // output attribute 参数
        i = 0;
        if(this.getAttributes().size() > 0) {
        	sb.append("\r\n\t<attributes>\r\n");
        	for(AttributeDefinition attr : this.getAttributes()) {
        		String attrStr = attr.toString().replaceAll("\r\n", "\r\n\t\t");
        		sb.append(attrStr);
                if (i == this.getAttributes().size() - 1){
                    sb.append("\r\n");
                }
                i++;                
        	}
        	sb.append("\r\n\t</attributes>\r\n");
        }
        
        // output input 参数
        i = 0;
        // getInputs, getOutputs and getVariables are inherited, and each must return a non-null
        // list for these size checks.
        if(this.getInputs().size() > 0) {
        	sb.append("\r\n\t<inputs>\r\n");
        	for(InputDefinition input : this.getInputs()) {
        		String inputStr = input.toString().replaceAll("\r\n", "\r\n\t\t");
                sb.append(inputStr);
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

        sb.append("</").append(endTagName).append(">");
        return sb.toString();
    }

    @Override
    public String getEndTagName() {
		return endTagName;
	}

    @Override
	public void setEndTagName(String endTagName) {
		this.endTagName = endTagName;
	}
	
	public boolean isOpg(){
		// Compares only against Operation.NEW_OPERATION; every other opType value yields false.
		if(opType==Operation.NEW_OPERATION){
			return true;
		}
		return false;
	}
	
	public boolean isOldModel(){
		// version starts as null, so a definition counts as the old model until setVersion gives
		// it a non-null value.
		return version==null;
	}
	
	public IContributionResource getResource() {
		return resource;
	}

	public void setResource(IContributionResource resource) {
		this.resource = resource;
	}

	@Override
	public int getMaxParallel() {		
		return this.maxParallel;
	}
	public void setMaxParallel(int maxParallel) {
		this.maxParallel = maxParallel;
	}
	
	@Override
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public boolean isGlobalTransaction() {
		return globalTransaction;
	}
	
	public void setGlobalTransaction(boolean globalTransaction) {
		this.globalTransaction = globalTransaction;
	}

	@Override
	public String getExceptionOp() {
		return exceptionOp;
	}
	
	public void setExceptionOp(String exceptionOp) {
		this.exceptionOp = exceptionOp;
	}

    @Override
    public void addAttribute(AttributeDefinition attrDef) {
        this.atributes.add(attrDef);
    }

    @Override
    public ArrayList<AttributeDefinition> getAttributes() {
        return atributes;
    }

    @Override
    public void setAttributes(ArrayList<AttributeDefinition> attributes) {
        // Same as setOpsteps: the reference is replaced, not copied, and must not be null when
        // toString runs.
        this.atributes = attributes;
    }
}
