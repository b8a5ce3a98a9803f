/*
 * Keeps an error element as read: condition, next and errorCode are stored as plain strings
 * without trimming or checks, and toString writes them back in that same order.
 */
package com.icbc.ctp.core.model;

import com.icbc.ctp.util.DefinitionUtil;

/**
 * Error jump of a step: {@code <error condition next errorCode/>}.
 */
public class ErrorDefinition implements IDefinition
{

    private String condition;

    private String next;

    private String errorCode;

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

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * The leading CRLF puts each error element on its own line when several definitions are
     * printed one after another.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n<error").append(DefinitionUtil.printProperty("condition", condition))
                .append(DefinitionUtil.printProperty("next", next))
                .append(DefinitionUtil.printProperty("errorCode", errorCode)).append("/>");
        return sb.toString();
    }

}
