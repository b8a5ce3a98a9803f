package com.icbc.ctp.newfmt.definition;

import java.util.HashMap;

/**
 * Element that maps to a nested map or bean, stored in the parent data under element.
 */
public class ObjectNode extends ControlNode{

	public ObjectNode(){
		super.setNodeType(NodeType.OBJECT);
	}
	
	private String className = "map";

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	@Override
	public void unformat(Object data , String xml){
		Object o = null;
		
		// "map" gives a HashMap. Any other className is instantiated through its no-argument
		// constructor, and a failure to do so is raised as a runtime exception.
		if("map".equals(className)){
			o = new HashMap();
		}else{
			try {
				o = Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Cannot instantiate class " + className, e);
			}
			
		}
		
		setValue(data, this.getElement(), o);
		
		// Attributes are read back from where format took them: the item itself inside a loop,
		// the enclosing data otherwise.
		unformatAttr(getParent() instanceof LoopNode ? o : data, getTagXml(getNodeName(), xml));
		unformatChild(o , xml);
		
		
		
	}
	

	@Override
	public String format(Object context) {
		StringBuffer sb = new StringBuffer();
		String nodeName = this.getNodeName();
		sb.append("<").append(nodeName);
		formatAttr(context, sb);
		sb.append(">");
		// Inside a loop, the item passed in is already the element data, so it is not narrowed
		// again.
		if(!(this.getParent() instanceof LoopNode)){
			context = getChildData(context);
		}
		formatChild(context, sb);
		sb.append("</").append(nodeName).append(">");
		return sb.toString();
	}

	@Override
	public Node cloneObject() {
		ObjectNode node = new ObjectNode();
		node.setNodeName(this.getNodeName());
		node.setNodeType(this.getNodeType());
		node.setTag(this.getTag());
		node.setClassName(this.getClassName());
		node.setAttrs(this.cloneAttr(this.getAttrs()));
		node.setElement(this.getElement());
		cloneChildren(node);
		node.setParent(this.getParent());
		return node;
	}

}
