/*
 * Rewrites the __type attribute of DOM elements: a show type that CTPShowTypes maps to a Java type
 * becomes "java:" plus that type. convertChildrenType and convertNodesType apply this only to
 * direct element children, not to deeper descendants.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.ctp.service.data.sdo.ext.data.sdo.type.CTPShowTypes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementDataUtil {
	/**
	 * 将元素上的节点表述Type信息转换为java类型
	 * 
	 * @param elem
	 */
	public static void convertElementType(Element elem) {
		String type = elem.getAttribute("__type");
		// Any exception from the lookup is ignored, and a null mapping also leaves the attribute
		// as it was.
		try {
			if (type != null) {
				String javaType = CTPShowTypes
						.getJavaTypeByShowType(type);
				if (javaType != null) {
					//如果有javaType，则表示要进行值类型的转换
					elem.setAttribute("__type", "java:" + javaType);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 转换Element子节点的Type信息
	 * 
	 * @param elem
	 */
	public static void convertChildrenType(Element elem) {
		NodeList nodes = elem.getChildNodes();
		convertNodesType(nodes);
	}

	/**
	 * 转换节点列表的Type信息
	 * 
	 * @param nodes
	 */
	public static void convertNodesType(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				convertElementType((Element) node);
			}
		}
	}
}
