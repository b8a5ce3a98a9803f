/*
 * Keeps a reference element as read, pairing a property name with the id of the IoC module to
 * inject there, and prints it back as markup.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * IoC module injected into a step property: {@code <reference name moduleId/>}.
 */
public class ReferenceDefinition implements IDefinition
{

    private String name;

    private String moduleId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }

    /**
     * Prints name before moduleId, each through DefinitionUtil.printProperty, after a leading
     * CRLF.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<reference").append(DefinitionUtil.printProperty("name", name))
                .append(DefinitionUtil.printProperty("moduleId", moduleId)).append("/>");
        return sb.toString();
    }

}
