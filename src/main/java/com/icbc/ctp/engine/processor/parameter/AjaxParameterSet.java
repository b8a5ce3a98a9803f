/*
 * Reads parameters and data from an XML document that the client sends URL-encoded in the
 * __ajaxParam parameter. init parses the document, stores each root/params/param key and value
 * through setValue, and keeps the document. beforeBuildContext, called from build, takes the
 * root/data elements named after each declared input and sets their type attributes via
 * buildElement and clientType. It unmarshals them together as one map with XMLSerializer and
 * writes each entry into the context. Finally it creates empty objects for inputs still missing,
 * so init must run before build.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.infra.config.impl.ConfigurationRegister;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.ProcessorExceptionCode;
import com.icbc.ctp.service.data.serialize.XMLSerializer;
import com.icbc.ctp.utility.ClassUtil;
import com.icbc.ctp.utility.XmlUtil;

import commonj.sdo.DataObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AjaxParameterSet extends AbstractParameterSet {
	
	private static final Log logger = LogFactory
			.getLog(AjaxParameterSet.class);

	private Document xmlDom;
	
	public static final String PRIVATE_TYPE="__type";
	
	/**
	 * Returns the "<?...?>" declaration only when at most two non-blank characters precede it. For
	 * example, "<?xml version='1.0' encoding='GBK'?><root/>" gives the declaration. A later "<?",
	 * or one without a closing "?>", gives "".
	 */
	private static String getXMLHeader(String xml){
		int start = xml.indexOf("<?");
		if(start != -1){
			if(xml.substring(0, start).trim().length()<=2){
				int end = xml.indexOf("?>", start);
				if(end != -1){
					return xml.substring(start, end + 2);
				}
			}
		}
		return "";
	}
	
	/**
	 * 解析请求中的__ajaxParam参数
	 */
	public void init() {
		StringBuffer buffer = new StringBuffer();
		try {
			String ajaxParam = (String)request.getParameter("__ajaxParam"); 
			if(null==ajaxParam){
				// A missing parameter becomes an empty document with params and data sections, so
				// the later node lookups find both sections. A blank decoded value gets the same
				// document below.
				ajaxParam = "<root><params></params><data></data></root>";
			}
			// URLDecoder turns '+' into a space as well as decoding %xx escapes, so a literal plus
			// in the XML must arrive encoded.
			buffer=new StringBuffer(URLDecoder.decode(ajaxParam, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			logger.error(e1);
			throw new RuntimeException(e1);
		}
		try {
			if (buffer.toString().trim().equals("")) {
				buffer.append("<root><params></params><data></data></root>");
			}
			Document document = null;
			String xml = buffer.toString();
			// If the declaration names no encoding, the configured request encoding is passed to
			// the parser, with UTF-8 when none is configured. Otherwise the declared encoding is
			// left to the parser.
			if (!(getXMLHeader(xml).contains("encoding"))) {
				String encoding = ConfigurationRegister.getConfiguration(
						"APP:SYSTEM")
						.getConfigValue("Access-Http", "Encoding", "Request");
				if (null == encoding || "".equals(encoding.trim())) {
					encoding = "UTF-8";
				}
				document = XmlUtil.parseStringThrowsException(xml, encoding);
			} else {
				document = XmlUtil.parseString(xml);
			}
			Node paramNode = XmlUtil.findNode(document, "root/params");

			if (null != paramNode) {
				NodeList params = XmlUtil.findNodes(document,
						"root/params/param");
				// Each param's key and value texts are stored as Strings. A key ending in
				// "/__type" records a client type instead of a value.
				for (int i = 0; i < params.getLength(); i++) {
					String name = XmlUtil.getNodeValue(params.item(i), "key");
					String value = XmlUtil
							.getNodeValue(params.item(i), "value");
					this.setValue(name, value);
				}
			}
			this.setXmlDom(document);
		} catch (Exception e) {
			logger.error(e);
			throw new CTPRuntimeException(
					ProcessorExceptionCode.PROCESSOR_DEBUG_00004,
					"AjaxParameterSet.init", e);
		}
	}
	
	/**
	 * 构建上下文前，将请求XML中的数据节点反序列化后放入上下文
	 */
	public void beforeBuildContext(InputDefinition[] vars, IContext context) {
		// Filled while elements are gathered below, and read both by the serializer subclass and
		// by the copy loop. It is therefore complete before unmarshall runs.
		Map<String, InputDefinition> varMapping = new HashMap<String, InputDefinition>();
		Node dataNode = XmlUtil.findNode(xmlDom, "root/data");
		XMLSerializer xmls = new XMLSerializer() {
			// a variable's own element may name a class of the variable's type (checked in buildElement)
			protected Object unmarshall(Element element, Class<?> expected) {
				Node parent = element.getParentNode();
				// mapData is never attached to a parent, so this test holds only for mapData's
				// direct children, which are the input elements. Such an element with a type
				// attribute is unmarshalled as its declared input's class; nested elements keep
				// the expected class passed in.
				InputDefinition var = parent != null && parent.getParentNode() == null
						&& attr(element, TYPE_ATTR) != null ? varMapping.get(name(element)) : null;
				return super.unmarshall(element, var != null ? ParameterType.whichType(var.getType()).getTypeClass() : expected);
			}
		};
		Document document = dataNode.getOwnerDocument();
		Element mapData = document.createElement("mapData");
		// mapData is typed as a HashMap, and its result is cast to Map below with one entry per
		// input name.
		mapData.setAttribute(PRIVATE_TYPE, "java:java.util.HashMap");
		for (InputDefinition var : vars) {
			String name = var.getName();
			// Elements are matched by each input's name under root/data. appendChild moves each
			// one out of the request document, so a repeated call would find none left.
			NodeList nodes = XmlUtil.findNodes(dataNode, name);
			int len = nodes.getLength();
			for (int i = 0; i < len; i++) {
				Element elem = (Element) nodes.item(i);
				buildElement(elem, var);
				mapData.appendChild(elem);
				varMapping.put(var.getName(), var);
			}
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("Ajax parameter XML: [" + XmlUtil.node2String(mapData) + "]");
		}
		try {
			Map dataMap = (Map) xmls.unmarshall(mapData);
			for (Object key : dataMap.keySet()) {
				Object value = dataMap.get(key);
				InputDefinition var = varMapping.get(key);
				ParameterType paramType = ParameterType.whichType(var.getType());
				Object obj = paramType.newTypeObject();
				// 先加入集合类型来处理，暂时把集合类型处理为数组，以便和js中的处理一致。
				boolean isArray = (paramType.getType() == null) ? false : (paramType
						.getType().contains("[]"));
				// Types whose name contains "[]" are copied element by element into the fresh
				// array from newTypeObject. If that array is shorter, Array.set throws, and the
				// failure is reported as an unmarshall error below.
				if (isArray) {
					int arrayLength = Array.getLength(value);
					for (int i = 0; i < arrayLength; i++) {
						Array.set(obj, i, Array.get(value, i));
					}
				} else {
					obj = value;
				}
				
				context.setValueAt((String) key, obj);
			}
		} catch (Exception e) {
			logger.error(e);
			throw new CTPRuntimeException(ProcessorExceptionCode.PROCESSOR_DEBUG_00005,
					"cannot unmarshall xml to object!", e);
		}
		
		// Runs last, so objects are only created for declared inputs that the data section did not
		// set.
		instanceServerVars(vars, context);
		
	}

	/**
	 * 按变量定义为请求XML中的数据节点设置类型属性
	 * 
	 * @param elem
	 * @param var
	 */
	private void buildElement(Element elem, InputDefinition var) {
		
		ParameterType paramType = ParameterType.whichType(var.getType());
		Object obj = null;
		try {
			obj = paramType.newTypeObject();
		} catch (TypeConvertException e) {
			e.printStackTrace();
		}
		// When no sample object can be made, the element keeps the client's type attribute only if
		// it fits the type class; otherwise the attribute is set to empty.
		if (null == obj) {
			if (null != elem) {
				elem.setAttribute(AjaxParameterSet.PRIVATE_TYPE, clientType(elem, paramType.getTypeClass()));
			}
			return;
		}
		Class<?> typeClass = obj.getClass();
		if (null != elem) {
			boolean isCollection = false;
			// 处理数组类型
			if (typeClass.isArray()) {
				elem.setAttribute("__collection", "array");
				isCollection = true;
			}
			// 处理List类型
			if (List.class.isAssignableFrom(typeClass)) {
				elem.setAttribute("__collection", "list");
				isCollection = true;
			}
			// 处理Set类型
			if (Set.class.isAssignableFrom(typeClass)) {
				elem.setAttribute("__collection", "set");
				isCollection = true;
			}
			String __type = clientType(elem, typeClass);
			// For SDO objects a compatible client type wins, falling back to the declared type
			// when the client gave none.
			if (obj instanceof DataObject) {
				if (__type.equals("")) {
					__type = var.getType();
				}
			} else {
				if (isCollection || typeClass.isInterface()) {
				} else {
					__type = var.getType();
				}
			}
			elem.setAttribute(AjaxParameterSet.PRIVATE_TYPE, __type);
		}
	}

	/**
	 * 请求中的类型属性：SDO类型，或可赋给变量类型的类，才保留；否则为空
	 */
	private static String clientType(Element elem, Class<?> varClass) {
		// For example, "java:java.util.ArrayList" is kept for a List-typed variable, but
		// "java:java.lang.String" is not. "sdo:" types are kept only for DataObject variables. An
		// unloadable class name throws, and the method returns "".
		String type = elem.getAttribute(AjaxParameterSet.PRIVATE_TYPE).trim();
		if (type.equals("")) {
			return type;
		}
		try {
			if (type.startsWith("sdo:")) {
				return DataObject.class.isAssignableFrom(varClass) ? type : "";
			}
			return varClass.isAssignableFrom(ClassUtil.forName(type.startsWith("java:") ? type.substring(5) : type)) ? type : "";
		} catch (Exception e) {
			return "";
		}
	}

	public Document getXmlDom() {
		return xmlDom;
	}

	public void setXmlDom(Document xmlDom) {
		this.xmlDom = xmlDom;
	}
}
