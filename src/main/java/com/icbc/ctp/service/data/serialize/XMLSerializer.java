package com.icbc.ctp.service.data.serialize;

import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedDataFactory;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedTypeHelper;
import com.icbc.ctp.service.data.xpath.ext.ObjectCreatorHelper;
import com.icbc.ctp.service.data.xpath.ext.Type;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tuscany.sdo.api.SDOUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads Java objects from XML marked up with their types.
 * <ul>
 * <li>{@value #TYPE_ATTR}="java:FQCN" (or a shown type such as "int") gives that class:
 * simple values from the text, maps with one entry per child element (tag = key), beans with one
 * property per child element.</li>
 * <li>{@value #TYPE_ATTR}="sdo:type" gives a data object of that SDO type (see
 * ExtendedTypeHelper.getType), one property per child element.</li>
 * <li>{@value #COLLECTION_ATTR}="list|set|array" gives a collection of the child elements, whatever
 * their tags; an array takes its item class from a type "java:FQCN[]".</li>
 * <li>Without type, an element with child elements is a HashMap, one without is its text.</li>
 * <li>{@value #NULL_ATTR}="true" gives null.</li>
 * </ul>
 * A Java type other than a simple value, a JDK map or collection (or an array of these) is refused
 * unless the declared type of the place it goes into (a bean property, or the expected class given)
 * allows it.
 */
public class XMLSerializer {

	public static final String TYPE_ATTR = "__type";

	public static final String COLLECTION_ATTR = "__collection";

	public static final String JAVA_PREFIX = "java:";

	public static final String SDO_PREFIX = "sdo:";

	public static final String NULL_ATTR = "__null";

	/** Tag of the items of a collection. */
	public static final String ITEM_TAG = "item";

	public Object unmarshall(Element element) {
		return unmarshall(element, null);
	}

	/**
	 * @param expected
	 *            class the value goes into when the element names no type itself, or null
	 */
	protected Object unmarshall(Element element, Class<?> expected) {
		if ("true".equals(attr(element, NULL_ATTR))) {
			return null;
		}
		String type = attr(element, TYPE_ATTR);
		String collection = attr(element, COLLECTION_ATTR);
		if (type == null && expected != null && expected != Object.class && !expected.isInterface()) {
			type = JAVA_PREFIX + expected.getName();
		}
		Class<?> named = type == null || type.startsWith(SDO_PREFIX) ? null : namedClass(type);
		if (named != null && !isValueClass(named) && (expected == null || expected == Object.class || !expected.isAssignableFrom(named))) {
			throw new IllegalArgumentException("Type [" + type + "] is not allowed here");
		}
		if (collection != null) {
			return readCollection(element, collection, type);
		}
		if (type == null) {
			return childElements(element).isEmpty() ? text(element) : readMap(element, new HashMap<Object, Object>());
		}
		if (type.startsWith(SDO_PREFIX)) {
			String name = type.substring(SDO_PREFIX.length());
			commonj.sdo.Type sdoType = ExtendedTypeHelper.eINSTANCE.getType(name);
			if (sdoType == null) {
				throw new IllegalArgumentException("SDO type [" + name + "] not found");
			}
			return readDataObject(element, sdoType);
		}
		Type javaType = new Type(type.startsWith(JAVA_PREFIX) ? type.substring(JAVA_PREFIX.length()) : type);
		Object empty = ObjectCreatorHelper.createObject(javaType, null);
		if (empty == null || isSimple(empty)) {
			return ObjectCreatorHelper.createObject(javaType, text(element));
		}
		if (empty instanceof DataObject) {
			return readDataObject(element, ((DataObject) empty).getType());
		}
		if (empty instanceof Map) {
			return readMap(element, (Map) empty);
		}
		if (empty instanceof Collection) {
			return readItems(element, (Collection) empty);
		}
		if (empty.getClass().isArray()) {
			return ObjectCreatorHelper.createObject(javaType, readItems(element, new ArrayList<Object>()));
		}
		return readBean(element, empty);
	}

	protected static boolean isSimple(Object value) {
		return value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Date || value instanceof BigDecimal
				|| value instanceof BigInteger || value instanceof Enum;
	}

	/**
	 * Values made from text, the JDK's maps and collections, and arrays of these: the classes that
	 * may be named where no declared type asks for another.
	 */
	private static boolean isValueClass(Class<?> c) {
		if (c.isArray()) {
			return isValueClass(c.getComponentType());
		}
		return c.isPrimitive() || c.isEnum() || c == String.class || c == Boolean.class || c == Character.class
				|| Number.class.isAssignableFrom(c) || Date.class.isAssignableFrom(c)
				|| ((Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c)) && c.getName().startsWith("java.util."));
	}

	/** The class a Java or shown type names, not initialized; null for an SDO or unknown name. */
	private static Class<?> namedClass(String type) {
		String name = type.startsWith(JAVA_PREFIX) ? type.substring(JAVA_PREFIX.length()).trim() : type;
		if (name.indexOf('<') != -1 && name.lastIndexOf('>') > name.indexOf('<')) {
			name = name.substring(0, name.indexOf('<')) + name.substring(name.lastIndexOf('>') + 1);
		}
		return ObjectCreatorHelper.classOf(name);
	}

	private Object readCollection(Element element, String collection, String type) {
		String className = type == null ? null : type.startsWith(JAVA_PREFIX) ? type.substring(JAVA_PREFIX.length()) : type;
		if ("array".equalsIgnoreCase(collection)) {
			List<Object> items = readItems(element, new ArrayList<Object>());
			if (className == null || !className.endsWith("[]")) {
				return items.toArray();
			}
			return ObjectCreatorHelper.createObject(new Type(className), items);
		}
		Collection<Object> target = null;
		if (className != null && !className.endsWith("[]")) {
			Object o = ObjectCreatorHelper.createObject(new Type(className), null);
			if (o instanceof Collection) {
				target = (Collection<Object>) o;
			}
		}
		if (target == null) {
			target = "set".equalsIgnoreCase(collection) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
		}
		return readItems(element, target);
	}

	private <C extends Collection> C readItems(Element element, C items) {
		for (Element child : childElements(element)) {
			items.add(unmarshall(child));
		}
		return items;
	}

	private Map readMap(Element element, Map map) {
		for (Element child : childElements(element)) {
			map.put(name(child), unmarshall(child));
		}
		return map;
	}

	private Object readBean(Element element, Object bean) {
		for (Element child : childElements(element)) {
			String name = name(child);
			try {
				PropertyDescriptor desc = PropertyUtils.getPropertyDescriptor(bean, name);
				if (desc == null || desc.getWriteMethod() == null) {
					continue;
				}
				BeanUtils.setProperty(bean, name, unmarshall(child, desc.getPropertyType()));
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalArgumentException("Can not set property [" + name + "] of " + bean.getClass().getName(), e);
			}
		}
		return bean;
	}

	private DataObject readDataObject(Element element, commonj.sdo.Type type) {
		DataObject dataObject = ExtendedDataFactory.eINSTANCE.create(type);
		for (Element child : childElements(element)) {
			String name = name(child);
			Property property = dataObject.getInstanceProperty(name);
			Object value;
			if (property != null && attr(child, TYPE_ATTR) == null && attr(child, COLLECTION_ATTR) == null
					&& attr(child, NULL_ATTR) == null) {
				value = property.getType().isDataType() ? SDOUtil.createFromString(property.getType(), text(child))
						: readDataObject(child, property.getType());
			} else {
				value = unmarshall(child);
			}
			if (property != null && property.isMany()) {
				if (value instanceof Collection) {
					dataObject.getList(property).addAll((Collection) value);
				} else {
					dataObject.getList(property).add(value);
				}
			} else if (value != null || property != null) {
				// an open property is not made for a null; left unset, it reads as null
				dataObject.set(name, value);
			}
		}
		return dataObject;
	}

	protected static String attr(Element element, String name) {
		String value = element.getAttribute(name);
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	protected static String name(Element element) {
		return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
	}

	protected static List<Element> childElements(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) n);
			}
		}
		return children;
	}

	protected static String text(Element element) {
		return element.getTextContent();
	}
}
