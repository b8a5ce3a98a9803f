package com.icbc.ctp.format.builder;

import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.format.util.TagStack;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Sizes list nodes in a format definition from parsed message data. The stack holds the current
 * element path.
 */
public interface UnFormatExpandsNodeHandler {
    /**
     * 开始扩展xml节点
     * @param orial 报文定义
     * @param data 报文数据
     * @param stack 所有路径
     */
    public Node expands(IFormatDef orial, Document data, TagStack stack) throws FormatException;
}
