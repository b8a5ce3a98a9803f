/*
 * Loads format definitions from XML into trees of Node objects. getNode parses a file and builds
 * one tree for each top-level fmtdef element, keyed by its id. parseNode recursively copies
 * attributes, sorts child elements into object, loop, fixed-length or plain nodes, and keeps
 * non-blank text and CDATA as TextNode children. The static obj and loop names are shared state:
 * getNode sets them for each fmtdef before parseNode reads them, and parseXml uses whatever values
 * were set last. Both entry points share one parser factory with external entities, external DTDs
 * and XInclude turned off.
 */
package com.icbc.ctp.newfmt.reader;

import com.icbc.ctp.newfmt.FmtConstance;
import com.icbc.ctp.newfmt.definition.AttrNode;
import com.icbc.ctp.newfmt.definition.ControlNode;
import com.icbc.ctp.newfmt.definition.FixLenNode;
import com.icbc.ctp.newfmt.definition.LoopNode;
import com.icbc.ctp.newfmt.definition.Node;
import com.icbc.ctp.newfmt.definition.NodeType;
import com.icbc.ctp.newfmt.definition.ObjectNode;
import com.icbc.ctp.newfmt.definition.TextNode;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * 读入格式化定义xml文件, 通过tag解析xml文件，并生成map对象
 */

public class FmtReader {
	
	/**
	 * obj and loop are static; getNode sets them for each fmtdef, from its "object" and "loop"
	 * attributes or else to these defaults.
	 */
	public static String obj = "object";

	public static String loop = "loop";

	/**
	 * Built once when the class loads and reused for every parse.
	 */
	private static DocumentBuilderFactory factory = createFactory();

	// 关闭外部实体和外部DTD的加载
	private static DocumentBuilderFactory createFactory() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		disableFeature(f, "http://xml.org/sax/features/external-general-entities");
		disableFeature(f, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(f, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		f.setXIncludeAware(false);
		return f;
	}

	/**
	 * A parser that rejects a feature keeps that feature's default instead of failing factory
	 * creation.
	 */
	private static void disableFeature(DocumentBuilderFactory f, String feature) {
		try {
			f.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
	}

	
	/**
	 * Returns an empty map when the root has no fmtdef children, and a later fmtdef with the same
	 * id replaces the earlier one. Every failure, including a missing id, is rethrown wrapped with
	 * the file name.
	 */
	public Map<String,Node> getNode(String file) throws Exception {
		
		Map<String,Node> defs = new HashMap<String,Node> ();
		try {
			
			org.w3c.dom.Node node = factory.newDocumentBuilder().parse(new File(file)).getDocumentElement();

			for (org.w3c.dom.Node child = node.getFirstChild(); child != null; child = child
					.getNextSibling()) {

				if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

					String id = null;
					
					if ("fmtdef".equals(child.getNodeName())) {
						try {
							id = child.getAttributes().getNamedItem("id").getNodeValue();
						} catch (Exception e) {
							throw new Exception(file + " file exists null id fmtdef.", e);
						}
						// Each fmtdef starts from the default names.
						obj = "object";
						loop = "loop";
						// A missing attribute throws inside these tries and leaves the default
						// name in place.
						try {
							obj = child.getAttributes().getNamedItem("object").getNodeValue();
						} catch (Exception e) {
							// ignore~
						}
						try {
							loop = child.getAttributes().getNamedItem("loop").getNodeValue();
						} catch (Exception e) {
							// ignore~
						}
						
						Node theNode = null;
						theNode = new Node();
						theNode.setNodeType(NodeType.NORMAL);
						parseNode(child,theNode);
						defs.put(id, theNode);
					}
				}
			}
			
		} catch (Exception e) {
			throw new Exception(file + " file parse error.",e);
		}
		return defs;
	}

	/**
	 * 分析一个节点
	 * 
	 * @param node
	 *            要分析的节点。
	 * @param ctpNode
	 *            对应的节点对象。
	 */
	private void parseNode(org.w3c.dom.Node node,Node ctpNode) {

		String nodeName = node.getNodeName();

		ctpNode.setNodeName(nodeName);

	

		//首先是分析属性
		NamedNodeMap attrs = node.getAttributes();
		// Each attribute becomes an AttrNode keyed by its name, so the node's attribute map
		// mirrors the element's attributes.
		for(int i=0;i<attrs.getLength();i++){	
			org.w3c.dom.Node attr = attrs.item(i);
			//不存在定义一样的属性。
			AttrNode att = new AttrNode();
			att.setNodeType(NodeType.ATTR);
			String attrName = attr.getNodeName();
			att.setNodeName(attrName);					
			att.setNodeValue(attr.getNodeValue());
			ctpNode.getAttrs().put(attrName, att);
		}
		
		for (org.w3c.dom.Node child = node.getFirstChild(); child != null; child = child
				.getNextSibling()) {

			if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

				String name = child.getNodeName();
				
				// Element names are compared with the current obj and loop values, so with
				// loop="row" on the fmtdef a "row" child becomes a LoopNode.
				if(FmtReader.obj.equals(name)){
					Node objNode = new ObjectNode();
					objNode.setNodeType(NodeType.OBJECT);
					parseNode(child,objNode);
					//加入到父节点中
					ctpNode.addChild(objNode);
				}else if(FmtReader.loop.equals(name)){
					Node loopNode = new LoopNode();
					loopNode.setNodeType(NodeType.LOOP);
					parseNode(child,loopNode);
					ctpNode.addChild(loopNode);
				} else if("fixedLenString".equals(name)){
					FixLenNode fixLenNode = new FixLenNode();
					fixLenNode.setNodeType(NodeType.FILLENGTH);
					parseNode(child,fixLenNode);
					// init runs only after the node's attributes and children are filled in.
					fixLenNode.init();
					ctpNode.addChild(fixLenNode);
				}else{
					Node normalNode = new Node();
					normalNode.setNodeType(NodeType.NORMAL);
					parseNode(child, normalNode);
					ctpNode.addChild(normalNode);
				}

			} else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
					|| child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {

				String textValue = child.getNodeValue();
				// Whitespace-only text between elements is dropped. When there are several
				// non-blank texts, all are added as children and setText keeps the last one.
				if (textValue != null && !"".equals(textValue.trim())) {
					
					Node theNode = new TextNode();
					theNode.setNodeType(NodeType.TEXT);
					theNode.setNodeValue(textValue);
					ctpNode.setText(theNode);
					ctpNode.addChild(theNode);
					
					if (child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
						((TextNode) theNode).setCDATA(true);
					}
				}
			}
		}

		// Runs after the children are parsed. An object without the tag attribute fails with a
		// RuntimeException, while the class attribute is optional.
		if(ctpNode instanceof ObjectNode){//如果是对象节点
			ObjectNode n = (ObjectNode)ctpNode;
			try{
				n.setTag(n.getAttrs().get(FmtConstance.tagAttr).getNodeValue());
			}catch(Exception e){
				throw new RuntimeException("Can not get Attr "+FmtConstance.tagAttr+" of ObjectNode "+n.getNodeName(),e);
			}
			try{
				n.setClassName(n.getAttrs().get(FmtConstance.classAttr).getNodeValue());
			}catch(Exception e){
			}
		}else if(ctpNode instanceof LoopNode){
			LoopNode n = (LoopNode)ctpNode;
			n.setTag(n.getAttrs().get(FmtConstance.tagAttr).getNodeValue());
		}
		
		// For control nodes the node name is replaced by the tag value, and the element attribute
		// is read with no fallback.
		if(ctpNode instanceof ControlNode){
			ctpNode.setNodeName(((ControlNode)ctpNode).getTag());
			((ControlNode)ctpNode).setElement(ctpNode.getAttrs().get(FmtConstance.elementAttr).getNodeValue());
		}
		
	}

	/**
	 * Parses an XML string with the current obj and loop names and returns an unnamed root whose
	 * only child is the parsed document element. Parse errors are rethrown as a RuntimeException.
	 */
	public Node parseXml(String xml) {
		Node root = new Node();
		root.setNodeType(NodeType.NORMAL);

		Node node = new Node();
		node.setNodeType(NodeType.NORMAL);

		org.w3c.dom.Node w3cnode = null;
		try {
			w3cnode = factory
					.newDocumentBuilder().parse(
							new InputSource(new StringReader(xml)))
					.getDocumentElement();
		} catch (Exception e) {
			throw new RuntimeException("XML parse error.", e);
		}
		
		parseNode(w3cnode, node);

		root.setNodeName("");
		
		root.addChild(node);

		return root;
	}

}
