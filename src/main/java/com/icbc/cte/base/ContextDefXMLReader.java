/*
 * Builds context objects from XML definition nodes, recursively turning each element into an
 * instance of the class its classType attribute or tag name resolves to. createObject resolves the
 * class through getClass, which checks the ClassesContainer cache before the Settings context
 * class table. It instantiates the class, lets it initialize itself from the node, then merges the
 * children of every same-id node found in the reader's loaded documents. Child refKColl and
 * refService elements are fetched as already-defined objects, and any other element child is built
 * recursively and added to its parent.
 */
package com.icbc.cte.base;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ContextDefXMLReader 以其父类配置的文件名为输入构建其所包含的各个对象
 */
public class ContextDefXMLReader extends XMLReader {

    public ContextDefXMLReader() {
	super();
    }

    /**
     * XMLReader 构造函数.
     * 
     * @param fileName XML文件名.
     */
    public ContextDefXMLReader(String fileName) throws Exception {
	super(fileName);
    }

    /**
     * 建立对象实例.
     * 
     * @param node 有创建对象信息的XML节点.
     * @return 创建的对象.
     * @throws CTEException
     */
    protected Object createObject(Node node) throws Exception {
	// A CTEException passes through unchanged and any other failure is wrapped. Because node is
	// reassigned in the loop below, the message names the node being processed when the failure
	// happened.
	try {
	    Object o = null;
	    String classType = null;
	    try {
		// A missing classType attribute makes this chain throw; the exception is swallowed so the
		// element name is used instead, e.g. <kColl id="a"/> resolves "kColl".
		classType = node.getAttributes().getNamedItem("classType")
			.getNodeValue();
	    } catch (Exception e) {
	    }
	    if (classType == null)
		classType = node.getNodeName();
	    Class cl = null;

	    // 取得类名所对应的类
	    cl = getClass(classType);
	    if (cl == null) {
		ctpLog.error("->cte",
			"Exception from ContextDefXMLReader: class +["
				+ classType + "] not found!");
		return null;
	    }

	    // 建立对象实例
	    try {
		o = cl.newInstance();
	    } catch (Throwable te) {
		throw new CTEException("Failed to instance class "
			+ cl.toString() + "!");
	    }

	    // 用节点信息初始化对象实例
	    Object o1 = ((Externalizable) o).initializeFrom(node);

	    // The operation name becomes a key prefix, e.g. "op1" with refId "acct" gives "op1-acct",
	    // while a blank or null name gives plain "acct".
	    String operName = getOperationName(node);
	    if (operName == null || operName.trim().length() == 0)
		operName = "";
	    else
		operName += "-";

	    // 收集所有文档中与该节点同id的节点
	    String nodeName = "";
	    // The node must carry an id attribute; without one the exception is wrapped by the outer
	    // catch. Every loaded document's root is searched for that id, so a definition split over
	    // two files has the children of both parts merged in document order.
	    nodeName = (String) node.getAttributes().getNamedItem("id")
		    .getNodeValue();
	    Vector tmpV = new Vector(getDocument().size());
	    for (int idoc = 0; idoc < getDocument().size(); idoc++) {
		Document document = (Document) getDocument().get(idoc);
		Node aNode = getRootNode(document);
		Node tn;
		if (aNode != null) {
		    tn = getNodeByID(aNode, nodeName);
		    if (tn != null) {
			tmpV.addElement(tn);
		    }
		}

	    }
	    // When no document yields the id, the node itself is the only source of children, so the
	    // do-while below always runs at least once.
	    if (tmpV.size() == 0)
		tmpV.addElement(node);

	    int cnt = 0;
	    do {

		node = (Node) tmpV.elementAt(cnt++);

		// Children are attached only when initializeFrom returned a non-null object; otherwise
		// each collected node is visited without effect.
		if (o1 != null && node.getChildNodes() != null) {
		    // 取得所有的节点
		    NodeList children = node.getChildNodes();
		    int childrenSize = children.getLength();
		    for (int i = 0; i < childrenSize; i++) {
			Node child = children.item(i); // 子结点循环递归调用方法
			if (child != null) {
			    switch (child.getNodeType()) {
			    case Node.ELEMENT_NODE:
				String childName = child.getNodeName();
				if (childName.equals("refKColl")) {
				    String elementId = (String) child
					    .getAttributes().getNamedItem(
						    "refId").getNodeValue();
				    // A refKColl child is not built here; it is read by its prefixed refId from
				    // the data reader and added as a KeyedCollection.
				    KeyedCollection kColl = (KeyedCollection) DataElement
					    .readObject(operName + elementId);
				    ((Externalizable) o).addElement(kColl);
				} else if (childName.equals("refService")) {
				    String elementId = (String) child
					    .getAttributes().getNamedItem(
						    "refId").getNodeValue();
				    Service service = (Service) Service
					    .readObject(operName + elementId);
				    // A refService element must carry an alias attribute, and the alias is set on
				    // the service before the service is added to the parent.
				    service.setAlias((String) child
					    .getAttributes().getNamedItem(
						    "alias").getNodeValue());
				    ((Externalizable) o).addElement(service);
				} else {
				    // Any other element recurses; a null result, from an unresolved class, is
				    // skipped instead of being added.
				    Object co = createObject(child);
				    if (co != null) {
					((Externalizable) o)
						.addElement((Externalizable) co);
				    }
				}
				break;
			    default:
				break;
			    }
			}
		    }

		}
	    } while (cnt < tmpV.size());

	    return o;
	} catch (CTEException e) {
	    throw e;
	} catch (Exception e) {
	    throw new CTEException("Failed to create the object "
		    + node.getNodeName() + " exception: " + e);
	}
    }

    /**
     * 取得类名对应的类对像.
     * <p>
     * 
     * @param classType 类名
     * @return Class 该类对应的类对象
     */
    public Class getClass(String classType) throws CTEException {
	// The ClassesContainer cache is checked first, so the settings table and Class.forName are
	// consulted once per name. Any failure, including the unknown-name CTEException, is rewrapped
	// as a CTEException carrying the original exception's text.
	try {
	    Class cl;
	    cl = ClassesContainer.getContextClass(classType);
	    if (cl != null)
		return cl;
	    // 取得类名所对应的类
	    String className = (String) (Settings.getContextClassTable()
		    .get(classType));
	    if (className == null)
		throw new CTEException("Context Element [" + classType
			+ "] does not refer to any knowing class!");
	    cl = Class.forName(className);
	    ClassesContainer.addContextClass(classType, cl);
	    return cl;
	} catch (Exception e) {
	    throw new CTEException(e.toString());
	}
    }

}
