package com.icbc.ctp.format.util;

/**
 * Simple format definition: expressions joined by "|", written as one line with the separator
 * between the values.
 */
public class SimpleFormatDef implements IFormatDef
{
    private String id;

    private String separator;

    private String exp;

    private String ignore;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSeparator()
    {
        return separator;
    }

    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

    public String getExp()
    {
        return exp;
    }

    public void setExp(String exp)
    {
        this.exp = exp;
    }

    public String getIgnore()
    {
        return ignore;
    }
}
