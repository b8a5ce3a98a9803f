/*
 * Step that calls a basic component. It inherits the id, type, inputs, outputs, variables, states
 * and errors from ExecutableDefinition and adds references, attributes, a display name and an int
 * step type. toString prints references, inputs, outputs, states and errors in that order, each
 * inside its own wrapper tag with children indented two tabs, and skips any empty list.
 * Attributes, variables, the display name and the step type are not printed, and only id and type
 * appear as tag attributes.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

import java.util.ArrayList;

/**
 * 调用基本组件定义模型
 * 
 */
public class OpStepDefinition extends ExecutableDefinition implements IOpStepDefinition
{

    /**
     * Nothing here assigns this, so it holds 0, which equals OP_STEP_TYPE, until setStepType is
     * called.
     */
    private int stepType;

    /**
     * References and attributes are the lists this class adds. Inputs, outputs, states and errors
     * come from ExecutableDefinition.
     */
    private ArrayList<ReferenceDefinition> references = new ArrayList<ReferenceDefinition>();

    /**
     * There is no setter for attributes, so the list changes only through addAttribute or through
     * the live list that getAttributes returns.
     */
    private ArrayList<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();

    private String displayName = null;

    /**
     * The spelling matches IOpStepDefinition's addRefernce, which this method implements.
     */
    public void addRefernce(ReferenceDefinition referDef)
    {
        this.references.add(referDef);
    }

    public void addAttribute(AttributeDefinition attrDef)
    {
        this.attributes.add(attrDef);
    }

    /**
     * Worked case: a step with one reference whose text is "\r\n<ref/>" renders as "\r\n<opstep"
     * plus the id and type attributes, ">\r\n", "\r\n\t<references>\r\n", "\r\n\t\t<ref/>",
     * "\r\n", "\r\n\t</references>\r\n" and finally "\r\n</opstep>".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // The id and type are private in ComponentDefinition, so they are read through the
        // getters.
        sb.append("\r\n<opstep").append(DefinitionUtil.printProperty("id", getId()))
                .append(DefinitionUtil.printProperty("type", getType()))
                .append(">\r\n");

        // i marks each child's position so only the last one gets an extra break; it is reset
        // before every block.
        int i = 0;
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
        // The inherited lists are read through the getters, so whatever list a setter installed is
        // the one that gets printed.
        if (this.getInputs().size() > 0)
        {
            sb.append("\r\n\t<inputs>\r\n");
            for (InputDefinition input : this.getInputs())
            {
                String inputStr = input.toString();
                // Adding two tabs after every CRLF nests each child two levels under its wrapper
                // tag.
                inputStr = inputStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(inputStr);
                // getInputs() is called again on every pass, so the size compared is always that
                // of the current list.
                if (i == this.getInputs().size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</inputs>\r\n");
        }

        i = 0;
        if (this.getOutputs().size() > 0)
        {
            sb.append("\r\n\t<outputs>\r\n");
            for (OutputDefinition output : this.getOutputs())
            {
                String outputStr = output.toString();
                outputStr = outputStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(outputStr);
                if (i == this.getOutputs().size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</outputs>\r\n");
        }

        i = 0;
        // States and errors come from ExecutableDefinition and are printed after outputs.
        if (this.getStates().size() > 0)
        {
            sb.append("\r\n\t<states>\r\n");
            for (StateDefinition state : this.getStates())
            {
                String stateStr = state.toString();
                stateStr = stateStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(stateStr);
                if (i == this.getStates().size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</states>\r\n");
        }

        i = 0;
        if (this.getErrors().size() > 0)
        {
            sb.append("\r\n\t<errors>\r\n");
            for (ErrorDefinition error : this.getErrors())
            {
                String errorStr = error.toString();
                errorStr = errorStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(errorStr);
                if (i == this.getErrors().size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</errors>\r\n");
        }

        // Attributes are never written, even when the list is not empty.
        sb.append("\r\n</opstep>");
        return sb.toString();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ReferenceDefinition> getReferences()
    {

        return references;

    }

    public void setReferences(ArrayList<ReferenceDefinition> references)
    {

        this.references = references;

    }

    /**
     * Returns the live list; this is the only way besides addAttribute to change attributes.
     */
    public ArrayList<AttributeDefinition> getAttributes()
    {
        return attributes;
    }

    public int getStepType()
    {
        return stepType;
    }

    /**
     * Any int is accepted; no check is made against the IExecutableDefinition codes.
     */
    public void setStepType(int stepType)
    {
        this.stepType = stepType;
    }

    /**
     * Stored and returned only; toString leaves it out.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
