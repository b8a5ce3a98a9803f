/*
 * A definition tree node that both renders data to XML and parses XML back into data. Each node
 * keeps its children in order and chains each child to the next through next. format writes the
 * start tag with attributes, then the children recursively, then the end tag. unformat finds its
 * own start tag by string search, stores ${...} attribute values into the data through setValue,
 * then gives each child tag's substring to the child with that name. Data may be a Map, a List or
 * a bean read through BeanUtils.
 */
package com.icbc.ctp.newfmt.definition;

import com.icbc.ctp.newfmt.FmtConstance;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The inherited map is a tag index filled by addChild: NORMAL and OBJECT nodes are stored under
 * their key, and LOOP nodes are collected as a List of nodes.
 */
public class Node extends HashMap{
	
	/**
	 * Escapes used when writing attribute values and reversed when reading them; the linked map
	 * keeps '&' first, so writing escapes it before the other entities add their own '&'.
	 */
	protected final Map<Character , String> converts = new LinkedHashMap<Character , String>();
	{
		converts.put('&' , "&amp;");
		converts.put('<' , "&lt;");
		converts.put('>' , "&gt;");
		converts.put('\"' , "&quot;");
		converts.put('\'' , "&apos;");
	}
	private String nodeName;
	private String nodeValue;
	private NodeType nodeType;
	private Map<String , AttrNode> attrs = new HashMap<String, AttrNode>();
	/**
	 * The TEXT child stored by cloneChildren; unformatChild passes content that is not a tag to
	 * it.
	 */
	private Node text;
	/**
	 * A copy-on-write list, so iterating it never throws ConcurrentModificationException, even
	 * while children are added.
	 */
	private List<Node> children = new CopyOnWriteArrayList<Node>();
	/**
	 * The following sibling under the same parent, set by addChild; FixLenNode follows it to read
	 * consecutive fields.
	 */
	private Node next;
	private Node parent;
	
	/**
	 * Links the current last child to n, then indexes n. NORMAL nodes go in by name and
	 * ControlNodes by tag; an OBJECT node replaces any earlier entry with the same key. Nodes of
	 * other types, such as TEXT, are only added to children.
	 */
	public void addChild(Node n){
		Node pre = null;
		if(children.size() > 0){
			pre = children.get(children.size() -1);
		}
		
		if(pre != null){
			pre.setNext(n);
		}
		
		
		String tag = null;
		if(n instanceof ControlNode){
			tag = ((ControlNode) n).getTag();
		}else{
			if(n.getNodeType() == NodeType.NORMAL){
				tag = n.getNodeName();
			}
		}
		if(n.getNodeType() == NodeType.NORMAL || n.getNodeType() == NodeType.OBJECT){
			this.put(tag , n);
		}else if(n.getNodeType() == NodeType.LOOP){
			List list = (List)this.get(tag);
			if(list == null){
				list = new ArrayList<Node>();
				this.put(tag , list);
			}
			list.add(n);
		}
		n.setParent(this);
		children.add(n);
	}

	public Node getParent() {
		return parent;
	}
	public void setParent(Node parent) {
		this.parent = parent;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getNodeValue() {
		return nodeValue;
	}
	public void setNodeValue(String nodeValue) {
		this.nodeValue = nodeValue;
	}
	public NodeType getNodeType() {
		return nodeType;
	}
	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}
	public Node getText() {
		return text;
	}
	public void setText(Node text) {
		this.text = text;
	}
	public List<Node> getChildren() {
		return children;
	}
	public void setChildren(List<Node> children) {
		this.children = children;
	}
	public Map<String, AttrNode> getAttrs() {
		return attrs;
	}
	public void setAttrs(Map<String, AttrNode> attrs) {
		this.attrs = attrs;
	}
	
	public Node getNext() {
		return next;
	}

	public void setNext(Node next) {
		this.next = next;
	}

	public String toString(){
		return "\n"+print(0);
	}
	
	/**
	 * Indents one tab per depth. Text children print their trimmed value, and other children
	 * recurse one level deeper.
	 */
	private String print(int index){
		StringBuffer sb = new StringBuffer();
		printTab(sb,index);
		sb.append("<").append(this.getNodeName());
		for(AttrNode attr : attrs.values()){
			sb.append(" ").append(attr.getNodeName()).append("=").append(attr.getNodeValue());
		}
		sb.append(">").append("\n");
		for(Node n : this.getChildren()){
			if(n instanceof TextNode){
				printTab(sb,index+1);
				sb.append(n.getNodeValue().trim()).append("\n");
			}else {
				sb.append(n.print(index+1));
			}
		}
		printTab(sb,index);
		sb.append("</").append(this.getNodeName()).append(">").append("\n");
		return sb.toString();
	}

	private void printTab(StringBuffer sb, int index){
		for(int i=0 ; i< index; i++){
			sb.append("\t");
		}
	}
	
	/**
	 * Copies the name, type and attributes and clones the children, but shares the parent
	 * reference; nodeValue and next are not copied.
	 */
	public Node cloneObject(){
		Node node = new Node();
		node.setNodeName(this.getNodeName());
		node.setNodeType(this.getNodeType());
		node.setAttrs(this.cloneAttr(this.getAttrs()));
		cloneChildren(node);
		node.setParent(this.getParent());
		return node;
	}

	/**
	 * Gives node a fresh child list and re-adds clones through addChild, which rebuilds the next
	 * links and the tag index and sets each clone's parent to node. A TEXT child also becomes
	 * node's text; if there are several, the last one wins.
	 */
	public void cloneChildren(Node node) {
		List<Node> children = new CopyOnWriteArrayList<Node>();
		node.setChildren(children);
		for(Node child : getChildren()){
			if(child.getNodeType() == NodeType.TEXT){
				TextNode text = (TextNode)child.cloneObject();
				node.setText(text);
				node.addChild(text);
			}else{
				node.addChild(child.cloneObject());
			}
		}
	}

	/**
	 * Each attribute is cloned on its own; the clones keep the original attribute's parent.
	 */
	public Map<String, AttrNode> cloneAttr(Map<String, AttrNode> attrs) {
		Map<String, AttrNode> cloned = new HashMap<String, AttrNode>();
		for(Entry<String, AttrNode> e : attrs.entrySet()){
			cloned.put(e.getKey(), (AttrNode)e.getValue().cloneObject());
		} 
		return cloned;
	}
	
	/**
	 * Counts only ControlNode children with a matching tag and NORMAL children with a matching
	 * name. An index past the matches throws IndexOutOfBoundsException; index 1 gives the second
	 * match.
	 */
	public Node getElementByIndex(String name, int index){
		List<Node> result = new ArrayList<Node>();
		
		for(Node node : this.getChildren()){
			if(node instanceof ControlNode){
				ControlNode cn = (ControlNode) node;
				if(name.equals(cn.getTag())){
					result.add(cn);
				}
			}else{
				if(node.getNodeType() == NodeType.NORMAL){
					if(name.equals(node.getNodeName())){
						result.add(node);
					}
				}
			}
		}
		
		return result.get(index);
	}
	
	/**
	 * Matches by node name only, never by tag, and returns the first match or null.
	 */
	public Node getChild(String name){
		for(Node c : this.getChildren()){
			if(name.equals(c.getNodeName())){
				return c;
			}
		}
		
		return null;
	}
	
	public void  unformat(Object data , String xml){
		//为了解决空标签
		if (xml.endsWith("/>")){
			return;
		}
		String tagxml = getTagXml(getNodeName() , xml);
		//譬如<tag> 处理 attribute
		this.unformatAttr(data, tagxml);		
		//处理   child 子标签
		this.unformatChild(data, xml);
	}
	
	
	/**
	 * Takes the text between this node's start tag and the first closing tag with its name, then
	 * consumes it from the front. A child tag is matched by name to a child node, which gets the
	 * element through its closing tag. Unmatched tags are skipped the same way. The first content
	 * that is not a tag goes to the text node or to a leading FixLenNode.
	 */
	public void unformatChild(Object data , String xml){
		String tagxml = getTagXml(getNodeName() , xml);	
		String endXml="</" + getNodeName() + ">";
		int sIndex = xml.indexOf(tagxml);
		int endIndex = xml.indexOf(endXml);
		String childXml = xml.substring(sIndex+tagxml.length(), endIndex);
		while(!"".equals(childXml)){		
			// Example: childXml "  <a>1</a>" gives si 2 and tag "<a>". Plain text such as "00042"
			// has no '<', so tag is empty and the text branch handles it.
			int si = childXml.indexOf("<") == -1 ? 0 : childXml.indexOf("<");
			String tag = childXml.substring(si, childXml.indexOf(">")+1);
			// CDATA content is also treated as text.
			if(tag.endsWith(">") && tag.startsWith("<") && !tag.startsWith("<![CDATA[")){
				String tagName=null;
				// A tag with attributes is named by the text before its first space, so "<item
				// id=\"1\">" gives "item"; "<item/>" gives "item/".
				if (tag.contains(" ")) {
					tagName = tag.substring(1, tag.indexOf(" "));
				} else {
					tagName = tag.substring(1, tag.length() - 1);
				}
				//node 可能有多个子节点（孩子孙子） 所以循环摘取
				boolean isFindNode = false;
				for (Node child : this.getChildren()) {					
					if (child.getNodeName().equals(tagName)) {
						String endTag = "</" + tagName + ">";						
						// The child receives the element text through its first closing tag, and
						// that much is removed from the front of childXml.
						child.unformat(data, childXml.substring(0, childXml.indexOf(endTag) + endTag.length()));
						childXml = childXml.substring(childXml.indexOf(endTag) + endTag.length());
						isFindNode = true;
						break;
					}
					//无属性空标签
					if(tagName.endsWith("/") && child.getNodeName().equals(tagName.substring(0, tagName.length() - 1))){
							String tagName1=tagName.substring(0, tagName.length() - 1);
							// The self-closed child gets an empty element, so it still runs its
							// own unformat; clearing childXml then ends the loop.
							child.unformat(data, "<".concat(tagName1).concat("></").concat(tagName1).concat(">"));
							childXml="";
							isFindNode=true;
							break;						
					}							
				}
				if(!isFindNode){
					String endTag = "</" + tagName + ">";
					childXml = childXml.substring(childXml.indexOf(endTag)+ endTag.length());								
				}				
			}else {
				Node t = this.getText();
				// Fixed-length content is read by the first field, which hands the rest on.
				if(t == null && getChildren().size() > 0 && getChildren().get(0) instanceof FixLenNode){
					t = getChildren().get(0);
				}
				if(t != null){
					t.unformat(data, childXml);
				}	
				// Text ends the scan, so nothing after it in childXml is read.
				break;
			}						
		}
	}

	/**
	 * Splits the start tag on spaces and skips the first piece, which is the tag name. Only
	 * attributes whose definition value is a ${path} expression are stored: the quotes are cut,
	 * the entities reversed, and the value is stored at path. Example: definition id="${uid}" and
	 * tag <item id="7"> store "7" under "uid".
	 */
	public void unformatAttr(Object data , String tagxml){
		if(!tagxml.contains(" ")){
			return;
		}else{	
		String content = tagxml.substring(1, tagxml.length()-1);		
		String[] atts = content.split(" ");
		for (int i = 1; i < atts.length; i++) {
			String c[] = atts[i].split("=");
			/*
			 * Normally, you won't have more than "=" in your content, so this
			 * element will only occur by bad instance
			 */
			AttrNode a = this.getAttrs().get(c[0]);
			if (a != null) {
				String exp = a.getNodeValue();
				String value = c[1];
				if (exp.contains("${") && exp.contains("}")) {
					exp = exp.substring(2, exp.length() - 1);
					value = value.substring(1, value.length() - 1);
					for(Entry<Character , String> en : this.converts.entrySet()){
						value = value.replaceAll(en.getValue(), String.valueOf(en.getKey()));
					}
					
					setValue(data, exp, value);
				}
			}
		}
		}
	}
	
	
	/**
	 * Returns what the caller should treat as the stored object. List data gets value appended and
	 * exp is ignored. A Map entry that already holds a List gets value appended, but a List value
	 * returns the existing list instead. Any other Map entry is replaced. Beans follow the same
	 * rule through BeanUtils, and bean errors are ignored.
	 */
	public Object setValue(Object data, String exp, Object value) {
		if (data instanceof List) {
			((List) data).add(value);
		} else if (data instanceof Map) {
			Object ori = ((Map) data).get(exp);
			if (ori != null && ori instanceof List) {
				if (value instanceof List) {
					return ori;
				}
				((List) ori).add(value);
			} else {
				((Map) data).put(exp, value);
			}
		} else {
			try {
				Object ori = BeanUtils.getProperty(data, exp);
				if (ori != null && ori instanceof List) {
					((List) ori).add(value);
				} else {
					BeanUtils.setProperty(data, exp, value);
				}
			} catch (Exception e) {

			}
		}
		return value;
	}
	
	/**
	 * The start tag runs from the first "<"+name to the first '>' in xml, so xml must have no '>'
	 * before it. Example: "item" and "<item id=\"1\"><a/></item>" give "<item id=\"1\">".
	 */
	protected String getTagXml(String name, String xml){
		int index1 = xml.indexOf("<" + name);
		int index2 = xml.indexOf(">");
		return xml.substring(index1, index2+1);
	}
	
	public String format(Object context){
		StringBuffer sb = new StringBuffer();
		String nodeName = this.getNodeName();
		sb.append("<").append(nodeName);
		formatAttr(context, sb);
		sb.append(">");
		formatChild(context, sb);
		sb.append("</").append(nodeName).append(">");
		return sb.toString();
	}
	
	/**
	 * Only OBJECT and LOOP nodes move the context, to its value under element: a Map lookup, or a
	 * method named get plus element declared on the context's class. A List context throws, and a
	 * failed reflective call is printed and leaves the context unchanged.
	 */
	protected Object getChildData(Object context){
		if(getNodeType() == NodeType.OBJECT || getNodeType() == NodeType.LOOP){
			ControlNode n = (ControlNode)this;
			String element = n.getElement();
			if(context instanceof Map){
				context = ((Map)context).get(element);
			}else if(context instanceof List){
				throw new RuntimeException("not Support!");
			}else{
				try {
					context = context.getClass().getDeclaredMethod("get"+element, null).invoke(context, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return context;
	}
	
	protected void formatChild(Object context , StringBuffer sb){
		for(Node child : this.getChildren()){
			String xml = null;
			xml = child.format(context);
			sb.append(xml);
		}
	}
	
	/**
	 * Attributes named data, tag, class or element are definition settings and are not written.
	 * The others follow HashMap order, with each value resolved and escaped, so a value of a<b is
	 * written as name="a&lt;b".
	 */
	protected void formatAttr(Object context, StringBuffer sb) {
		for (AttrNode attr : getAttrs().values()) {
			if (FmtConstance.dataAttr.equals(attr.getNodeName())
					|| FmtConstance.tagAttr.equals(attr.getNodeName())
					|| FmtConstance.classAttr.equals(attr.getNodeName())
					|| FmtConstance.elementAttr.equals(attr.getNodeName())) {
				continue;
			}
			String value = getContextValue(context, attr.getNodeValue());
			for(Entry<Character , String> en : this.converts.entrySet()){
				if(value.contains(String.valueOf(en.getKey()))){
					value = value.replaceAll(String.valueOf(en.getKey()), en.getValue());
				}
			}
			sb.append(" ").append(attr.getNodeName()).append("=").append("\"")
					.append(value).append("\"");
		}
	}
	
	/**
	 * Any value containing both "${" and "}" is read as an expression: the first two characters
	 * and the last one are cut, so "${amt}" looks up amt. A null result writes an empty string.
	 */
	private String getContextValue(Object context, String nodeValue) {
		if (nodeValue.contains("${") && nodeValue.contains("}")) {
			nodeValue = nodeValue.substring(2, nodeValue.length() - 1);
			Object value = getValue(context, nodeValue);
			return value == null ? "" : value.toString();
		}
		return nodeValue;
	}
	
	/**
	 * A Map is read by key, and a List yields its first element whatever exp is. Other objects go
	 * through BeanUtils; if that fails, the expression text itself is returned and written
	 * literally.
	 */
	public Object getValue(Object context, String exp) {
		if (context instanceof Map) {
			return ((Map) context).get(exp);
		} else if (context instanceof List) {
			return ((List) context).get(0);
		}
		try {
			return BeanUtils.getProperty(context, exp);
		} catch (Exception e) {
			return exp;
		}

	}
	
}
