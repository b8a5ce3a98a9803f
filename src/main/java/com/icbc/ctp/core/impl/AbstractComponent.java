/*
 * Base for executable components: it holds the component's id, type, definition, parent, include
 * flag and ordered input, output and variable maps, and moves data between the caller's context
 * and the one the component runs in. combineContext runs before execution and supplies missing
 * inputs and variables with defaults. It does this either in a new context built for the component
 * type or directly in the caller's context. updateContext is the counterpart afterwards: it copies
 * each output to its target in the caller's context, forwards any CTEException entry and logs
 * outputs when debug logging is on.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.messagehandler.MsgHandleUtil;
import com.icbc.ctp.core.model.ComponentDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.ioc.util.PropertyConfigurer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractComponent implements IComponent {
	private static final Log debugLog = LogFactory.getDebugLog();
    private String id;
    private String type;
    private Map<String, InputParameter> inputMap = new LinkedHashMap<String, InputParameter>();
    private Map<String, OutputParameter> outputMap = new LinkedHashMap<String, OutputParameter>();
    private IDefinition definition;
    private Map<String, Variable> variablesMap = new LinkedHashMap<String, Variable>();
    private AbstractComponent parent;
    // 包含标志位，默认为false
    private boolean include = false;

    /**
     * When include is true and the definition does not turn combining off, combineContext builds a
     * separate context instead of filling the caller's.
     */
    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public IDefinition getDefinition() {
        return definition;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, InputParameter> getInputMap() {
        return inputMap;
    }

    public void setInputMap(Map<String, InputParameter> inputMap) {
        this.inputMap = inputMap;
    }

    public Map<String, OutputParameter> getOutputMap() {
        return outputMap;
    }

    public void setOutputMap(Map<String, OutputParameter> outputMap) {
        this.outputMap = outputMap;
    }
    
    public Map<String, Variable> getVariablesMap() {
        return variablesMap;
    }

    public void setVariablesMap(Map<String, Variable> variablesMap) {
        this.variablesMap = variablesMap;
    }

    public AbstractComponent getParent() {
        return parent;
    }

    public void setParent(AbstractComponent parent) {
        this.parent = parent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDefinition(IDefinition definition) {
        this.definition = definition;
    }


    public String getName() {
        return getId();
    }

    /**
     * When both arguments are the same context object the output copy is skipped, but CTEException
     * is still forwarded and the debug output still printed.
     */
    public void updateContext(IContext srcCtx, IContext targetCtx) throws Exception {

        if (srcCtx != targetCtx) {
            for (OutputParameter output : getOutputMap().values()) {
                Object value = srcCtx.getValueAt(output.getName());
                targetCtx.setValueAt(output.getTarget(), value);
            }   
        }
        if (srcCtx.get("CTEException") != null) {
            targetCtx.put("CTEException", srcCtx.get("CTEException"));
        }
        if (debugLog.isDebugEnabled()) {
            printDebugOutput(srcCtx, targetCtx);
        }
    }

    /**
     * Reads each output again from the source context; a failed read is replaced by an error text,
     * so one bad expression does not stop the log.
     */
    protected void printDebugOutput(IContext srcCtx, IContext targetCtx) {
        if (debugLog.isDebugEnabled()) {
            StringBuilder buf = new StringBuilder(getType()+" output：\n");
            // 遍历output
            for (OutputParameter output : getOutputMap().values()) {
                Object value = null;
                try{
                    value = srcCtx.getValueAt(output.getName());
                }catch(Exception e){
                    value = "ognl"+output.getName()+"get errror";
                }
                if (value instanceof List ){
                    buf.append(getType()).append(" OP Output[").append(output.getTarget()).append(" = ");
                    // debug日志只输出前10个元素
                    int size = 0;
                    for (Object printObject : (List<Object>)value){
                        buf.append(printObject).append("\n");
                        if(++size>9) {
                        	break;
                        }
                    }
                    buf.append("]\n");
                }else{
                    buf.append(getType()).append(" OP Output[").append(output.getTarget()).append(" = ")
                       .append(value).append("]\n");

                }
            }
            
            if (srcCtx.get("CTEException") != null) {
                buf.append(getType()).append(" OP Output[").append("CTEException").append(" = ")
                .append(srcCtx.get("CTEException")).append("]\n");
            }

            debugLog.debug(buf.toString());
        }
    }
    
    /**
     * Combining stays on unless a definition is present and reports combineContext false. Returns
     * the context the component should run in.
     */
    public IContext combineContext(IContext context) throws Exception {
        ComponentDefinition opd = (ComponentDefinition)getDefinition();
        boolean isCombineContext = true;
        if(opd != null){
            if(!opd.isCombineContext()){
                isCombineContext = false;
            }
        }
        IContext returnContext = context;
        // Separate-context path: each input is read from the caller through its src expression and
        // written under its own name into a new context for this type. A null becomes the
        // converted default or, with no default, a new object of the parameter type. A Map merges
        // onto a Map default. An empty string with a default takes the default unconverted, and
        // anything else is copied as is.
        if ( include && isCombineContext ) {
            IContext opContext = (IContext) MsgHandleUtil.getContext(getType());
            returnContext = opContext;
            for (InputParameter input : getInputMap().values()) {
                String name = input.getName();
                Object value = context.getValueAt(input.getSrc());
                Object defaultValue = input.getDefaultValue();
                ParameterType type = input.getType();
                // 基于ognl表达式，不论空参数还是非空参数都应该设定一个初值，取自opStep输入参数所定义的默认值
                if (value == null) {
                    if (defaultValue != null) {
                        opContext.setValueAt(name, type.convertValue(defaultValue));
                    } else {
                        opContext.setValueAt(name, type.newTypeObject());
                    }
                } else {
                	// E.g. default {a=1, b=2} and value {b=3} give {a=1, b=3} before conversion.
                	if(value instanceof Map && input.getDefaultValue() != null){
        				opContext.setValueAt(name,type.convertValue(mergeMap((Map) defaultValue,(Map) value)));
        			}else {
        				if(null != defaultValue && "".equals(value)){//如果基础操作中传过来指为空，但是操作步骤中配置的默认值不为null时,使用默认值
        					opContext.setValueAt(name, defaultValue);
        				}else{
        					opContext.setValueAt(name,value);
        				}
        			}
                }
            }
        }else {
        	// In-place path: inputs are read by their own name in the caller's context, and only
        	// null values or Maps with a default are rewritten; other values, empty strings
        	// included, stay as they are.
        	for (InputParameter input : getInputMap().values()) {
	            String name = input.getName();
	            Object value = context.getValueAt(name);
	            Object defaultValue = input.getDefaultValue();
				ParameterType type = input.getType();
	            // 检查该输入参数是否为空
	            if (value == null) {//如果外部传进来的为Null
	            	// For a null value a default is converted to the parameter type. With no
	            	// default, the STRING type stays null, java.lang.String gets a new empty
	            	// object only when the newEmptyString property is "true", and every other type
	            	// gets a new object of its type.
	            	if (input.getDefaultValue() != null) {
						context.setValueAt(name, type.convertValue(defaultValue));
            		}else{
            			//默认值为null,则如果定义的是字符串则默认为null，其他类型默认为一个对应类型的空对象
		            	if(ParameterType.STRING.type.equals(input.getType().type)){
		            		context.setValueAt(name, null);//不需要转换，唯一类型 类型
		            	} else if (String.class.getName().equals(input.getType().type)) {
		            		// Stays "false" if the property lookup throws; a missing property
		            		// yields null, which also fails the "true" check.
		            		String newEmptyString = "false";
		            		try {
								newEmptyString = (String)PropertyConfigurer.getPros().get("newEmptyString");
							} catch (Exception e) {
							}
	            			if("true".equalsIgnoreCase(newEmptyString)){
	            				context.setValueAt(name, input.getType().newTypeObject());//不需要转换，唯一类型 类型
		            		}else{
		    		    		context.setValueAt(name, null);//不需要转换，唯一类型 类型
		    		    	}
		            	}else{
		            		context.setValueAt(name, input.getType().newTypeObject());
		            	}
	            	}
	            }else if(value instanceof Map && input.getDefaultValue() != null){
	            	context.setValueAt(name,type.convertValue(mergeMap((Map) defaultValue,(Map) value)));
	            }
	        }
        }
      
        // Variables go into whichever context will be returned, by name, with the same null and
        // Map-merge rules as the in-place inputs.
        for (Variable var : getVariablesMap().values()) {
            String name = var.getName();
            Object value = returnContext.getValueAt(name);
            Object defaultValue = var.getDefaultValue();
            ParameterType type = var.getType();
            // 基于ognl表达式，不论空参数还是非空参数都应该设定一个初值，取自opStep所定义的默认值
            if (value == null) {
                if (var.getDefaultValue() != null) {
                    returnContext.setValueAt(name, type.convertValue(defaultValue));
                } else {
                	if(ParameterType.STRING.type.equals(var.getType().type)){
	            		returnContext.setValueAt(name, null);//不需要转换，唯一类型 类型
	            	} else if (String.class.getName().equals(var.getType().type)) {
	            		String newEmptyString = "false";
	            		try {
							newEmptyString = (String)PropertyConfigurer.getPros().get("newEmptyString");
						} catch (Exception e) {
						}
            			if("true".equalsIgnoreCase(newEmptyString)){
            				returnContext.setValueAt(name, var.getType().newTypeObject());//不需要转换，唯一类型 类型
	            		}else{
	    		    		returnContext.setValueAt(name, null);//不需要转换，唯一类型 类型
	    		    	}
	            	}else{
	            		returnContext.setValueAt(name, var.getType().newTypeObject());
	            	}
                }
            }else if(value instanceof Map && var.getDefaultValue() != null){
            	returnContext.setValueAt(name,type.convertValue(mergeMap((Map) defaultValue,(Map) value)));
            }
        }
        
        return returnContext;
    }

    /**
     * Builds a new map from the default's entries and then the value's, so a key present in both
     * keeps the value's entry; neither argument is changed. If the default's class cannot be
     * instantiated, a LinkedHashMap is used.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map mergeMap(Map defaultValue,Map value){
    	// The copy keeps the default's class where it can be created, e.g. a configured Map type.
    	Map merged;
    	try {
    		merged = defaultValue.getClass().newInstance();
    	} catch (Exception e) {
    		merged = new LinkedHashMap();
    	}
    	merged.putAll(defaultValue);
    	merged.putAll(value);
    	return merged;
    }
}
