/*
 * Keeps an output element as read: name, target path and type name as strings, and the array flag
 * as a boolean, then prints them back as markup.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * Output parameter of an operation or step: {@code <output name target type isArray/>}.
 */
public class OutputDefinition implements IDefinition
{

    private String name;

    private String target;

    private String type;

    /**
     * False until setArray(true) is called, so a definition built without it describes a single
     * value.
     */
    private boolean array;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isArray()
    {
        return array;
    }

    public void setArray(boolean array)
    {
        this.array = array;
    }

    /**
     * The boolean is printed under the attribute name isArray, not array, to match the element
     * syntax; the leading CRLF puts each output element on its own line.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<output").append(DefinitionUtil.printProperty("name", name))
                .append(DefinitionUtil.printProperty("target", target))
                .append(DefinitionUtil.printProperty("type", type))
                .append(DefinitionUtil.printProperty("isArray", array)).append("/>");
        return sb.toString();
    }

}
