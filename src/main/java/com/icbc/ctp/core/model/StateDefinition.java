package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * Jump of a step or view: {@code <state condition next/>}. A blank condition marks the default jump.
 */
public class StateDefinition implements IDefinition
{

    private String condition;

    private String next;

    public String getCondition()
    {
        return condition;
    }

    public void setCondition(String condition)
    {
        this.condition = condition;
    }

    public String getNext()
    {
        return next;
    }

    public void setNext(String next)
    {
        this.next = next;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<state").append(DefinitionUtil.printProperty("condition", condition))
                .append(DefinitionUtil.printProperty("next", next)).append("/>");
        return sb.toString();
    }

}
