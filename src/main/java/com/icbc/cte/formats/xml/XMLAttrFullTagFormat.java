/*
 * Renders a keyed data collection or a single element as a full XML element, with a start tag,
 * escaped node text and an end tag, and reads such an element back. It reuses the attribute list,
 * tag name, decorator chain and escaping helpers of XMLAttrTagFormat, so initializeFrom there must
 * run before format or unformat. On output, attributes whose configured value starts with $ are
 * filled from the collection, and the node text comes from the entry named by dataName; unformat
 * writes the same data back. extract only cuts the element off the front of a message and leaves
 * the parsing to unformat.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataCollection;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.Decorator;
import com.icbc.cte.base.KeyedDataCollection;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import org.w3c.dom.Node;

/**
 * 带属性和节点值的XML格式：<tag1 id="xxx" ...>yyyy</tag1>
 * 属性值以$开头时，$后为绑定数据的dataName；否则为常量。
 * 节点值由dataName属性（$开头）指定的数据取得。
 */
public class XMLAttrFullTagFormat extends XMLAttrTagFormat {

	//日志
	private static Log OformatLog = LogFactory.getOformatLog();
	
	/*提取数据
	 * (non-Javadoc)
	 * @see com.icbc.cte.base.DataElementFormat#extract(java.lang.String)
	 */
	public String[] extract(String source) throws CTEInvalidRequestException {
		String tmpSrt = "";
		String [] result = new String[2];
		try {
			if (getTagValue() == null || getTagValue().trim().length() == 0) {
				result[0] = source;
				result[1] = source;
				return result;
			}
			
			// Decorators run from the last in the vector to the first, each extracting from the
			// previous front part; only the first one run, the last in the vector, sets the
			// remainder result[1].
			int  dl =getDecorators().size();			
			if (dl >0 ){
				String[] tmp = new String[2];
				tmp[0] = source;
				for (int i = 1; i <= dl; i++) {
					Decorator d = (Decorator) getDecorators().elementAt(dl - i);
					tmp = d.extract(tmp[0]);
					if (i == 1)
						result[1] = tmp[1];
				}
				result[0] = tmp[0];
			}else{
				//防止extract过程中调用数据越界异常
				if (source.length() <= getTagValue().length() + 2) {
					result[0] = source;
					result[1] = "";
					return result;
				}			
				String endTag = "</" + tagValue + ">";
				int e = source.indexOf(endTag);
				int b = source.indexOf(">");
				if (e!=-1 && b!=-1) {
					// Without decorators, result[0] runs through the first end tag inclusive, so
					// unformat later sees the whole element; for tag a and source <a>1</a><b/>,
					// the parts are <a>1</a> and <b/>.
					tmpSrt = source.substring(0, e + endTag.length()).trim();
					result[0] = tmpSrt;
					result[1] = source.substring(e + endTag.length(), source
							.length()).trim();
				} else {
					result[0] = source;
					result[1] = "";
					OformatLog.error("->oFormat",	"XMLAttrFullTagFormat unformat getting data："+source+" failed, tagValue is "+tagValue +"; here the definition of format does not match the passing String.");
				}
			}
		} catch(CTEInvalidRequestException e){	
			OformatLog.error("->oFormat",	"XMLAttrFullTagFormat unformat getting data："+source+" failed, tagValue is "+tagValue +"; here the definition of format does not match the passing String.");
			throw e;
		}
		return result;
	}

	/**
	 * 相应为 <tag1 id="xxx" >yyyyy</tag1>，其中yyyyy可能为空
	 * 输出多少，看该element是否为KeyDataCollection
	 */
	public Object format(DataElement element, Object outDataSource) {
		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return "";

		StringBuffer retStr = new StringBuffer("<");
		retStr.append(getTagValue());

		int len = attrList.getLength();
		for (int i = 0; i < len; i++) {
			Node attrNode = attrList.item(i);
			String nodeName = attrNode.getNodeName();
			String nodeValue = attrNode.getNodeValue();
			if (nodeName.equals("tagName") || nodeName.equals("dataName"))
				continue;
			
			//把属性值与关联的变量内容赋给节点属性
			if (nodeValue.startsWith("$")
					&& element instanceof KeyedDataCollection) {
				// Any exception here, not only a missing entry, is swallowed, and the literal
				// $name is kept as the attribute value.
				try {
					nodeValue = (String) ((KeyedDataCollection) element)
							.getValueAt(nodeValue.substring(1));
				} catch (Exception ex) {
				}
			}

			retStr.append(" ");
			retStr.append(nodeName);
			retStr.append("=\"");
			retStr.append(getXMLKeyWordFmtStr(nodeValue));
			retStr.append("\"");
		}

		String value = null;
		// 如果element是DataCollection，且指定了dataName
		if (element instanceof DataCollection) {
			// 应是KeyedDataCollection
			if ((element instanceof KeyedDataCollection)) {
				try {
					// The first character of dataName is dropped whatever it is, so a configured
					// $amt reads entry amt; a missing entry leaves value null and gives an empty
					// element such as <t id="1"></t>, as does a DataCollection that is not keyed.
					String dataName = getDataName().substring(1);
					value = (String) ((KeyedDataCollection) element)
							.getValueAt(dataName);
				} catch (CTEObjectNotFoundException ex) {
				}
			}
		} else {
			value = (String) element.getValue();
		}
		if (value != null) {
			value = getXMLKeyWordFmtStr(value);//xml用&lt;等替换<等
			retStr.append(">");
			retStr.append(value);
			retStr.append("</");
			retStr.append(getTagValue());
			retStr.append(">");
		} else {//无节点值时输出空节点
			retStr.append(">");
			retStr.append("</");
			retStr.append(getTagValue());
			retStr.append(">");
		}
		return retStr.toString();
	}

	
	/**
	 * Unlike the parent's toString, this leaves tabCount unchanged.
	 */
	public String toString() {
		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return "";

		String tmpStr = "";
		for (int i = 0; i < tabCount; i++)
			tmpStr += "\t";
		
		tmpStr += "<XMLAttrFullTagFormat tagName = " + tagValue + " dataName = \""+ getDataName()+"\">\n"
				+ getDecoratorString();
		return tmpStr;
	}

	/**
	 * 将报文中$绑定的属性值及节点值写回element
	 */
	public DataElement unformat(Object dataSource, DataElement element)
			throws CTEInvalidRequestException {

		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return element;

		String data = (String) dataSource;
		String endTag = "</" + tagValue + ">";
		int e = data.indexOf(endTag);
		int b = data.indexOf(">");
		
		if (element instanceof KeyedDataCollection) {
			KeyedDataCollection dataColl = (KeyedDataCollection) element;
			// Attributes are read from just after the first occurrence of tagValue up to the first
			// '>', and they are written before the end-tag check below, so input that then fails
			// that check can already have changed the collection.
			int c = data.indexOf(tagValue);
			String attrs = data.substring(c + tagValue.length(), b).trim();
			int index = attrs.indexOf("=");
			// A name must sit right before '=' and every value must be double-quoted; parsing stops
			// at a value that is not. A name not declared on the config node is skipped.
			while (index > 0) {
				String attrName = attrs.substring(0, index);

				int start = attrs.indexOf("\"");
				attrs = attrs.substring(start + 1);

				int end = attrs.indexOf("\"");
				if (start < 0 || end < 0)
					break;
				// end > 0 skips an empty value such as id="", so that entry is never written back.
				if (!attrName.equals("tagName") && !attrName.equals("dataName")
						&& start > 0 && end > 0) {
					String attrValue = getXMLKeyWordUnFmtStr(attrs.substring(0,
							end));
					// 查询节点
					Node attrNode = attrList.getNamedItem(attrName);
					String nodeValue = attrNode == null ? "" : attrNode.getNodeValue();
					// Only attributes whose configured value starts with $ are bound; the entry is
					// updated, or added when setValueAt reports it missing.
					if (nodeValue.startsWith("$")) {
						try {
							dataColl.setValueAt(nodeValue.substring(1),
									attrValue);
						} catch (CTEObjectNotFoundException ex) {
							dataColl.addElement(nodeValue.substring(1),
									attrValue);
						}
					}
				}
				attrs = attrs.substring(end + 1).trim();
				index = attrs.indexOf("=");
			}
		}

		if (e == -1 || b == -1) {
			throw new CTEInvalidRequestException("", "",
					"Failed to unformat data!\nTagname=" + tagValue
							+ "\nInput=" + data);
		}
		// The node text lies between the first '>' and the end tag and is unescaped, or taken from
		// a CDATA section; for <a x="1">1 &lt; 2</a> it is 1 < 2.
		String value = getXMLKeyWordUnFmtStr(data.substring(b + 1, e));
		// For a non-collection element the node text is stored as its value.
		if (element instanceof DataCollection) {
			if ((element instanceof KeyedDataCollection)) {
				try {
					String dataName = getDataName().substring(1);
					((KeyedDataCollection) element).setValueAt(dataName, value);

				} catch (CTEObjectNotFoundException ex) {
				}
			}
		} else if (element != null) {
			element.setValue(value);
		}
        
		return element;
	}
}
