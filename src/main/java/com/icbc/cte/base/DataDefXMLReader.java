/*
 * Builds data definition objects such as keyed and indexed collections and fields from XML nodes,
 * and merges extra configuration files into the shared readers. createObject resolves refData
 * references through readObject, maps other names to classes through getClass, and recurses into
 * children. Field-like children are stored as name/value pairs on a KeyedCollection. loadLinkFiles
 * first loads each reader's linkFiles entries, then moves the serverData and sessionData contents
 * of later data documents into the first document, which must define both nodes.
 */
package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DataDefXMLReader 以其父类配置的文件名为输入构建其所包含的各个对象
 */
public class DataDefXMLReader extends XMLReader {

    private static final Log ctpLog = LogFactory.getCtpLog();

    /**
     * Children whose tag is one of the next four names are not built as objects but stored as
     * plain id/value entries on the parent.
     */
    public static final String FIELD_NAME = "field";

    public static final String PROC_NAME = "procDef";

    public static final String OPER_NAME = "operDef";
    
    public static final String FIELD_CLASS = "com.icbc.cte.base.DataField";

    public DataDefXMLReader() {
	super();
    }

    /**
     * XMLReader 构造函数.
     * 
     * @param fileName XML文件名.
     */
    public DataDefXMLReader(String fileName) throws Exception {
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
	try {
	    Object o = null;
	    String classType = null;
	    try {
		classType = node.getAttributes().getNamedItem("classType")
			.getNodeValue();
	    } catch (Exception e) {
	    }
	    // Missing classType throws inside the chain above and is ignored, leaving the tag name as
	    // the type.
	    if (classType == null)
		classType = node.getNodeName();
	    // A refData node builds nothing new; it returns the definition stored under the prefixed
	    // refId, e.g. operation "op1" and refId "cust" read "op1-cust".
	    if(classType.equals("refData")) {
		String dataId = node.getAttributes().getNamedItem("refId").getNodeValue();
		String operName = getOperationName(node);
		if (operName == null || operName.trim().length() == 0)
		    operName = "";
		else
		    operName += "-";
		return readObject(operName + dataId);
	    }
	    
	    Class<?> cl = null;

	    // 取得类名所对应的类
	    cl = getClass(classType);
	    // getClass returns null for names it does not map, so the node is logged at info level and
	    // skipped by its parent.
	    if (cl == null) {
		ctpLog.info("->DataDefXMLReader",
			"Exception from XMLReader: class +[" + classType
				+ "] not found!");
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

	    // Children are processed only when initializeFrom returned non-null.
	    if (o1 != null && node.getChildNodes() != null) {
		// 取得所有的节点
		NodeList children = node.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++) {
		    Node child = children.item(i); // 子结点循环递归调用方法
		    if (child != null) {
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
			    if (child.getNodeName().equals(FIELD_NAME)
				    || child.getNodeName().equals(FIELD_CLASS)
				    || child.getNodeName().equals(PROC_NAME)
				    || child.getNodeName().equals(OPER_NAME)) {
				// Field entries need an id attribute, while value is optional and falls back to
				// null when absent. A parent that is not a KeyedCollection stops the whole build
				// with a CTEException.
				if (o instanceof KeyedCollection) {
				    String name = child.getAttributes()
					    .getNamedItem("id").getNodeValue();
				    String value = null;
				    try {
					value = child.getAttributes()
						.getNamedItem("value")
						.getNodeValue();
				    } catch (Exception e) {
				    }
				    ((KeyedCollection) o).addElement(name,
					    value);
				} else {
				    throw new CTEException("parent elemet of Field is not KeyedCollection type nor child type of KeyedCollection");
				}
			    } else {
				// Any other element child is built recursively and added through addElement when
				// it resolves.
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
    public Class<?> getClass(String classType) throws CTEException {
	try {
	    // The data class cache is checked first, so the short-name table below runs only on a
	    // cache miss.
	    Class<?> cl = ClassesContainer.getDataClass(classType);
	    if (cl != null)
		return cl;
	    // Short names map to fixed classes; refData resolves like iColl to IndexedCollection. Any
	    // other name yields null.
	    if (classType.equals("kColl")) {
		cl = Class.forName("com.icbc.cte.base.KeyedCollection");
	    } else if (classType.equals("JavaConsoleField")) {
		cl = Class.forName("com.icbc.cte.base.console.JavaConsoleField");
	    } else if (classType.equals("LogDataField")) {
		cl = Class.forName("com.icbc.cte.logging.impl.LogDataField");
	    } else if (classType.equals("DataElementExt")) {
		cl = Class.forName("com.icbc.cte.base.DataElementExt");
	    } else if (classType.equals("iColl") || classType.equals("refData")) {
		cl = Class.forName("com.icbc.cte.base.IndexedCollection");
	    }

	    // Only resolved classes are cached, so an unknown name is rechecked on every call and
	    // yields null.
	    if (cl != null) {
		ClassesContainer.addDataClass(classType, cl);
		return cl;
	    }
	    return cl;
	} catch (Exception e) {
	    throw new CTEException(e.toString());
	}
    }

    /**
     * 加载指定目录下额外的配置文件.
     * <p>
     * 
     * @param tmpReader
     * @throws Exception
     */
    private void loadLinkFileCfg(XMLReader tmpReader) throws Exception {
	// Looks up the reader's "linkFiles" node; each element child's fileName attribute is turned
	// into a path under the ini directory, loaded, and passed to that reader's setDocument.
	Node aNode = tmpReader.getNodeByID("linkFiles");
	if (aNode == null)
	    return;
	// 取得所有的节点
	NodeList list = aNode.getChildNodes();
	for (int i = 0; i < list.getLength(); i++) {
	    Node subNode = list.item(i);
	    if (isElementNode(subNode)) {
		// 扩展配置文件文件读取合并功能
		String fileName = (String) subNode.getAttributes().getNamedItem(
			"fileName").getNodeValue();
		Document curDocument = loadXMLFile(genFilePath(fileName));
		// The first file that fails to load ends the loop, so later entries in the same linkFiles
		// list are not processed.
		if (curDocument == null) return;// 文件未能加载，直接返回
		tmpReader.setDocument(curDocument);
	    }
	}
    }

    /**
     * 装载配置信息.
     * <p>
     * 
     * @throws Exception
     */
    public void loadLinkFiles() throws Exception {
	// The three readers are extended first so that the data reader holds every linked document
	// before the serverData and sessionData merge runs.
	loadLinkFileCfg(DataElement.getXMLReader());// 加载data的合并文件
	loadLinkFileCfg(Service.getXMLReader());// 加载service的合并文件
	loadLinkFileCfg(Context.getXMLReader());// 加载action的合并文件
	combineDsedataNode();//合并serverData,sessionData节点
    }

    /**
     * 将dsedata文件中serverData,sessionData节点进行合并
     * @throws Exception 
     */
    @SuppressWarnings("unchecked")
    private void combineDsedataNode() throws Exception {
	String serverDataNmae = "serverData";
	String sessionDataName = "sessionData";

	// The first document in the data reader's list is the merge target and must define both
	// serverData and sessionData, or loading fails with an Exception.
	XMLReader dataReader = DataElement.getXMLReader();
	List list = dataReader.getDocument();
	Node firstRootNode = getRootNode((Document) list.get(0));
	Node serverNode = getNodeByID(firstRootNode,
		serverDataNmae);
	if (serverNode == null)
	    throw new Exception("node serverData is not define in the file dsedata.xml");
	Node sessionNode = getNodeByID(firstRootNode,
		sessionDataName);
	if (sessionNode == null)
	    throw new Exception("node sessionData is not define in the file dsedata.xml");
	// Every later document contributes its serverData and sessionData children; a document lacking
	// either node is skipped for that node.
	for (int i = 1; i < list.size(); i++) {
	    Node tempNode = getRootNode((Document) list.get(i));
	    combineDsedataNode(serverNode, getNodeByID(tempNode,
		    serverDataNmae));
	    combineDsedataNode(sessionNode, getNodeByID(tempNode,
		    sessionDataName));
	}
    }

    private void combineDsedataNode(Node srcNode, Node tempNode) {
	if (tempNode == null)
	    return;
	ctpLog.debug("->cte", "begin to combine dsedata node:"
		+ tempNode.getNodeValue());
	//先将需要进行合并的节点删除
	tempNode.getParentNode().removeChild(tempNode);
	// Each pass removes item(0), so the loop ends once the node is empty. Element children are
	// deep-imported into the target's document because a node cannot be appended across documents,
	// while text and other non-element nodes are dropped.
	while (tempNode.getChildNodes().getLength() > 0) {
	    Node node = tempNode.getChildNodes().item(0);
	    if (node.getNodeType() == Node.ELEMENT_NODE) {
		tempNode.removeChild(node);
		srcNode.appendChild(srcNode.getOwnerDocument().importNode(node, true));
	    }else{//删除文本节点
		tempNode.removeChild(node);
	    }
	}
	ctpLog.debug("->cte", "combine dsedata node [" + tempNode.getNodeValue() + "] end");
    }

    /**
     * 检查Node是否为元素节点.
     * 
     * @param aNode 指定节点
     * @return 是否
     */
    public boolean isElementNode(Node aNode) {
	if (aNode == null) {
	    return false;
	}
	if (aNode.getNodeType() == Node.ELEMENT_NODE) {
	    return true;
	}
	return false;
    }

    /**
     * 生成适合本系统的文件名称.
     * 
     * @param fileName 文件名称
     * @return 准备后的名称
     */
    public String genFilePath(String fileName) {
	// A null name yields "" without the ini path prefix.
	if (fileName == null)
	    return "";
	String sysDelim = System.getProperty("file.separator");
	// Both separator styles are rewritten to the platform separator, e.g. on a "/" system
	// "cfg\a.xml" becomes "cfg/a.xml" and then iniPath + "/cfg/a.xml".
	if (!sysDelim.endsWith("\\") && fileName.indexOf("\\") != -1) {
	    int idx;
	    while (true) {
		idx = fileName.indexOf('\\');
		if (idx == -1)
		    break;
		fileName = fileName.substring(0, idx) + sysDelim
			+ fileName.substring(idx + 1);
	    }
	}
	if (!sysDelim.endsWith("/") && fileName.indexOf("/") != -1) {
	    int idx;
	    while (true) {
		idx = fileName.indexOf('/');
		if (idx == -1)
		    break;
		fileName = fileName.substring(0, idx) + sysDelim
			+ fileName.substring(idx + 1);
	    }
	}
	// The result is always resolved relative to the configured ini path.
	return Settings.getIniPath() + sysDelim + fileName;
    }
}
