/*
 * Converts between the CTE data containers and plain Java collections, and looks up elements in a
 * context. toIndexCollection, toKeyedCollection, put and genDataElement walk Collections and Maps
 * recursively through the private genDataElement, wrapping lists as IndexedCollection, maps as
 * KeyedCollection and other values as DataElement. An identity map shared within one call lets a
 * repeated or self-referencing value convert once. The reverse path (toMap, toCollection,
 * parseDataElement) unwraps those containers into Vector and HashMap. The getElementAt and
 * getValueAt overloads resolve an element by name with a fallback default name.
 */
package com.icbc.cte.util;

import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.Context;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class XCollUtil {
    
    public static String DEBUG_VER = "<#NOVA2.4.0#TSS2.4.0#F-CTP2.1.0.0>";

    public static String DEBUG_PRG_VER = "<#ctp#051026#N#0000#>";	
	/**
	 * 在行集中取满足执定字段及字段值的所有的行对象
	 * 
	 * @param
	 * iColl
	 *            对象必须为行集数组
	 * @param
	 * fieldName
	 *            为条件字段
	 * @param
	 * value
	 *            为字段的值
	 * @return List 结果由符号条件的所有行对象集合
	 */
	public static List getKeyedCollection(IndexedCollection iColl,
			String fieldName, Object value) throws CTEObjectNotFoundException {
		List rows = new Vector();
		// The null check runs before any row is read, so a null argument fails with
		// IllegalArgumentException instead of returning an empty list.
		if (iColl == null || fieldName == null || value == null) {
			throw new IllegalArgumentException("parameters could not be null!");
		}
		// Entries that are not KeyedCollection rows, and rows whose field is null or unequal, are
		// skipped; the match is fieldValue.equals(value), so an Integer 1 does not match the
		// String "1".
		for (int i = 0; i < iColl.size(); i++) {
			Object obj = iColl.getElement(i);
			if (obj instanceof KeyedCollection) {
				KeyedCollection row = (KeyedCollection) obj;
				Object fieldValue = row.getValueAt(fieldName);
				if (fieldValue != null && fieldValue.equals(value)) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

    

	/**
	 * 获取由dataField定义的数据
	 * 
	 * @param params
	 *            数据容器
	 * @param
	 * context 上下文对象
	 * @param
	 * elementFieldName 字段名（它的字段内容为元素名）
	 * @param
	 * defaultElementName 默认的元素名，当没有指定字段的时候有效
	 * @return @throws
	 * CTEObjectNotFoundException
	 */
	public static Object getElementAt(KeyedCollection params, Context context,
			String elementFieldName, String defaultElementName)
			throws CTEObjectNotFoundException {
		LogFactory.getLog(XCollUtil.class);
		Object element = null;
		String elementName = null;
		try {
			// A missing field is swallowed, leaving elementName null, so the lookup below falls
			// back to defaultElementName.
			elementName = (String)params.getValueAt(elementFieldName);
		} catch (CTEObjectNotFoundException ex1) {
		}
		element = getElementAt(context, elementName, defaultElementName);
		return element;
	}

	/**
	 * 获取由dataField定义的数据
	 * 
	 * @param
	 * context 上下文对象
	 * @param
	 * elementName 元素名
	 * @param
	 * defaultElementName 默认的元素名，当元素名没有指定的时候有效
	 * @return @throws
	 * CTEObjectNotFoundException
	 */
	public static Object getElementAt(Context context, String elementName,
			String defaultElementName) throws CTEObjectNotFoundException {
		Log log = LogFactory.getLog(XCollUtil.class);
		Object element = null;
		// A non-null elementName always takes priority: the default is never consulted in that
		// case, whatever the lookup returns.
		if (elementName != null) {
			log.debug("->cte", "Get element from " + elementName);
			element = context.getElementAt(elementName);
		} else if (defaultElementName != null) {
			log.debug("->cte", "Get element from default element "
					+ defaultElementName);
			element = context.getElementAt(defaultElementName);
		}
		// When both names are null nothing is looked up, and the message then reads "null not
		// found!".
		if (element == null) {
			throw new CTEObjectNotFoundException(elementName + " not found!");
		}
		return element;
	}

	/**
	 * 获取由dataField定义的数据
	 * 
	 * @param params
	 *            数据容器
	 * @param
	 * context 上下文对象
	 * @param
	 * elementFieldName 字段名（它的字段内容为元素名）
	 * @param
	 * defaultElementName 默认的元素名，当没有指定字段的时候有效
	 * @return @throws
	 * CTEObjectNotFoundException
	 */
	public static Object getValueAt(KeyedCollection params, Context context,
			String elementFieldName, String defaultElementName)
			throws CTEObjectNotFoundException {
		Object element = getElementAt(params, context, elementFieldName,
				defaultElementName);
		// IndexedCollection and KeyedCollection are DataElement subtypes here, so they too are
		// replaced by whatever getValue returns; any other object is returned as found.
		if (element instanceof DataElement) {
			return ((DataElement) element).getValue();
		}
		return element;
	}

	/**
	 * 获取由dataField定义的数据
	 * 
	 * @param
	 * context 上下文对象
	 * @param
	 * elementName 元素名
	 * @param
	 * defaultElementName 默认的元素名，当元素名没有指定的时候有效
	 * @return @throws
	 * CTEObjectNotFoundException
	 */
	public static Object getValueAt(Context context, String elementName,
			String defaultElementName) throws CTEObjectNotFoundException {
		Object element = getElementAt(context, elementName, defaultElementName);
		// Same unwrapping as the overload above, but the element name is given directly instead of
		// read from a field in params.
		if (element instanceof DataElement) {
			return ((DataElement) element).getValue();
		}
		return element;
	}

	public static IndexedCollection toIndexCollection(Collection collection) {
		IndexedCollection result = new IndexedCollection();
		// Tracks values already converted so that a shared or self-containing collection becomes
		// one element. SimpleMap compares keys by identity only and never calls hashCode on them.
		Map value2element = new SimpleMap();
		addAll(value2element, result, collection);
		return result;
	}

	public static KeyedCollection toKeyedCollection(Map map) {
		KeyedCollection kColl = new KeyedCollection();
		// A fresh identity map per call, so shared values are tracked only within this one
		// conversion.
		Map value2element = new SimpleMap();
		putAll(value2element, kColl, map);
		return kColl;
	}

	private static void putAll(Map value2element, KeyedCollection kColl, Map map) {
		Set keys = map.keySet();
		java.util.Iterator it = keys.iterator();
		while (it.hasNext()) {
			// Each key is cast to String, so a map with non-String keys fails with
			// ClassCastException.
			String name = (String) it.next();
			Object value = map.get(name);
			put(value2element, kColl, name, value);
		}
	}

	public static Object put(KeyedCollection kColl, Object key, Object value) {
		// Each call gets its own empty identity map, so a value shared across separate put calls
		// is converted separately each time.
		Map value2element = new SimpleMap();
		return put(value2element, kColl, key, value);
	}

	private static Object put(Map value2element, KeyedCollection kColl,
			Object key, Object value) {
		DataElement element = null;
		boolean exist = kColl.isElementExist((String) key);
		if (exist) {
			try {
				element = kColl.getElement((String) key);
			} catch (CTEObjectNotFoundException ex) {
			}
		}
		// The old value is captured before addElement runs for the same name.
		Object old = element == null ? null : element.getValue();
		element = genDataElement(value2element, value);
		// The name is trimmed here but not in the existence check above, so a key " x" is checked
		// as " x" yet stored as "x".
		element.setName(((String) key).trim());
		kColl.addElement(element);
		// Returns the previous value when the name already existed, otherwise the new element's
		// value; putting "a"->5 into an empty collection returns 5.
		return exist ? old : element.getValue();
	}

	private static void addAll(Map value2element, IndexedCollection iColl,
			Collection coll) {
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			Object element = it.next();
			add(value2element, iColl, element);
		}
	}

	private static void add(Map value2element, IndexedCollection iColl,
			Object value) {
		iColl.addElement(genDataElement(value2element, value));
	}

	private static DataElement genDataElement(Map value2element, Object value) {
		DataElement element = null;
		// Identity lookup: a value already seen in this conversion returns the same element, so
		// two references to one list share one IndexedCollection.
		if (value2element.containsKey(value))
			return (DataElement) value2element.get(value);

		if (value instanceof Collection) {
			element = new IndexedCollection();
			Collection colls = new Vector();
			colls.add(value);
			// The container is registered before its contents are converted, so a collection that
			// contains itself finds this entry when recursion reaches it, and conversion ends
			// instead of looping.
			value2element.put(value, element);
			addAll(value2element, (IndexedCollection) element,
					(Collection) value);
		} else if (value instanceof Map) {
			element = new KeyedCollection();
			value2element.put(value, element);
			putAll(value2element, (KeyedCollection) element, (Map) value);
		} else if (value instanceof DataElement) {
			// An existing DataElement is reused as-is and not registered, so callers that set a
			// name overwrite its current name.
			element = (DataElement) value;
		} else {
			// Any other value, including null, is wrapped in a new DataElement.
			element = new DataElement();
			element.setValue(value);
		}
		return element;
	}

	public static DataElement genDataElement(Object key, Object value) {
		Map value2element = new SimpleMap();
		DataElement element = genDataElement(value2element, value);
		element.setName((String) key);
		return element;
	}

	public static Map toMap(KeyedCollection kColl) {
		Map map = new HashMap();
		// This calls the public two-argument putAll, which unwraps elements into plain values, not
		// the private three-argument one that builds elements.
		putAll(map, kColl);
		return map;
	}

	public static void putAll(Map map, KeyedCollection kColl) {
		Vector names = kColl.getElementNames();
		// Names whose element cannot be fetched are skipped silently.
		for (String name : (Vector<String>) names) {
			try {
				DataElement element = kColl.getElement(name);
				put(map, element);
			} catch (CTEObjectNotFoundException ex) {
			}
		}
	}

	public static void put(Map map, DataElement element) {
		String key = element.getName();
		// Nested containers are stored under the element's name as a new Vector or HashMap.
		map.put(key, parseDataElement(element));
	}

	public static Collection toCollection(IndexedCollection iColl) {
		Collection collection = new Vector();
		addAll(collection, iColl);
		return collection;
	}

	public static void addAll(Collection collection, IndexedCollection iColl) {
		int count = iColl.getSize();
		for (int i = 0; i < count; i++) {
			try {
				DataElement element = iColl.getElement(i);
				add(collection, element);
			} catch (CTEObjectNotFoundException ex) {
			}
		}
	}

	public static void add(Collection collection, DataElement element) {
		collection.add(parseDataElement(element));
	}

	public static Object parseDataElement(DataElement element) {
		Object value = null;
		// IndexedCollection and KeyedCollection are tested before the general DataElement branch
		// because both are DataElement subtypes. A null element matches no branch and yields null.
		if (element instanceof IndexedCollection) {
			value = new Vector();
			addAll((Collection) value, (IndexedCollection) element);
		} else if (element instanceof KeyedCollection) {
			value = new HashMap();
			putAll((HashMap) value, (KeyedCollection) element);
		} else if (element instanceof DataElement) {
			value = ((DataElement) element).getValue();
		}
		return value;
	}

	/**
	 * A list-backed map with linear lookup by identity that keeps insertion order. keySet and
	 * entrySet return null and putAll throws, so only containsKey, get and put are used.
	 */
	private static class SimpleMap implements Map {
        public String DEBUG_VER = "<#NOVA2.4.0#TSS2.4.0#F-CTP2.1.0.0>";

        public String DEBUG_PRG_VER = "<#ctp#051026#N#0000#>";
		/**
		 * keys and values are parallel lists in which index i of one pairs with index i of the
		 * other; put and remove keep them aligned by working on the same index.
		 */
		private List keys = new Vector();
		private List values = new Vector();
        
        public int hashCode() {
            return 0;
        }
        
		public int size() {
			return keys.size();
		}

		public void clear() {
			keys.clear();
			values.clear();
		}

		public boolean isEmpty() {
			return keys.isEmpty();
		}

		public boolean containsKey(Object key) {
			return indexOfKey(key) >= 0;
		}

		private int indexOfKey(Object key) {
			for (int i = 0; i < keys.size(); i++) {
				// Keys match only by ==, so two equal but distinct lists count as different
				// values; lookup is linear in the number of registered containers.
				if (keys.get(i) == key)
					return i;
			}
			return -1;
		}

		public boolean containsValue(Object value) {
			// Unlike key lookup, containsValue compares with equals.
			return values.contains(value);
		}

		public boolean equals(Object o) {
			return false;
		}

		public Collection values() {
			return values;
		}

		public void putAll(Map t) {
			throw new UnsupportedOperationException("putAll not suported.");
		}

		public Set entrySet() {
			return null;
		}

		public Set keySet() {
			return null;
		}

		public Object get(Object key) {
			int i = indexOfKey(key);
			if (i >= 0)
				return values.get(i);

			return null;
		}

		public Object remove(Object key) {
			int i = indexOfKey(key);
			if (i >= 0) {
				keys.remove(i);
				return values.remove(i);
			}
			return null;
		}

		public Object put(Object key, Object value) {
			if (!containsKey(key)) {
				keys.add(key);
				values.add(value);
			} else {
				int i = indexOfKey(key);
				values.set(i, value);
			}
			// Returns the value just stored, not the one it replaced.
			return value;
		}
	}
}
