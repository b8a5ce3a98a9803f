package com.icbc.ctp.format.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the element names on the current path. Each entry is kept as "/" + tag, so the
 * entries joined from the bottom up form an absolute XPath, e.g. "/root/list#/item".
 */
public class TagStack
{
    private final List<String> entries = new ArrayList<String>();

    public void push(String tag)
    {
        entries.add("/" + tag);
    }

    /**
     * Removes and returns the top entry, with its leading "/".
     */
    public String pop()
    {
        return entries.remove(entries.size() - 1);
    }

    public int size()
    {
        return entries.size();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (String entry : entries)
        {
            sb.append(entry);
        }
        return sb.toString();
    }
}
