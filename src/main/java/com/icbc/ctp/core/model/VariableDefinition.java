/*
 * Keeps a variable element as read: name, description, type name and default value stay raw
 * strings and the array flag a boolean. Nothing here checks that defaultValue fits type; that is
 * left to the code using the definition.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * Variable of an operation or page flow: {@code <variable name desc type isArray defaultValue/>}.
 */
public class VariableDefinition implements IDefinition
{

    private String name;

    private String desc;

    private String type;

    private boolean array;

    /**
     * Kept as text even for non-string types, and null when not set.
     */
    private String defaultValue;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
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

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    /**
     * Attribute order is name, desc, type, isArray, defaultValue after a leading CRLF; the array
     * flag is passed as a boolean, not a string.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<variable").append(DefinitionUtil.printProperty("name", name))
                .append(DefinitionUtil.printProperty("desc", desc))
                .append(DefinitionUtil.printProperty("type", type))
                .append(DefinitionUtil.printProperty("isArray", array))
                .append(DefinitionUtil.printProperty("defaultValue", defaultValue)).append("/>");
        return sb.toString();
    }

}
