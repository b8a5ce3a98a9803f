/*
 * Data element that keeps every XML attribute other than id and value as a string parameter map.
 * It fills that map in initializeFrom and deep-copies it in clone, alongside the inherited name
 * and value.
 */
package com.icbc.cte.base;

import com.icbc.ctp.util.CloneUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DataElementExt
 * 
 */
@SuppressWarnings("unchecked")
public class DataElementExt extends DataElement  {
	private static final long serialVersionUID = -7833414806063599315L;

	/**
	 * Extra attributes from the defining node, keyed by attribute name.
	 */
	private Map<String,String> hParameters;

	public DataElementExt() {
	}

	public DataElementExt(String name) {
		super(name);
	}

	public DataElementExt(String Name, Object value) {
		super(Name, value);
	}

	public Map<String,String> getParameters() {
		return hParameters;
	}

	public void setParameters(Map<String,String> hParams) {
		hParameters = hParams;
	}

	public Object initializeFrom(Node node) {
		// 首先将所需要的参数和值读入
		NamedNodeMap attrMap = node.getAttributes();
		Map<String,String> hParams = new HashMap<String,String>(5);

		String attrName, attrValue;

		for (int i = 0; i < attrMap.getLength(); i++) {
			Node attrNode = attrMap.item(i);
			attrName = attrNode.getNodeName();
			attrValue = attrNode.getNodeValue();
			// id and value are left out because the superclass stores them as name and value.
			if (attrName != null && !attrName.equals("id") && !attrName.equals("value"))
				hParams.put(attrName, attrValue);
		}
		setParameters(hParams);
		// Returning null tells the XML readers not to attach child elements to this element.
		super.initializeFrom(node);
		return null;
	}

	public Object getParamValue(String paramName) {
		if (paramName == null)
			return null;
		return (Object) getParameters().get(paramName);
	}

	public Object clone() throws CloneNotSupportedException {
		DataElementExt toClone = null;
		try {
			Object value = this.getValue();
			if (value != null) {
				toClone = new DataElementExt(this.getName(), CloneUtil.cloneObject(value));
			} else {
				toClone = new DataElementExt(this.getName());
			}

			// Parameters are deep-copied through CloneUtil, so the clone does not share the map;
			// any copy failure becomes a CloneNotSupportedException.
			toClone.setParameters((Map<String,String>) CloneUtil.cloneObject(hParameters));

			return toClone;
		} catch (Exception ee) {
			throw new CloneNotSupportedException("clone Dataelement " + this.getName() + " failure,exception:"
					+ ee.getMessage());
		}
	}

}
