package com.icbc.ctp.service.data.xpath;

import com.icbc.ctp.service.data.xpath.ext.XPathValidator;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tuscany.sdo.api.SDOUtil;

/**
 * Reads and writes values in a tree of maps, lists, arrays, beans and SDO data objects by a path
 * such as "order/items[2]/price" (see {@link XPathValidator}). "@name" and "name" both mean the
 * property name; indexes count from 1.
 */
public class XPathLocator {

	/** One step of a path: a property name and an optional 1-based index (0 when absent). */
	private static class Step {
		String name;

		int index;

		Step(String text) {
			if (text.startsWith("@")) {
				text = text.substring(1);
			}
			int b = text.indexOf('[');
			if (b == -1) {
				name = text;
			} else {
				name = text.substring(0, b);
				index = Integer.parseInt(text.substring(b + 1, text.length() - 1));
			}
		}

		public String toString() {
			return index == 0 ? name : name + "[" + index + "]";
		}
	}

	public static XPathLocator newInstance() {
		return new XPathLocator();
	}

	private List<Step> parse(String xpath) {
		if (!XPathValidator.validate(xpath)) {
			throw new IllegalArgumentException("Invalid path [" + xpath + "]");
		}
		List<Step> steps = new ArrayList<Step>();
		for (String part : xpath.trim().split("/")) {
			if (part.length() > 0) {
				steps.add(new Step(part));
			}
		}
		return steps;
	}

	/**
	 * Returns the value at the path, or null when a node on the way is missing or an index is past
	 * the end. A name that is no property of a bean or data object fails.
	 */
	public Object getValue(Object root, String xpath) {
		Object node = root;
		for (Step step : parse(xpath)) {
			node = get(node, step);
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	/**
	 * Sets the value at the path. A missing list under an indexed last step is created, and an
	 * index one past the end appends. Missing nodes on the way are created as maps (or lists for
	 * indexed steps) only when createPath is true; otherwise they fail.
	 */
	public void setValue(Object root, String xpath, Object value, boolean createPath) {
		List<Step> steps = parse(xpath);
		Object node = root;
		for (int i = 0; i < steps.size() - 1; i++) {
			Step step = steps.get(i);
			Object child = get(node, step);
			if (child == null) {
				if (!createPath) {
					throw new IllegalArgumentException("Path [" + xpath + "] not found at step [" + step + "]");
				}
				child = new HashMap<String, Object>();
				set(node, step, child);
			}
			node = child;
		}
		set(node, steps.get(steps.size() - 1), value);
	}

	private Object get(Object node, Step step) {
		return item(property(node, step.name), step.index);
	}

	private Object property(Object node, String name) {
		if (node == null) {
			return null;
		}
		if (node instanceof DataObject) {
			DataObject dataObject = (DataObject) node;
			Property property = dataObject.getInstanceProperty(name);
			if (property == null) {
				if (dataObject.getType().isOpen()) {
					return null;
				}
				throw new IllegalArgumentException("No property [" + name + "] in type " + dataObject.getType().getName());
			}
			return dataObject.get(property);
		}
		if (node instanceof Map) {
			return ((Map) node).get(name);
		}
		try {
			return PropertyUtils.getSimpleProperty(node, name);
		} catch (Exception e) {
			throw new IllegalArgumentException("Can not read property [" + name + "] of " + node.getClass().getName(), e);
		}
	}

	/** The index-th (1-based) item of a list or array; a single value is its own first item. */
	private Object item(Object value, int index) {
		if (index == 0 || value == null) {
			return value;
		}
		if (value instanceof List) {
			List list = (List) value;
			return index <= list.size() ? list.get(index - 1) : null;
		}
		if (value.getClass().isArray()) {
			return index <= Array.getLength(value) ? Array.get(value, index - 1) : null;
		}
		return index == 1 ? value : null;
	}

	private void set(Object node, Step step, Object value) {
		if (step.index == 0) {
			setProperty(node, step.name, value);
			return;
		}
		Object container = property(node, step.name);
		if (container == null) {
			container = new ArrayList<Object>();
			setProperty(node, step.name, container);
			container = property(node, step.name);
		}
		if (container instanceof List) {
			List list = (List) container;
			while (list.size() < step.index - 1) {
				list.add(null);
			}
			if (list.size() == step.index - 1) {
				list.add(value);
			} else {
				list.set(step.index - 1, value);
			}
		} else if (container.getClass().isArray()) {
			Array.set(container, step.index - 1, value);
		} else if (step.index == 1) {
			setProperty(node, step.name, value);
		} else {
			throw new IllegalArgumentException("[" + step + "] is not a collection");
		}
	}

	private void setProperty(Object node, String name, Object value) {
		if (node instanceof DataObject) {
			DataObject dataObject = (DataObject) node;
			Property property = dataObject.getInstanceProperty(name);
			Class<?> instanceClass = property == null ? null : property.getType().getInstanceClass();
			if (property != null && property.getType().isDataType() && value instanceof String
					&& (instanceClass == null || !instanceClass.isInstance(value))) {
				value = SDOUtil.createFromString(property.getType(), (String) value);
			}
			dataObject.set(name, value);
		} else if (node instanceof Map) {
			((Map) node).put(name, value);
		} else if (node == null) {
			throw new IllegalArgumentException("Can not set [" + name + "] on null");
		} else {
			try {
				BeanUtils.setProperty(node, name, value);
			} catch (Exception e) {
				throw new IllegalArgumentException("Can not set property [" + name + "] of " + node.getClass().getName(), e);
			}
		}
	}
}
