/*
 * Renders a format definition's XML template into the output buffer by walking its DOM tree
 * depth-first, from expands through the recursive doExpands. Text, CDATA and attribute values that
 * hold expressions are looked up in the context. A list attribute expands its template node
 * through NodeHelper before that node's children are visited. Text and attribute values are
 * escaped by convetSpecialChars, which uses the ordered converts map. The element named by the
 * definition's ignore value is not written itself, but its children still are.
 */
package com.icbc.ctp.format.builder;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.util.FormatConstat;
import com.icbc.ctp.format.util.FormatDef;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.format.util.NodeHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 报文扩展处理的接口实现
 * 
 */
public class CTPFormatExpandsNodeHandler implements FormatExpandsNodeHandler {
    /**
     * Insertion order matters: '&' must be replaced first, or the '&' inside "&lt;", "&gt;" and
     * the other entities would be escaped again.
     */
    private final Map<Character, String> converts = new LinkedHashMap<Character, String>();

    public CTPFormatExpandsNodeHandler() {
        converts.put(Character.valueOf('&'), "&amp;");
        converts.put(Character.valueOf('<'), "&lt;");
        converts.put(Character.valueOf('>'), "&gt;");
        converts.put(Character.valueOf('"'), "&quot;");
        converts.put(Character.valueOf('\''), "&apos;");
    }

    /**
     * 开始扩展节点
     * @param orial 报文定义
     * @param context 上下文
     * @param sb 格式化结果StringBuffer
     */
    @Override
    public void expands(IFormatDef orial, IContext context, StringBuffer sb) throws FormatException {
        // Expects a FormatDef, since the template root and the ignore name both come from it;
        // output is only appended to sb, never cleared.
        Node root = ((FormatDef) orial).getNode();
        doExpands(root, context, sb, ((FormatDef) orial).getIgnore());
    }

    /**
     * 具体扩展节点操作
     * 
     * @param node 节点
     * @param context 上下文
     * @param sb 格式化结果StringBuffer
     * @param ignore 忽略的节点名
     */
    private void doExpands(Node node, IContext context, StringBuffer sb, String ignore) throws FormatException {
        boolean isIgnore = false;
        try {
            if (ignore == null) {
                ignore = "";
            }

            // Only an exact, case-sensitive match with the node name hides the tag; a null ignore
            // becomes empty so it never matches an element name.
            if (ignore.equals(node.getNodeName())) {
                isIgnore = true;
            }
        } catch (Exception e) {
        }

        if (node.getNodeType() == Node.TEXT_NODE) {
            String text = node.getNodeValue();

            // Empty text produces no output. An expression must fill the whole trimmed text; a
            // null value writes nothing, and a failed lookup drops the text node entirely.
            if (!text.equals("")) {
                if (text.trim().startsWith(FormatConstat.EXPRESSION_START_PREFIX)
                        && text.trim().endsWith(FormatConstat.EXPRESSION_END_PREFIX)) {

                    text = NodeHelper.getOgnlExpression(text.trim(), Boolean.TRUE);
                    try {
                        text = context.getValueAt(text) != null ? context.getValueAt(text).toString() : "";
                    } catch (Exception e) {
                        return;
                    }

                }
                // Context values are escaped as well, so "a<b&c" is written as "a&lt;b&amp;c".
                text = convetSpecialChars(text);
                sb.append(text);
            }
            return;
        }

        if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
            String text = node.getNodeValue();

            // Only the first placeholder is resolved, taken from the first "${" to the first "}":
            // for "${a}-${b}" with a = "1" the result is "1-${b}". If "}" comes before "${",
            // nothing is replaced.
            int indexStart = text.indexOf("${");
            int indexEnd = text.indexOf("}");

            if (indexStart != -1 && indexEnd != -1 && indexStart < indexEnd) {

                String exp = text.substring(indexStart, indexEnd + 1);

                String value = null;
                try {
                    // The value must be a String; a failed lookup or a value of another type
                    // leaves the text unchanged. CDATA content is written unescaped.
                    value = (String) context.getValueAt(NodeHelper.getOgnlExpression(exp, Boolean.TRUE));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (value != null) {
                    text = text.replace(exp, value);
                }

            }
            sb.append("<![CDATA[").append(text).append("]]>");
            return;
        }

        // Comments and processing instructions are dropped from the output.
        if (node.getNodeType() == Node.COMMENT_NODE || node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            return;
        }

        if (!isIgnore) {
            sb.append("<").append(node.getNodeName());
        }

        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);

            String nodeName = attr.getNodeName();
            // The list attribute is never written to the output. Its context list size drives
            // NodeHelper.expandNode before the children are walked. A null list leaves the node
            // as it is.
            if (nodeName.equalsIgnoreCase(FormatConstat._LIST)) {
                String value = attr.getNodeValue();
                // Unlike text, the list value is matched untrimmed. A failed lookup skips only
                // this attribute and leaves the node unexpanded.
                if (value.startsWith(FormatConstat.EXPRESSION_START_PREFIX) && value.endsWith(FormatConstat.EXPRESSION_END_PREFIX)) {
                    value = NodeHelper.getOgnlExpression(value, Boolean.TRUE);
                    List expands = null;
                    try {
                        expands = (List) context.getValueAt(value);
                    } catch (Exception e) {
                        continue;
                    }
                    if (expands != null) {
                        NodeHelper.expandNode(node, expands.size());
                    }
                }
            } else if (!(nodeName.equalsIgnoreCase(FormatConstat._MAP) || FormatConstat.CLASS_ATTR.equalsIgnoreCase(nodeName))) {
                // Map and class attributes are dropped. The other attributes of an ignored element
                // are still evaluated but not written.
                if (!isIgnore) {
                    sb.append(" ").append(nodeName).append("=\"");
                }
                String value = attr.getNodeValue();
                if (value.startsWith(FormatConstat.EXPRESSION_START_PREFIX) && value.endsWith(FormatConstat.EXPRESSION_END_PREFIX)) {
                    value = NodeHelper.getOgnlExpression(value, Boolean.TRUE);
                    try {
                        // A null value throws here and, like any failed lookup, becomes an empty
                        // attribute value.
                        value = context.getValueAt(value).toString();
                    } catch (Exception e) {
                        value = "";
                    }
                }
                value = convetSpecialChars(value);
                if (!isIgnore) {
                    sb.append(value).append("\"");
                }
            }
        }

        if (!isIgnore) {
            sb.append(">");
        }

        // Children are walked after the attribute loop, so any change expandNode made to this node
        // is rendered too.
        Node tempNode = node.getFirstChild();

        while (tempNode != null) {
            doExpands(tempNode, context, sb, ignore);
            tempNode = tempNode.getNextSibling();
        }

        if (!isIgnore) {
            sb.append("</").append(node.getNodeName()).append(">");
        }

    }

    /**
     * 特殊字符转换
     */
    private String convetSpecialChars(String text) {
        // Each replaceAll here acts literally, because none of the five characters is a regex
        // metacharacter and no replacement holds '$' or '\'.
        String tmp = text + "";
        for (Map.Entry<Character, String> en : converts.entrySet()) {
            if (text.contains(String.valueOf(en.getKey()))) {
                tmp = tmp.replaceAll(String.valueOf(en.getKey()), en.getValue());
            }
        }
        return tmp;
    }
}
