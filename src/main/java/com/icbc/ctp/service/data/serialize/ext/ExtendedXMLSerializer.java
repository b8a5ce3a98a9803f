/*
 * Writes Java values, maps, collections, arrays, beans and SDO data objects as DOM elements
 * carrying the __type, __collection and __null markup that the inherited unmarshall reads back.
 * marshall makes a fresh document and calls write, which recurses through writeDataObject,
 * writeBean and the map, collection and array branches, adding one to level for each child. The
 * ancestors identity map holds only the objects on the current path: write adds a value before
 * writing its children and removes it afterwards. The option field is read on every write call, so
 * a new option applies to the next marshall.
 */
package com.icbc.ctp.service.data.serialize.ext;

import com.icbc.ctp.service.data.sdo.ext.data.sdo.DataUtil;
import com.icbc.ctp.service.data.serialize.XMLSerializer;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Also writes Java objects in the marked-up XML that {@link XMLSerializer} reads. Associated
 * objects deeper than the option's depth, objects already being written higher up (cycles) and
 * null values of maps and beans are left out; any other null is written marked as null.
 */
public class ExtendedXMLSerializer extends XMLSerializer {

	/**
	 * Starts with depth -1, so every level is written until setOption replaces it.
	 */
	private SerializeOption option = new SerializeOption();

	public SerializeOption getOption() {
		return option;
	}

	public void setOption(SerializeOption option) {
		this.option = option;
	}

	/**
	 * Returns the value as the root element, named rootName, of a new document.
	 */
	public Element marshall(Object value, String rootName) {
		Document document;
		try {
			// Each call builds its own document, and the returned root belongs to it.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException("Can not create a DOM document", e);
		}
		// Level 0 is the root; an IdentityHashMap compares by reference, so two equal but distinct
		// maps or beans are not taken for a cycle.
		Element root = write(document, rootName, value, 0, new IdentityHashMap<Object, Object>());
		if (root == null) {
			root = document.createElement(rootName);
		}
		document.appendChild(root);
		return root;
	}

	/** Returns null when the value is left out. */
	private Element write(Document document, String name, Object value, int level, Map<Object, Object> ancestors) {
		Element element = document.createElement(name);
		if (value == null) {
			// Written as an empty element; unmarshall checks __null first and returns null without
			// reading any other attribute.
			element.setAttribute(NULL_ATTR, "true");
			return element;
		}
		if (isSimple(value)) {
			// Enum constants use getDeclaringClass because a constant with a body belongs to an
			// anonymous subclass, not the enum class; for example, Integer 5 gives
			// __type="java:java.lang.Integer" with text "5".
			element.setAttribute(TYPE_ATTR, JAVA_PREFIX + (value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : value.getClass()).getName());
			element.setTextContent(DataUtil.toString(value));
			return element;
		}
		// Null and simple values are handled above this check, so they are written at any depth
		// and only containers, beans and data objects are cut; with depth 1, the root's children
		// at level 1 are written and their object children at level 2 are left out.
		if ((option.getDepth() >= 0 && level > option.getDepth()) || ancestors.containsKey(value)) {
			return null;
		}
		ancestors.put(value, value);
		try {
			if (value instanceof DataObject) {
				writeDataObject(document, element, (DataObject) value, level, ancestors);
			} else if (value instanceof Map) {
				// The concrete map class is recorded so reading recreates it; keys become tag
				// names through String.valueOf, and keys with null values are absent after
				// reading.
				element.setAttribute(TYPE_ATTR, JAVA_PREFIX + value.getClass().getName());
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					if (entry.getValue() != null) {
						append(element, write(document, String.valueOf(entry.getKey()), entry.getValue(), level + 1, ancestors));
					}
				}
			} else if (value instanceof Collection) {
				// Only the collection marker is written, so reading builds a LinkedHashSet or
				// ArrayList rather than the original class.
				element.setAttribute(COLLECTION_ATTR, value instanceof Set ? "set" : "list");
				for (Object item : (Collection<?>) value) {
					append(element, write(document, ITEM_TAG, item, level + 1, ancestors));
				}
			} else if (value.getClass().isArray()) {
				element.setAttribute(COLLECTION_ATTR, "array");
				// For example, an int[] gives "java:int[]", which classOf resolves through its
				// primitive names; each item is an element named ITEM_TAG.
				element.setAttribute(TYPE_ATTR, JAVA_PREFIX + value.getClass().getComponentType().getName() + "[]");
				for (int i = 0; i < Array.getLength(value); i++) {
					append(element, write(document, ITEM_TAG, Array.get(value, i), level + 1, ancestors));
				}
			} else {
				writeBean(document, element, value, level, ancestors);
			}
		} finally {
			// Removing in finally lets an object shared by two sibling branches be written under
			// both, and leaves the map clean when a bean property read throws.
			ancestors.remove(value);
		}
		return element;
	}

	private void writeDataObject(Document document, Element element, DataObject dataObject, int level,
			Map<Object, Object> ancestors) {
		// The reader passes the text after "sdo:", here uri#name, to ExtendedTypeHelper.getType.
		element.setAttribute(TYPE_ATTR, SDO_PREFIX + dataObject.getType().getURI() + "#" + dataObject.getType().getName());
		for (Object p : dataObject.getInstanceProperties()) {
			Property property = (Property) p;
			// Unset properties are skipped, so defaults are not written out.
			if (!dataObject.isSet(property)) {
				continue;
			}
			if (property.isMany()) {
				// One element per item, all named after the property; readDataObject adds each one
				// back to the list, and null items are written marked null.
				for (Object item : (List<?>) dataObject.getList(property)) {
					append(element, write(document, property.getName(), item, level + 1, ancestors));
				}
			} else {
				append(element, write(document, property.getName(), dataObject.get(property), level + 1, ancestors));
			}
		}
	}

	private void writeBean(Document document, Element element, Object bean, int level, Map<Object, Object> ancestors) {
		element.setAttribute(TYPE_ATTR, JAVA_PREFIX + bean.getClass().getName());
		try {
			// Stopping at Object keeps getClass from being read as a property.
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor desc : info.getPropertyDescriptors()) {
				if (desc.getReadMethod() == null) {
					continue;
				}
				Object propertyValue = desc.getReadMethod().invoke(bean);
				// Null bean properties are left out rather than marked null.
				if (propertyValue != null) {
					append(element, write(document, desc.getName(), propertyValue, level + 1, ancestors));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Can not read the properties of " + bean.getClass().getName(), e);
		}
	}

	private static void append(Element parent, Element child) {
		// Children that write left out come back as null and are dropped here.
		if (child != null) {
			parent.appendChild(child);
		}
	}
}
