/*
 * Keeps one attribute element of a component definition as three raw strings and prints it back as
 * markup. The value stays text here, so any conversion by its type is left to the code that
 * applies it.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * Bean property set on the built component: {@code <attribute name type value/>}.
 */
public class AttributeDefinition implements IDefinition
{

    private String name;

    private String type;

    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Emits the element on its own line, led by CRLF, with attributes in name, type, value order,
     * each formatted by DefinitionUtil.printProperty.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<attribute").append(DefinitionUtil.printProperty("name", name))
                .append(DefinitionUtil.printProperty("type", type))
                .append(DefinitionUtil.printProperty("value", value)).append("/>");
        return sb.toString();
    }

}
