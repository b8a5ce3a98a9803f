/*
 * Loads format definitions from one XML file: getDefs checks that the file exists, parses it with
 * external entities disabled, and hands the document to parse. parse fills a fresh map keyed by
 * definition id. Each fmtdef element directly under the root becomes a SimpleFormatDef when its
 * type is "simple", otherwise a FormatDef holding its first child element as the template. Parser
 * setup, syntax and IO failures all surface as FormatException with code FORMAT_00001, and the
 * scanning methods of Reader are left to subclasses.
 */
package com.icbc.ctp.format.reader.impl;

import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.reader.Reader;
import com.icbc.ctp.format.util.FormatDef;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.format.util.SimpleFormatDef;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 读取xml文件
 * 
 */
public abstract class AbstractReader implements Reader {
    /**
     * 从xml文件中读取
     * 
     * @param path
     *            xml文件路径
     * @return
     */
    public Map<String, IFormatDef> getDefs(String path) throws FormatException {
        Map<String, IFormatDef> defs = new HashMap<String, IFormatDef>();
        File f = new File(path);
        // A missing file fails before any parser is built; the message is the path joined directly
        // to the text.
        if (!f.exists()) {
            throw new FormatException(path + "Field not exist。");
        }
        DocumentBuilder db = null;

        Document doc;
        try {
            // A new factory and builder are made on every call, so no parser state is shared
            // between files.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new FormatException(EngineExceptionCode.FORMAT_00001, "Analyze property field exception。", e);
        }

        try {
            // Syntax errors and read errors are both wrapped with FORMAT_00001, keeping the cause.
            doc = db.parse(f);
        } catch (SAXException e) {
            throw new FormatException(EngineExceptionCode.FORMAT_00001, "Analysis exception。", e);
        } catch (IOException e) {
            throw new FormatException(EngineExceptionCode.FORMAT_00001, "IO Exception。", e);
        }
        parse(doc, defs);
        return defs;
    }

    /**
     * 解析xml
     * 
     * @param doc
     *            Document对象
     * @param defs
     *            接收解析结果
     */
    private void parse(Document doc, Map<String, IFormatDef> defs) {
        // Only direct children of the root are examined; a fmtdef nested deeper is not read.
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Node n = nodeList.item(i);
            if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getNodeName().trim().equals("fmtdef")) {
                    // Every fmtdef needs an id attribute, as getNamedItem returns null otherwise
                    // and this call throws. A repeated id replaces the earlier definition in the
                    // map.
                    String id = n.getAttributes().getNamedItem("id").getNodeValue();
                    String ignore = null;
                    if (null != n.getAttributes().getNamedItem("ignore")) {
                        ignore = n.getAttributes().getNamedItem("ignore").getNodeValue();
                    }
                    Node typeNode = n.getAttributes().getNamedItem("type");
                    Node sepNode = n.getAttributes().getNamedItem("separator");
                    String type = null;
                    String separator = null;
                    if (null != typeNode) {
                        type = typeNode.getNodeValue();
                    }
                    if (null != sepNode) {
                        separator = sepNode.getNodeValue();
                    }

                    // 判断是否是简单节点；
                    if (type != null && type.equals("simple")) {
                        SimpleFormatDef def = new SimpleFormatDef();
                        def.setId(id);
                        def.setSeparator(separator);
                        // The expression is the trimmed value of the first child, so a simple
                        // definition must start with its text; an empty element has no first child
                        // and throws here.
                        def.setExp(n.getFirstChild().getNodeValue().trim());
                        defs.put(id, def);
                    } else {
                        FormatDef def = new FormatDef();
                        def.setId(id);
                        if(null != ignore){
                        	def.setIgnore(ignore);
                        }
                        // Whitespace text and comments before the template are skipped. Only the
                        // first element child is kept, and without one the node stays unset.
                        for (int j = 0; j < n.getChildNodes().getLength(); j++) {
                            if (n.getChildNodes().item(j).getNodeType() == Node.ELEMENT_NODE) {
                                def.setNode(n.getChildNodes().item(j));
                                break;
                            }
                        }
                        defs.put(id, def);
                    }
                }
            }
        }
    }

}
