package com.icbc.cte.base;

import org.w3c.dom.Node;

/**
 * Externalizable Object interface
 *
 */

public interface Externalizable { 

    /**
     * 在当前Externalizable实体类里面添加外部实体类（如 Action, Operation,Service等）.
     * <p>
     * 
     * @param element
     *            外部实体类（如 Action, Operation,Service等）
     */
    public void addElement(Externalizable element) throws CTEException;

    /**
     * get the name of the Externalizable object
     *
     * @return name String
     */
    public String getName();

    /**
     * initialize object from xml doc
     *
     * @param node
     * @return Object
     */
    public Object initializeFrom(Node node) throws Exception;

}
