package com.icbc.ctp.format.util;

import org.w3c.dom.Node;

/**
 * Template format definition: the first element child of a fmtdef element, plus the name of a tag
 * that is left out of the output and the XPath.
 */
public class FormatDef implements IFormatDef
{
    private String id;

    private String ignore;

    private Node node;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getIgnore()
    {
        return ignore;
    }

    public void setIgnore(String ignore)
    {
        this.ignore = ignore;
    }

    /**
     * Returns a deep copy of the template, because the handlers expand list nodes in place.
     */
    public Node getNode()
    {
        return node == null ? null : node.cloneNode(true);
    }

    public void setNode(Node node)
    {
        this.node = node;
    }
}
