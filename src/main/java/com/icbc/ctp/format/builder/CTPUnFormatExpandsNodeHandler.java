package com.icbc.ctp.format.builder;

import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.util.FormatConstat;
import com.icbc.ctp.format.util.FormatDef;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.format.util.NodeHelper;
import com.icbc.ctp.format.util.TagStack;
import com.icbc.ctp.format.util.XPathHelper;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 报文扩展处理的接口实现
 * 
 */
public class CTPUnFormatExpandsNodeHandler implements UnFormatExpandsNodeHandler {

    /**
     * 开始扩展节点
     * @param orial 报文定义
     * @param data 报文数据
     * @param stack 路径
     */
    public Node expands(IFormatDef orial, Document data, TagStack stack) throws FormatException {
        // Returns the same definition root that was walked, not a copy.
        Node root = ((FormatDef) orial).getNode();
        doExpands(root, data, stack, ((FormatDef) orial).getIgnore());
        return root;
    }

    /**
     * 具体扩展节点操作
     * 
     * @param node 节点
     * @param data 报文数据
     * @param stack 路径
     * @param ignore 忽略的节点名
     */
    private void doExpands(Node node, Document data, TagStack stack, String ignore) throws FormatException {

        String key = node.getNodeName();

        if (null == ignore) {
            ignore = "";
        }

        // Text, CDATA, comment and PI nodes push nothing, which keeps the stack balanced for their parent.
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE
                || node.getNodeType() == Node.COMMENT_NODE || node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            return;
        }

        // The ignored element is left out of the message, so it is left out of the path too. Each
        // entry names the element's place among its like-named siblings, as list items are copies.
        if (!ignore.equals(key)) {
            int position = 1;
            for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && key.equals(n.getNodeName())) {
                    position++;
                }
            }
            stack.push(key + "[" + position + "]");
        }

        NamedNodeMap attrs = node.getAttributes();

        String temp = null;
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            String nodeName = attr.getNodeName();

            if (nodeName.equalsIgnoreCase(FormatConstat._LIST)) {
                // The first character of this element's entry is dropped and the entry is pushed
                // back with MARK_LIST. The ignored element was never pushed, so the parent entry
                // is marked instead.
                temp = stack.pop();
                temp = temp.substring(1);

                if (!ignore.equalsIgnoreCase(temp)) {
                    stack.push(temp + FormatConstat.MARK_LIST);
                } else {
                    temp = stack.pop();
                    temp = temp.substring(1);
                    stack.push(temp + FormatConstat.MARK_LIST);
                }

                int size;
                try {
                    // Counts the items of this instance of the list only.
                    size = Integer.parseInt(XPathHelper
                            .evaluate("count(" + stack.toString().replaceAll(FormatConstat.MARK_LIST, "") + "/" + NodeHelper.getFirstElementChildNodeName(node) + ")",
                                    data));
                } catch (NumberFormatException e) {
                    throw new FormatException(EngineExceptionCode.FORMAT_00001, "Number transfer fail", e);
                }

                NodeHelper.expandNode(node, size);

            }

        }

        Node tempNode = node.getFirstChild();

        while (tempNode != null) {
            doExpands(tempNode, data, stack, ignore);
            tempNode = tempNode.getNextSibling();
        }

        // Only a pushed name is popped; a list attribute replaced it by its marked entry.
        if (!ignore.equals(key)) {
            if (stack.size() > 0) {
                stack.pop();
            }
        }
    }
}
