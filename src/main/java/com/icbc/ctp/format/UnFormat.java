/*
 * Fills a context from an XML string by walking a definition's template tree alongside the parsed
 * data. unFormat looks up the definition, parses the string with external entities disabled, and
 * has CTPUnFormatExpandsNodeHandler expand the definition into a template root. createObject then
 * recurses over that template. A TagStack of element names forms the XPath of the current data
 * position. Template attribute values and text name where each value goes in the context: list and
 * map attributes create containers, and other attributes copy the same-named data attribute.
 */
package com.icbc.ctp.format;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.format.builder.CTPUnFormatExpandsNodeHandler;
import com.icbc.ctp.format.builder.UnFormatExpandsNodeHandler;
import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.exception.UnFormatException;
import com.icbc.ctp.format.util.FormatConstat;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.format.util.NodeHelper;
import com.icbc.ctp.format.util.TagStack;
import com.icbc.ctp.format.util.XPathHelper;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UnFormat implements IUnFormat {
    private static UnFormat unFormat = new UnFormat();

    /**
     * Bound to the manager singleton that exists when this class initializes, like Format.
     */
    private FmtDefManager defManager = FmtDefManager.getSinglton();

    @SuppressWarnings("unchecked")
    public static UnFormat getSinglton() {
        return unFormat;
    }

    private UnFormat() {
    }

    public FmtDefManager getDefManager() {
        return defManager;
    }

    @SuppressWarnings("unchecked")
    public void setDefManager(FmtDefManager defManager) {
        this.defManager = defManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IContext unFormat(String xml, String defId, IContext context)
            throws FormatException {

        IFormatDef def = defManager.getDefs().get(defId);

        Document data = xmlToDoc(xml);
        UnFormatExpandsNodeHandler fdb = new CTPUnFormatExpandsNodeHandler();
        TagStack stack4Expands = new TagStack();
        Node schemaRoot = fdb.expands(def, data,stack4Expands);
    
        // A separate stack from expansion, so object creation starts from an empty XPath.
        TagStack stack4Create = new TagStack();
       // The definition's ignore value names a tag that stays in the template but is left out of
       // the XPath, so it does not have to appear in the data.
       createObject(schemaRoot, data, context, stack4Create, def.getIgnore());
        return context;
    }

    private Document xmlToDoc(String xml) throws UnFormatException {
        Document data = null;
        DocumentBuilderFactory dbfac = null;
        DocumentBuilder docBuilder = null;
        InputSource source = new InputSource(new StringReader(xml));
        try {
            dbfac = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            dbfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilder = dbfac.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new UnFormatException(EngineExceptionCode.FORMAT_00001,
                    "Analyze propertiy fail", e);
        }
        try {
            data = docBuilder.parse(source);
        } catch (SAXException e) {
            throw new UnFormatException(EngineExceptionCode.FORMAT_00001,
                    "read fail", e);
        } catch (IOException e) {
            throw new UnFormatException(EngineExceptionCode.FORMAT_00001,
                    "IO exception", e);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private void createObject(Node aNode, Document aData, IContext aContext,
            TagStack aStack, String ignore) throws UnFormatException {
        // Normalized so the equals checks against tag names below need no null test.
        if (ignore == null) {
            ignore = "";
        }
        Node tempNode = null;
        Object map = null;
        List list = null;
        Object object = null;
        String className = null;
        String key4NodeTag = null;
        String ognlPath = null;
        key4NodeTag = aNode.getNodeName();
        NamedNodeMap attrs = aNode.getAttributes();
        // Whitespace-only text is skipped. Other text is an expression: the current stack path is
        // evaluated against the data and stored there, and any failure is silently ignored.
        if (aNode.getNodeType() == Node.TEXT_NODE || aNode.getNodeType() == Node.CDATA_SECTION_NODE) {
            String txt = aNode.getNodeValue();
            if(txt.trim().equals("")){
        	return;
            }
            try {
                String realExp = NodeHelper.getOgnlExpression(txt.trim());
                Object value = XPathHelper.evaluate(aStack.toString(), aData);
                aContext.setValueAt(realExp, value);
            } catch (Exception ex) {
                return;
            }

        } else {
            // An ignored tag is never pushed, and the pop at the end is guarded the same way, so
            // the stack stays balanced.
            if (!ignore.equals(key4NodeTag)) {
                aStack.push(key4NodeTag);
            }
            Map attrMap = new HashMap();
            List keys = sortAttr(attrs, attrMap);
            // sortAttr puts a list or map attribute last, and this loop runs backwards, so the
            // container and any indexed XPath step are handled before the plain attributes that
            // evaluate against the stack.
            for (int i = keys.size() - 1; i >= 0; i--) {
                String attrName = (String) keys.get(i);
                // The class attribute only chooses the map implementation and is not itself
                // copied.
                if (!FormatConstat.CLASS_ATTR.equals(attrName)) {
                    ognlPath = NodeHelper
                            .getOgnlExpression((String) attrMap.get(attrName));
                    String number = "0";
                    if (NodeHelper.isOgnlExp4List(ognlPath)) {
                        number = NodeHelper.getIndex4ListExp(ognlPath);
                        // "?" skips the attribute. An index replaces the top of the stack with a
                        // 1-based XPath predicate: "2" becomes tag[position()=3], so the lists
                        // below it are counted in this item only.
                        if ("?".equals(number)) {
                            continue;
                        } else {
                            aStack.pop();
                            String realExp = key4NodeTag + "[position()="
                                    + (Integer.parseInt(number) + 1) + "]";
                            aStack.push(realExp);
                        }
                    }

                    // A map uses the class named by the class attribute, falling back to HashMap
                    // when none is given or it cannot be instantiated.
                    if (attrName.equalsIgnoreCase(FormatConstat._MAP)) {
                        className = NodeHelper.getClassNode(attrs);
                        if (className == null) {
                            map = new HashMap();
                        } else {
                            try {
                                map = Class.forName(className)
                                        .newInstance();
                            } catch (Exception ex) {
                                map = new HashMap();
                            }
                        }
                        try {
                            aContext.setValueAt(ognlPath, map);
                        } catch (Exception ex) {
                            throw new UnFormatException(
                                    EngineExceptionCode.FORMAT_00001,
                                    "Get Map from context[" + ognlPath + "]fail",
                                    ex);
                        }
                    } else if (attrName
                            .equalsIgnoreCase(FormatConstat._LIST)) {
                        // The list is pre-filled with one placeholder per child element of the
                        // current data path; three child elements give three placeholders.
                        list = new ArrayList();
                        int size = 0;
                        try {
                            size = Integer.parseInt(XPathHelper.evaluate(
                                    "count(" + aStack.toString() + "/*)",
                                    aData));
                        } catch (NumberFormatException ex) {
                            // A count that is not an integer is reported as FORMAT_00001.
                            throw new UnFormatException(
                                    EngineExceptionCode.FORMAT_00001,
                                    "Number transfer fail", ex);
                        }
                        for (int j = 0; j < size; j++) {
                            list.add(new Object());
                        }
                        try {
                            aContext.setValueAt(ognlPath, list);
                        } catch (Exception ex) {
                            // If the context rejects the list, the whole template subtree is
                            // skipped, after popping to keep the stack balanced.
                            if (!ignore.equals(key4NodeTag)) {
                                aStack.pop();
                            }
                            return;
                        }
                    } else {
                        // A plain attribute takes the value of the same-named attribute on the
                        // current data element.
                        object = XPathHelper.evaluate(aStack.toString() + "/@"
                                + attrName, aData);
                        try {
                            aContext.setValueAt(ognlPath, object);
                        } catch (Exception ex) {
                            throw new UnFormatException(
                                    EngineExceptionCode.FORMAT_00001,
                                    "Get" + ognlPath + "from context fail", ex);
                        }

                    }
                }
            }
            // Children are processed in template order and share the stack, so each child's path
            // extends this element's path.
            tempNode = aNode.getFirstChild();
            while (tempNode != null) {
                createObject(tempNode, aData, aContext, aStack, ignore);
                tempNode = tempNode.getNextSibling();
            }

            if (!ignore.equals(key4NodeTag)) {
                // Undoes this element's push, or its indexed replacement, before returning to the
                // parent.
                aStack.pop();
            }
        }
    }

    /*
     *  对attrs进行排序,将list或map属性放到属性集的最后后返回
     */
    private List sortAttr(NamedNodeMap attrs, Map map) {
        // Records every attribute name and value in map and returns the names, case-insensitively
        // keeping list or map names out of the main run and appending one at the end. If both are
        // present, only the later one in attribute order is appended.
        List keys = new ArrayList();
        Node attr;
        String nodeName;
        String value;
        int index = -1;
        if (attrs != null && attrs.getLength() > 0) {
            for (int i = 0; i < attrs.getLength(); i++) {
                attr = attrs.item(i);
                nodeName = attr.getNodeName();
                value = attr.getNodeValue();
                map.put(nodeName, value);
                if (nodeName.equalsIgnoreCase("list")
                        || nodeName.equalsIgnoreCase("map")) {
                    index = i;
                } else {
                    keys.add(nodeName);
                }
            }
            if (index != -1) {
                keys.add(attrs.item(index).getNodeName());
            }
        }
        return keys;
    }
}
