/*
 * Static DOM helpers for format templates. expandNode turns a list template into numbered copies,
 * putting each copy's index in place of its ? marks, and string helpers read ${...} expressions
 * and trailing [index] parts. Other helpers find the first element child's name or a class
 * attribute value, and getLock hands out one shared lock.
 */
package com.icbc.ctp.format.util;

import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 节点的一些通用操作
 *
 */
public class NodeHelper
{
	/**
	 * No method here acquires this lock; callers that need it obtain it through getLock.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	/**
	 * 节点的扩展深度操作
	 * @param node
	 * @param size
	 */
	public static void expandNode(Node node,int size)
	{
		// An empty list has no items, so the template goes as well.
		if (size < 1)
		{
			while (node.getFirstChild() != null)
			{
				node.removeChild(node.getFirstChild());
			}
			return;
		}
		// 把节点展开
		Node tempNode = node.getFirstChild();
		Node n = null;
		while (tempNode != null)
		{
			if (tempNode.getNodeType() == Node.ELEMENT_NODE)
			{
				n = tempNode;
				break;
			}
			else
			{
				tempNode = tempNode.getNextSibling();
			}
		}
		
		// The first element child is the template: it stays in place and size-1 deep clones are
		// appended, so a size of 3 yields three copies. A size of 2 or more needs an element child
		// to clone.
		for (int j = 2; j <= size; j++)
		{
			node.appendChild(n.cloneNode(true));
		}
		
		// 处理?
		int pos = -1;
		// pos counts element children only, so whitespace text does not shift the numbering; the
		// copies get 0, 1 and 2, and ${list[?].name} in the third copy becomes ${list[2].name}.
		tempNode = node.getFirstChild();
		while (tempNode != null)
		{
			if (tempNode.getNodeType() == Node.ELEMENT_NODE)
			{
				pos++;
				clean(tempNode, pos);
			}

			tempNode = tempNode.getNextSibling();
		}

	}
	
	/**
	 * Recursively replaces only the first ? in every text, CDATA and attribute value under node,
	 * treating each value separately, so a?b? becomes a0b? for index 0.
	 */
	private static void clean(Node node, int index)
	{
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
		{
			String text = node.getNodeValue();
			if (!text.equals("") && text.trim().contains(FormatConstat.MARK_CLEAN))
			{
				text = NodeHelper.replaceFirst(text, FormatConstat.MARK_CLEAN, String.valueOf(index));
				node.setNodeValue(text);
			}
			return;
		}
		else
		{
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; attrs != null && i < attrs.getLength(); i++)
			{
				Node attr = attrs.item(i);
				String value = attr.getNodeValue();
				if (value.contains(FormatConstat.MARK_CLEAN))
				{
					value = NodeHelper.replaceFirst(value, FormatConstat.MARK_CLEAN, String.valueOf(index));
					attr.setNodeValue(value);
				}
			}

			Node tempNode = node.getFirstChild();
			while (tempNode != null)
			{
				clean(tempNode, index);
				tempNode = tempNode.getNextSibling();
			}
		}
	}
	
	
	/**
	 * 替换第一次出现的串
	 * @param text
	 * @param old
	 * @param newText
	 * @return
	 */
	private static String replaceFirst(String text, String old, String newText)
	{
		if (text.contains(old))
		{
			String result = null;
			int index = text.indexOf(old);
			// For text x[?].y[?], old ? and newText 1, the result is x[1].y[?].
			result = text.substring(0, index) + newText + text.substring(index + old.length());
			return result;
		}
		return text;
	}	
	
	/**
	 * 替换最后一次出现的串
	 * @param text
	 * @param old
	 * @param newText
	 * @return
	 */
	public static String replaceLast(String text, String old, String newText)
	{
		if (text.contains(old))
		{
			String result = null;
			int index = text.lastIndexOf(old);
			result = text.substring(0, index) + newText + text.substring(index + old.length());
			return result;
		}
		return text;
	}

	/**
	 * 把节点的值得ognl表达式取出来
	 * <p>
	 * 文档中的ognl表达式写法是${expression}的.
	 * 
	 * @param content
	 * @return
	 */
	public static String getOgnlExpression(String content)
	{
		// 如果是开始并且以}结束的认为是表达式
		if ((content.startsWith(FormatConstat.EXPRESSION_START_PREFIX) && content
				.endsWith(FormatConstat.EXPRESSION_END_PREFIX)))
		{
			// The fixed 2 and 1 are the lengths of the ${ and } markers, so ${a.b} gives a.b; any
			// other content comes back unchanged.
			return content.substring(2, content.length() - 1);
		}
		return content;
	}
	public static String getOgnlExpression(String content,boolean flag)
	{
		// Strips the markers without checking for them, so the caller must already know that
		// content has the ${...} form.
		if 	(flag==true)
			return content.substring(2, content.length() - 1);
		else
			return content;
	}

	/**
	 * ognl表达式指向数据为list吗？
	 * <p>
	 * 如果ognl串结尾是]结尾则认为是list
	 * 
	 * @param ognlPath
	 * @return
	 */
	public static boolean isOgnlExp4List(String ognlPath)
	{
		if (ognlPath.endsWith("]"))
		{
			return true;
		}
		return false;
	}

	/**
	 * 取得数组表达式的索引
	 * <p>
	 * 功能是从背后取得[]之间的值.
	 * 
	 * @param ognlPath
	 * @return
	 */
	public static String getIndex4ListExp(String ognlPath)
	{
		int start = ognlPath.lastIndexOf("[");
		int end = ognlPath.lastIndexOf("]");
		// Uses the last brackets, so a[1].b[2] gives 2; it expects a path ending in ], which is
		// what isOgnlExp4List checks.
		return ognlPath.substring(start + 1, end);
	}

	public static String getFirstElementChildNodeName(Node node)
	{
		String result = null;
		// 找到子节点的第一个节点
		for (int i = 0; i < node.getChildNodes().getLength(); i++)
		{
			Node n = node.getChildNodes().item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				result = n.getNodeName();
				break;
			}
		}
		// Returns null when node has no element child.
		return result;
	}


	public static String getClassNode(NamedNodeMap attrs)
	{
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName = attr.getNodeName();
			if (nodeName.equals(FormatConstat.CLASS_ATTR))
			{
				return attr.getNodeValue();
			}
		}
		// Returns null when no attribute is named class.
		return null;
	}


	public static ReentrantLock getLock()
	{
		return lock;
	}
	
	
}
