package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.util.CloneUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * DataElement class 定义数据元素类型. <em>Function:</em> Define the basic attributes of
 * DataElement and provide the basic methods for manipulation.
 */
public class DataElement implements Externalizable, Serializable {
	private static Log ctpLog = LogFactory.getCtpLog();

	private static final long serialVersionUID = 5597773727330520881L;

	protected String name;

	protected Object value;

	/**
	 * XML文件节点名称.
	 */
	public String tagName;

	/**
	 * When set, setValue also writes the value into this map under the element's name.
	 */
	private Map<String, Object> elements;

	public void setElements(Map<String, Object> elements) {
		this.elements = elements;
	}

	/**
	 * Number of tabs toString puts before each tag; shared by all instances.
	 */
	protected static int tabCount = 0;

	/**
	 * Shared by all instances; must be set through setXMLReader before readObject, or getXMLReader
	 * throws IOException.
	 */
	protected static XMLReader dataReader = null;

	protected static Map<String, Object> exprCache = new Hashtable<String, Object>();

	/**
	 * Constructor.
	 */
	public DataElement() {
		this.tagName = "field";
	}

	/**
	 * Constructor.
	 * 
	 * @param aName
	 *            数据名称
	 */
	public DataElement(String aName) {
		name = aName;
		this.tagName = "field";
	}

	/**
	 * Constructor.
	 * 
	 * @param aName
	 *            数据名称
	 * @param aValue
	 *            数据值
	 */
	public DataElement(String aName, Object aValue) {
		name = aName;
		value = aValue;
		this.tagName = "field";
	}

	/**
	 * Constructor.
	 * 
	 * @param aName
	 *            数据名称
	 * @param aValue
	 *            数据值
	 * @param _elements
	 *            数据实体图
	 */
	public DataElement(String aName, Object aValue, Map<String, Object> _elements) {
		this(aName, aValue);
		this.elements = _elements;
	}

	/**
	 * Add element to the element list.
	 * 
	 * @param element
	 *            External objects.
	 */
	public void addElement(Externalizable element) {
	}
	
	/**
	 * 取数据名称（如果有的话）.
	 * 
	 * @return 数据名称.
	 */
	public String getName() {
		return name;
	}

	/**
	 * 取得节点指定数据名称的值.
	 * 
	 * @param aNode
	 *            信息节点.
	 * @param attrName
	 *            数据名称.
	 * @return 数据名称的值.
	 */
	public String getNodeAttributeValue(Node aNode, String attrName) {
		try {
			return (String) aNode.getAttributes().getNamedItem(attrName)
					.getNodeValue();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get Value of the DataElement.
	 * 
	 * @return 返回对象.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 取得解析XML配置文件的分析器.
	 * 
	 * @return XMLReader对象
	 */
	public static XMLReader getXMLReader() throws IOException {
		if (dataReader == null)
			throw new IOException("CTE Not initialized!");
		return dataReader;
	}

	/**
	 * 利用XML文件信息初始化配置信息内部状态.
	 * <p>
	 * 
	 * @param node
	 *            有信息的节点
	 * @return 创建的对象
	 */
	public Object initializeFrom(Node node) {
		// Always returns null, so readers never add children to a plain DataElement. A missing id
		// leaves the name unchanged and every failure is ignored.
		try {
			this.tagName = node.getNodeName();
			String id = node.getAttributes().getNamedItem("id").getNodeValue();
			setName(id);
			// The value attribute is optional.
			try {
				setValue(node.getAttributes().getNamedItem("value")
						.getNodeValue());
			} catch (Exception ee) {
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 根据关键字读取数据定义对象.
	 * <p>
	 * 
	 * @param name
	 *            关键字名称
	 * @throws Exception
	 */
	public static DataElement readObject(String name) throws CTEException,
			IOException, Exception {
		return (DataElement) getXMLReader().readObject(name);
	}

	/**
	 * Set Name for the DataElement.
	 * 
	 * @param aName
	 *            数据名称.
	 */
	public void setName(String aName) {
		this.name = aName;
	}

	/**
	 * Set Value of the DataElement.
	 * 
	 * @param aValue
	 *            设置的实例.
	 */
	public void setValue(Object aValue) {
		this.value = aValue;
		// Without a map the value is still kept here; an error is logged only for a named element.
		if (this.elements != null) {
			this.elements.put(this.name, aValue);
		} else if (name != null) {
			ctpLog.error("DataElement", "set value at ["
					+ this.name
					+ "] failed: error occured when execute the operation logic, because have not set the Map belongs to current DataElement");
		}
	}

	/**
	 * 设置解析XML配置文件的分析器.
	 */
	public static void setXMLReader(XMLReader reader) {
		dataReader = reader;
	}

	/**
	 * The copy gets a deep-copied value but no elements map, and its tag name stays "field".
	 */
	public Object clone() throws CloneNotSupportedException {
		DataElement toClone = null;
		try {
			toClone = new DataElement();
			toClone.setName(this.getName());
			Object value = this.getValue();
			if (value != null)
				toClone.value = CloneUtil.cloneObject(value);
			return toClone;
		} catch (Exception ee) {
			throw new CloneNotSupportedException("clone Dataelement "
					+ this.getName() + " failure,exception:"
					+ ee.getMessage());
		}
	}

	/**
	 * Renders one self-closing tag, for example <field id="a" value="1"/>, leaving out value when
	 * null; any failure returns the text "null".
	 */
	public String toString() {
		try {
			StringBuffer tmp = new StringBuffer();
			for (int i = 0; i < tabCount; i++)
				tmp.append("\t");
			tmp.append("<");
			tmp.append(tagName);
			tmp.append(" id=\"");
			tmp.append(getName());
			tmp.append("\"");
			if (this.getValue() != null) {
				tmp.append(" value=\"");
				tmp.append(this.getValue().toString());
				tmp.append("\"");
			}
			tmp.append("/>\n");
			return tmp.toString();
		} catch (Exception e) {
			return "null";
		}
	}

}
