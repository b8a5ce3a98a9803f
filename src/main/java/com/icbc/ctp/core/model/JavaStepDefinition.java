/*
 * Describes a step that calls Java code. It holds an id, a type, a method name, a display name, a
 * description, an invoke type, seven ordered lists and an optional cancel operation. Unlike
 * OpStepDefinition, it keeps its own copy of every list instead of inheriting them, and its step
 * type starts as JAVA_STEP_TYPE. toString renders attributes, references, inputs, outputs, states
 * and errors in that order, then the cancel operation if one is set. Only id and type appear as
 * tag attributes; variables, the method name, display name, description and invoke type are never
 * printed.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

import java.util.ArrayList;

/**
 * 调用Java步骤定义模型
 * 
 */
public class JavaStepDefinition implements IOpStepDefinition
{

    private String id = null;

    private String type = null; // ui xsd名称

    /**
     * The constructor sets this to JAVA_STEP_TYPE, but setStepType accepts any int, so a caller
     * can give this object another step code.
     */
    private int stepType;

    /**
     * This field and the three below are public and also have accessors, so code can read or write
     * them without going through the setters.
     */
    public String methodName;

    public String displayName;

    public String desc;

    public String invokeType;

    /**
     * Null unless set; toString prints the cancel operation only when it is non-null.
     */
    private CancelOperationDefinition cancelOperationDef; // 撤销操作定义

    private ArrayList<InputDefinition> inputs = null;// 输入定义集合

    private ArrayList<OutputDefinition> outputs = null;// 输出定义集合

    private ArrayList<StateDefinition> states = null;// 状态定义集合

    private ArrayList<ErrorDefinition> errors = null;// 异常定义集合

    private ArrayList<ReferenceDefinition> references = null;// 引用定义集合

    private ArrayList<AttributeDefinition> attributes = null;// 属性定义集合

    private ArrayList<VariableDefinition> variables = null;

    /**
     * Every list starts empty and non-null, so toString and the add methods work on a new object.
     * A setter given null leaves that list null, and both then throw NullPointerException.
     */
    public JavaStepDefinition()
    {
        inputs = new ArrayList<InputDefinition>();
        outputs = new ArrayList<OutputDefinition>();
        states = new ArrayList<StateDefinition>();
        errors = new ArrayList<ErrorDefinition>();
        references = new ArrayList<ReferenceDefinition>();
        attributes = new ArrayList<AttributeDefinition>();
        variables = new ArrayList<VariableDefinition>();
        // The step kind is fixed at 2 (JAVA_STEP_TYPE) here, whatever the id or type.
        stepType = IExecutableDefinition.JAVA_STEP_TYPE;
    }

    public void addState(StateDefinition stateDef)
    {
        states.add(stateDef);
    }

    public void addInput(InputDefinition inputDef)
    {
        inputs.add(inputDef);
    }

    public void addOutput(OutputDefinition outputDef)
    {
        outputs.add(outputDef);
    }

    public void addAttribute(AttributeDefinition attrDef)
    {
        attributes.add(attrDef);
    }

    /**
     * Despite the parameter name, this adds to the variables list, which toString never prints.
     */
    public void addVariable(VariableDefinition attrDef)
    {
        variables.add(attrDef);
    }

    /**
     * The spelling must match IOpStepDefinition's addRefernce; a renamed method would no longer
     * satisfy the interface.
     */
    public void addRefernce(ReferenceDefinition referDef)
    {
        references.add(referDef);
    }

    public void addError(ErrorDefinition errorDef)
    {
        errors.add(errorDef);
    }

    /**
     * Returns the live list, so changes a caller makes to it show up in toString.
     */
    public ArrayList<StateDefinition> getStates()
    {
        return states;
    }

    public void setStates(ArrayList<StateDefinition> states)
    {
        this.states = states;
    }

    public ArrayList<InputDefinition> getInputs()
    {
        return inputs;
    }

    public void setInputs(ArrayList<InputDefinition> inputs)
    {
        this.inputs = inputs;
    }

    public ArrayList<OutputDefinition> getOutputs()
    {
        return outputs;
    }

    public void setOutputs(ArrayList<OutputDefinition> outputs)
    {
        this.outputs = outputs;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Worked case: with id set and one input whose text is "\r\n<input/>", the result is
     * "\r\n<javastep" plus the attributes, ">\r\n", "\r\n\t<inputs>\r\n", "\r\n\t\t<input/>",
     * "\r\n", "\r\n\t</inputs>\r\n" and finally "\r\n</javastep>".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<javastep")
                .append(DefinitionUtil.printProperty("id", id))
                .append(DefinitionUtil.printProperty("type", type))
                .append(">\r\n");

        // i tracks each element's position so the last one can be found; it is reset to 0 before
        // every block.
        int i = 0;
        // The block order is fixed as attributes, references, inputs, outputs, states, errors, and
        // an empty list produces no block at all.
        if (attributes.size() > 0)
        {
            sb.append("\r\n\t<attributes>\r\n");
            for (AttributeDefinition attr : attributes)
            {
                String attrStr = attr.toString();
                // The pattern and replacement hold real CR and LF characters with no regex
                // metacharacters or '$', so each line break in the child is replaced literally
                // with the break plus two tabs.
                attrStr = attrStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(attrStr);
                // Only the last child gets a trailing break before the closing wrapper tag.
                if (i == attributes.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</attributes>\r\n");
        }

        i = 0;
        if (references.size() > 0)
        {
            sb.append("\r\n\t<references>\r\n");
            for (ReferenceDefinition refer : references)
            {
                String referStr = refer.toString();
                referStr = referStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(referStr);
                if (i == references.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</references>\r\n");
        }

        i = 0;
        if (inputs.size() > 0)
        {
            sb.append("\r\n\t<inputs>\r\n");
            for (InputDefinition input : inputs)
            {
                String inputStr = input.toString();
                inputStr = inputStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(inputStr);
                if (i == inputs.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</inputs>\r\n");
        }

        i = 0;
        if (outputs.size() > 0)
        {
            sb.append("\r\n\t<outputs>\r\n");
            for (OutputDefinition output : outputs)
            {
                String outputStr = output.toString();
                outputStr = outputStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(outputStr);
                if (i == outputs.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</outputs>\r\n");
        }

        i = 0;
        if (states.size() > 0)
        {
            sb.append("\r\n\t<states>\r\n");
            for (StateDefinition state : states)
            {
                String stateStr = state.toString();
                stateStr = stateStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(stateStr);
                if (i == states.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</states>\r\n");
        }

        i = 0;
        if (errors.size() > 0)
        {
            sb.append("\r\n\t<errors>\r\n");
            for (ErrorDefinition error : errors)
            {
                String errorStr = error.toString();
                errorStr = errorStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(errorStr);
                if (i == errors.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</errors>\r\n");
        }

        // The cancel operation has no wrapper tag, but it is indented the same way; its text
        // starts with "\r\n<cancelOperation", so it becomes "\r\n\t\t<cancelOperation".
        if (getCancelOperationDef() != null)
        {
            String cancelOpStr = getCancelOperationDef().toString();
            cancelOpStr = cancelOpStr.replaceAll("\r\n", "\r\n\t\t");

            sb.append(cancelOpStr);
            // This break separates the cancel operation from the closing javastep tag.
            sb.append("\r\n");

        }

        sb.append("\r\n</javastep>");
        return sb.toString();
    }

    /**
     * Returns the live list; addRefernce appends to the same object.
     */
    public ArrayList<ReferenceDefinition> getReferences()
    {
        return references;
    }

    /**
     * Replaces the list, and later addRefernce calls go to the new one.
     */
    public void setReferences(ArrayList<ReferenceDefinition> references)
    {
        this.references = references;
    }

    public ArrayList<AttributeDefinition> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(ArrayList<AttributeDefinition> attributes)
    {
        this.attributes = attributes;
    }

    public ArrayList<ErrorDefinition> getErrors()
    {
        return errors;
    }

    public void setErrors(ArrayList<ErrorDefinition> errors)
    {
        this.errors = errors;
    }

    /**
     * Variables can be read and changed here, but toString leaves them out.
     */
    public ArrayList<VariableDefinition> getVariables()
    {
        return variables;
    }

    public void setVariables(ArrayList<VariableDefinition> variables)
    {
        this.variables = variables;
    }

    /**
     * Returns null when no cancel operation has been set.
     */
    public CancelOperationDefinition getCancelOperationDef()
    {
        return cancelOperationDef;
    }

    public void setCancelOperationDef(CancelOperationDefinition cancelOperationDef)
    {
        this.cancelOperationDef = cancelOperationDef;
    }

    /**
     * Returns 2 unless setStepType has changed it.
     */
    public int getStepType()
    {
        return stepType;
    }

    public void setStepType(int stepType)
    {
        this.stepType = stepType;
    }

    /**
     * Returns the public field methodName, which can also be written directly.
     */
    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    /**
     * Only stored and returned here.
     */
    public String getInvokeType()
    {
        return invokeType;
    }

    public void setInvokeType(String invokeType)
    {
        this.invokeType = invokeType;
    }

}
