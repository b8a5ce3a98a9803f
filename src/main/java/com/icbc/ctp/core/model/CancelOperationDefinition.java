/*
 * Holds a cancel operation's name, type and method, ordered input and output definitions, and a
 * string map of extra properties, and renders them as indented XML-like text. The constructor
 * creates empty lists and an empty map, so the add methods work on a new object. The setters store
 * whatever they are given. toString writes only operationName as a tag attribute and prints the
 * inputs and outputs blocks; type, method and extProperty do not appear in that text.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CancelOperationDefinition implements IDefinition
{

    private String operationName;

    private String operationType;

    private String operationMethod;

    private ArrayList<InputDefinition> inputs = null;

    private ArrayList<OutputDefinition> outputs = null;

    private Map<String, String> extProperty;

    /**
     * The lists start empty and non-null, so toString can call size() on them without null checks.
     */
    public CancelOperationDefinition()
    {
        inputs = new ArrayList<InputDefinition>();
        outputs = new ArrayList<OutputDefinition>();
        extProperty = new HashMap<String, String>();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // The opening tag carries only operationName, formatted by DefinitionUtil.printProperty.
        sb.append("\r\n<cancelOperation").append(DefinitionUtil.printProperty("operationName", operationName)).append(">\r\n");

        int i = 0;
        // A block is left out entirely when its list is empty, so a definition with no inputs or
        // outputs prints only the opening and closing tags.
        if(inputs.size() > 0)
        {
            sb.append("\r\n\t<inputs>\r\n");
            for(InputDefinition input: inputs)
            {
                String inputStr = input.toString();
                // Every CRLF in the child's text gets two tabs after it, which nests that text two
                // levels in; a child rendered as "\r\n<input/>" becomes "\r\n\t\t<input/>".
                inputStr = inputStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(inputStr);
                // An extra line break goes only after the last child, just before the closing
                // wrapper tag.
                if(i == inputs.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</inputs>\r\n");
        }

        // The counter is reset so the last-element check works again for outputs.
        i = 0;
        if(outputs.size() > 0)
        {
            sb.append("\r\n\t<outputs>\r\n");
            for(OutputDefinition output: outputs)
            {
                String outputStr = output.toString();
                outputStr = outputStr.replaceAll("\r\n", "\r\n\t\t");

                sb.append(outputStr);
                if(i == outputs.size() - 1)
                    sb.append("\r\n");

                i++;
            }
            sb.append("\r\n\t</outputs>\r\n");
        }

        sb.append("\r\n</cancelOperation>");
        return sb.toString();

    }

    public String getOperationName()
    {
        return operationName;
    }

    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }

    public String getOperationType()
    {
        return operationType;
    }

    public void setOperationType(String operationType)
    {
        this.operationType = operationType;
    }

    public String getOperationMethod()
    {
        return operationMethod;
    }

    public void setOperationMethod(String operationMethod)
    {
        this.operationMethod = operationMethod;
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

    public Map<String, String> getExtProperty()
    {
        return extProperty;
    }

    public void setExtProperty(Map<String, String> extProperty)
    {
        this.extProperty = extProperty;
    }

    /**
     * Appends to whatever list is current, including one passed to setInputs.
     */
    public void addInput(InputDefinition inputDef)
    {
        inputs.add(inputDef);
    }

    public void addOutput(OutputDefinition outputDef)
    {
        outputs.add(outputDef);
    }

}
