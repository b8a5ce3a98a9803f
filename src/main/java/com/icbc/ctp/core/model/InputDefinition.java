package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * Input parameter of an operation or step: {@code <input name src type mustInput defaultValue isArray>text</input>}.
 * The element text is kept as content (a transformer step reads its script from it).
 */
public class InputDefinition implements IDefinition
{

    private String name;

    private String src;

    private String type;

    private String mustInput;

    private String defaultValue;

    private boolean array;

    private String content;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSrc()
    {
        return src;
    }

    public void setSrc(String src)
    {
        this.src = src;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getMustInput()
    {
        return mustInput;
    }

    public void setMustInput(String mustInput)
    {
        this.mustInput = mustInput;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public boolean isArray()
    {
        return array;
    }

    public void setArray(boolean array)
    {
        this.array = array;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * An input with text content is written with a closing tag, otherwise as an empty element.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<input").append(DefinitionUtil.printProperty("name", name))
                .append(DefinitionUtil.printProperty("src", src))
                .append(DefinitionUtil.printProperty("type", type))
                .append(DefinitionUtil.printProperty("mustInput", mustInput))
                .append(DefinitionUtil.printProperty("defaultValue", defaultValue))
                .append(DefinitionUtil.printProperty("isArray", array));
        if (content != null && content.length() > 0)
        {
            sb.append(">").append(content).append("</input>");
        }
        else
        {
            sb.append("/>");
        }
        return sb.toString();
    }

}
