/*
 * Keeps a keyed collection of named data in two maps: plain values and DataElements go in
 * `elements`, nested DataCollections go in `refCollections`. A separate name array records the
 * order in which names were first added. Index access, size, element counting and printing all
 * follow that array. A dotted name such as "coll.field" splits at the first dot and passes the
 * rest to the nested collection. Adding and removing through addElement, put, setValueAt,
 * removeElementAt and remove keep both maps and the name array in step. The Map views (keySet,
 * values, entrySet) are fresh unordered copies built from the two maps.
 */
package com.icbc.cte.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Node;

public class KeyedDataCollectionBak extends DataCollection implements Map<String, Object> {
	private static final long serialVersionUID = 4063305111047233998L;
/**
 * Holds every non-collection entry, stored either as a DataElement or as a raw value. getElement
 * wraps a raw value in a new DataElement on each read.
 */
protected HashMap<String, Object> elements = new HashMap<String, Object>(5);
  /**
   * Holds nested DataCollections under their names. A name is in at most one of the two maps,
   * because addElement removes it from both before storing.
   */
  protected HashMap<String, Object> refCollections = new HashMap<String, Object>(5);
  /**
   * Holds names in first-insertion order. Only slots 0 to elementCount-1 are live;
   * removeElementName sets freed slots back to null.
   */
  protected Object elementNames[] = new Object[50];
  protected int elementCount = 0;
  /**
   * Tracks the current length of elementNames so that addElementName knows when to grow the array.
   */
  protected int bufSize = 50;
  /**
   * Set only by initializeFrom or setDynamic, and read by isDynamic.
   */
  protected boolean dynamic = false;

  public KeyedDataCollectionBak() {
    super();
    tagName = "kColl";
  }

  public KeyedDataCollectionBak(String name) {
    super(name);
    tagName = "kColl";
  }

  public void addElement(DataElement element) {
    addElement(element.getName(), element);
  }

  public void addElement(Externalizable element) {
    addElement(element.getName(), element);
  }

  /**
   * Replacing an existing name keeps its original position. For example, after adding "a", then
   * "b", then "a" again as a DataCollection, the names stay [a, b] and "a" moves from `elements`
   * to `refCollections`.
   */
  public void addElement(String elementName, Object elementValue) {
    // Checks whether the name is already present before the removals below, so that a re-added
    // name is not appended to the order list a second time.
    boolean listed = elements.containsKey(elementName) || refCollections.containsKey(elementName);
    elements.remove(elementName);
    refCollections.remove(elementName);
    if (elementValue instanceof DataCollection)
      refCollections.put(elementName, elementValue);
    else
      elements.put(elementName, elementValue);
    if (!listed)
      addElementName(elementName);
  }

  /**
   * Appends a name, then grows the array by 50 as soon as it is full, so there is always a free
   * slot for the next call. For example, the 50th name gives elementCount 50 >= bufSize 50, so the
   * array is copied into one of length 100.
   */
  private void addElementName(String name) {
    elementNames[elementCount] = name;
    elementCount++;
    if (elementCount >= bufSize){
      Object buf[] = new Object[bufSize + 50];
      System.arraycopy(elementNames, 0, buf, 0, elementCount);
      elementNames = buf;
      bufSize += 50;
    }
  }

  /**
   * Resolves a name to a DataElement. Any failure along the way, such as a missing nested
   * collection or a cast that fails, is turned into CTEObjectNotFoundException.
   */
  public DataElement getElement(String name) throws CTEObjectNotFoundException {
    try {
      // A name like "a.b.c" splits into collection "a" and the rest "b.c", which the nested
      // collection resolves in turn.
      int idx = name.indexOf(".");
      if (idx != -1){
        // composed name, Collection.Element format
        String collName = name.substring(0, idx);
        String dataName = name.substring(idx + 1);
        DataCollection aColl = (DataCollection) refCollections.get(collName);
        return aColl.getElementAt(dataName);
      }
      else {
        DataElement element = null;
        // element
        if (elements.containsKey(name)) {
          // an actual DataElement or actual data value
          Object obj = elements.get(name);
          if (obj instanceof DataElement){
            element = (DataElement)obj;
            return element;
          }
          else{
            element = new DataElement(name, obj);
            return element;
          }
        } else {
          // a DataCollection
          element = (DataElement) refCollections.get(name);
          // A null result here falls through to the not-found exception thrown after the try
          // block.
          if (element != null)
            return element;
        }
      }
    } catch (Exception e) {
      throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kColl " + getName());
    }
    throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kcoll " + getName());
  }

  public DataElement getElementAt(int idx) throws CTEObjectNotFoundException {
    if (idx > elementCount){
      throw new CTEObjectNotFoundException("Element [" + idx + "]not found in " + getName());
    }
    // Looks up the name stored at that position in the order list, so indexes follow insertion
    // order.
    return getElementAt((String)elementNames[idx]);
  }
  
   /**
    * Looks only in `elements`, so a name that refers to a nested collection raises
    * CTEObjectNotFoundException instead of being returned.
    */
   public DataElement getOpStepElement(int idx) throws CTEObjectNotFoundException {
    if (idx > elementCount){
      throw new CTEObjectNotFoundException("Element [" + idx + "]not found in " + getName());
    }
    String name = (String)elementNames[idx];
    DataElement element = null;
    element = (DataElement) elements.get(name);
    if (element != null){
      return element;
    }else{
      throw new CTEObjectNotFoundException("getOpStepElement Element [" + name + "] not found in " + getName());
      }
  }

  public DataElement getElementAt(String name) throws CTEObjectNotFoundException {
    return getElement(name);
  }

  public int getElementCount() {
    return elementCount;
  }

  /**
   * Scans the whole buffer, not just elementCount slots, and skips null or blank entries. The
   * resulting vector is therefore in insertion order.
   */
  public Vector<String> getElementNames() {
    int len = elementNames.length;
    Vector<String> v = new Vector<String>();
    for(int i = 0; i < len; i++) {
        String key = (String)elementNames[i];
        if (key != null && key.trim().length() > 0)
            v.add(key);
    }
    return v;
  }

  public HashMap<String, Object> getElements() {
    return elements;
  }

  public Enumeration<Object> getEnumeration() {
    // This is a snapshot of elements only; nested collections are left out.
    return new Vector<Object>(elements.values()).elements();
  }
  
  /**
   * Runs a linear search over the live names and returns -1 when the name is absent. The name must
   * be non-null.
   */
  public int getIndexOf( String name ) {
      for( int i = 0; i < elementCount; i++ ) {
        if( name.equals( elementNames[i] ) )
          return i;
      }
      return -1;
  }

  /**
   * Plain names are checked with containsKey, which looks at the name list, and then read from
   * `elements`. A DataElement is unwrapped to its value. Dotted names are delegated to the nested
   * collection, and any failure is reported as CTEObjectNotFoundException.
   */
  public Object getValueAt(String name) throws CTEObjectNotFoundException {
    try {
      int idx = name.indexOf(".");
      if (idx == -1){
        // not a composed name
        if (containsKey(name)){
           Object obj = elements.get(name);
           if (obj instanceof DataElement)
             return ((DataElement) obj).getValue();
           return obj;
        }else{
           throw new CTEObjectNotFoundException("Data element named " + name + "not defind in elements of " + getName());
        }
      }else {
        // composed name, Collection.Element format
        String collName = name.substring(0, idx);
        String dataName = name.substring(idx + 1);
        DataCollection aColl = (DataCollection) refCollections.get(collName);
        return aColl.getValueAt(dataName);
      }
    } catch (Exception e) {
      throw new CTEObjectNotFoundException("Data element named " + name + "not defind in " + getName());
    }
  }

  /**
   * Because this goes through getElementAt, a raw stored value comes back through the DataElement
   * wrapper built by getElement.
   */
  public Object getValueAt(int idx) throws CTEObjectNotFoundException{
    return getElementAt(idx).getValue();
  }
  
  /**
   * Returns the first element, in insertion order, whose String or Number value has a string form
   * equal to dataValue. For example, an Integer 5 matches "5".
   */
  public Object getElementByValue(String dataValue)throws CTEObjectNotFoundException {
        if(dataValue == null){
        	throw new CTEObjectNotFoundException("Data element value equals " + dataValue + "not defind in " + getName());
        }
	for(int i=0;i<size();i++){
            DataElement tmpD = this.getElementAt(i);
            Object value = tmpD.getValue();
            if(value != null && (value instanceof String | value instanceof Number) && value.toString().equals(dataValue)){
            	return tmpD;
            }
        }
        throw new CTEObjectNotFoundException("Data element value equals " + dataValue + "not defind in " + getName());
  }

  public Object initializeFrom(Node node) {
    super.initializeFrom(node);
    String isDy = null;
    try{
       // When the "dynamic" attribute is missing, this call throws and the exception is swallowed.
       // isDy then stays null and defaults to "false" below.
       isDy = node.getAttributes().getNamedItem("dynamic").getNodeValue();
    }catch(Exception e){
    }
    if(isDy == null)
        isDy = "false";
    // Only a case-insensitive "true" turns dynamic on; any other value leaves it off.
    setDynamic(isDy.equalsIgnoreCase("true"));
    return this;
  }

  /**
   * 看元素是否已被配置过了。
   *
   * @param dataName 元素名
   * @return 元素名存在返回true，否则返回false
   */
  public  boolean isElementExist(String dataName ) {
        // Both sides are trimmed, so " a " matches a stored "a". The loop scans the full buffer,
        // where unused slots are null.
        if(dataName == null || dataName.trim().length() == 0)
              return false;
        for(int i = 0; i < elementNames.length; i++){
            String x = (String) elementNames[i];
            if(x != null && x.trim().equals(dataName.trim()))
                  return true;
        }
        return false;
  }

/**
 * 删除指定名称的元素。
 *
 * @param name 元素名
 * @return 被删除的元素
 * @exception CTEObjectNotFoundException 元素不存在时
 */
  public DataElement removeElementAt(String name) throws CTEObjectNotFoundException {
    // Called first so that a missing name raises CTEObjectNotFoundException before anything is
    // changed.
    DataElement element = getElement(name);
    if (elements.containsKey(name)){
      elements.remove(name);
      removeElementName(name);
      return element;
    }else{
        element = (DataElement) refCollections.get(name);
        if (element != null){
          refCollections.remove(name);
          removeElementName(name);
          return element;
        }
    }
    throw new CTEObjectNotFoundException("Element [" + name + "] not found in " +
                                           getName());
  }

  /**
   * Finds the first matching live slot and shifts the later names left by one, so the remaining
   * order is kept. For example, [a, b, c] minus b gives [a, c] and elementCount 2. A name that is
   * not found leaves everything unchanged.
   */
  private void removeElementName(String name){
    int i = 0;
    for (i = 0; i < elementCount; i++){
      if (elementNames[i].equals(name)) break;
    }
    if (i == elementCount) return;
    for (int k = i; k < elementCount - 1; k++){
      elementNames[k] = elementNames[k + 1];
    }
    elementNames[elementCount - 1] = null;
    elementCount --;
  }

  public void setValueAt(String name, Object value) throws CTEObjectNotFoundException {
    try {
      int idx = name.indexOf(".");
      if (idx == -1) {
        // Goes through addElement, which appends the name to the order list only when it is new.
        addElement(name, value);
      } else {
        // composed name, Collection.Element format
        String collName = name.substring(0, idx);
        String dataName = name.substring(idx + 1);
        // If no nested collection has that name, the call below fails and the failure is reported
        // as CTEObjectNotFoundException.
        DataCollection aColl = (DataCollection) refCollections.get(collName);
        aColl.setValueAt(dataName, value);
      }
    } catch (Exception e) {
            throw new CTEObjectNotFoundException("Data element named " + name + "not defind in " + getName());
    }
  }

  public int size() {
    return elementCount;
  }

  /**
   * Prints the collection as an indented tag, with each child's own toString in insertion order.
   * tabCount is raised while the children print so that they are indented one level deeper.
   */
  public String toString() {
    StringBuffer tmp = new StringBuffer();
    DataElement element = null;
    for (int i = 0; i < tabCount; i++)
      tmp.append("\t");
    tmp.append("<");
    tmp.append(tagName);
    tmp.append(" id= ");
    tmp.append(getName());
    tmp.append(">\n");
    // If the collection is reached again while it is already printing itself, only the opening and
    // closing tags are written. This stops an endless recursion when collections reference each
    // other.
    if (isUsed()) {
      tmp.append("</");
      tmp.append(tagName);
      tmp.append(">\n");
      return tmp.toString();
    }
    tabCount++;
    setUsed(true);
    for (int i = 0; i < elementCount; i++) {
        element =null;
        try {
              element =  getElement((String)elementNames[i]);
        }
        catch (Exception e) {
        }
        try {
            if (element == null)
                   element = (DataElement) refCollections.get(elementNames[i]);
        }
        catch (Exception e) {
        }
        tmp.append(element.toString());
    }
    tabCount--;
    setUsed(false);
    for (int i = 0; i < tabCount; i++)
      tmp.append("\t");
    tmp.append("</");
    tmp.append(tagName);
    tmp.append(">\n");
    return tmp.toString();
  }

  /**
   * Marks that toString is currently printing this collection.
   */
  private boolean used = false;

  private boolean isUsed() {
    return used;
  }

  private void setUsed(boolean flag) {
    used = flag;
  }

  public Object clone() throws CloneNotSupportedException {
    KeyedDataCollectionBak toClone = null;
    return toClone;
  }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    /**
     * Returns null on any failure, so a null result can mean either a missing name or a stored
     * null.
     */
    public Object tryGetValueAt(String name) {
        try {
            return getValueAt(name);
        } catch (Exception e) {
            return null;
        }
    }

    public Object tryGetElementAt(String name) {
        try {
            return getElementAt(name);
        } catch (Exception e) {
            return null;
        }
    }

	@Override
	public void clear() {
		elements.clear();
		refCollections.clear();
		// Also resets the name buffer to its starting capacity of 50 slots.
		elementNames = new Object[50];
		elementCount = 0;
		bufSize = 50;
	}

	@Override
	public boolean containsKey(Object key) {
		// Answers from the name list with trimmed comparison, not from the maps.
		return isElementExist((String) key);
	}

	@Override
	public boolean containsValue(Object value) {
		if (elements.containsValue(value)) {
			return true;
		}
		if (refCollections.containsValue(value)) {
			return true;
		}
		return false;
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		// Builds a new set from both maps, so adding to or removing from it does not change the
		// collection.
		Set<java.util.Map.Entry<String, Object>> entrySet = new HashSet<java.util.Map.Entry<String, Object>>(elements.entrySet());
		entrySet.addAll(refCollections.entrySet());
		return entrySet;
	}

	@Override
	public Object get(Object key) {
		// Looks in `elements` first. A key stored there with a null value also falls through to
		// the lookup in `refCollections`.
		Object element = elements.get(key);
		if (element == null) {
			return refCollections.get(key);
		}
		return element;
	}

	@Override
	public boolean isEmpty() {
		// Based on the name count, so entries in either map count toward being non-empty.
		if (elementCount == 0) {
			return true;
		}
		return false;
	}

	@Override
	public Set<String> keySet() {
		Set<String> keySet = new HashSet<String>(elements.keySet());
		keySet.addAll(refCollections.keySet());
		return keySet;
	}

	@Override
	public Object put(String key, Object value) {
		// Reads the previous value before addElement replaces it, following the Map.put contract.
		Object oldValue = get(key);
		addElement(key, value);
		return oldValue;
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void putAll(Map<? extends String, ? extends Object> map) {
		// Each entry goes through put, so new names are appended to the order list in the source
		// map's iteration order.
		Iterator<?> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
			put(entry.getKey(), entry.getValue());
		}		
	}

	@Override
	public Object remove(Object key) {
		// A missing key returns null, and the not-found exception from removeElementAt is ignored.
		Object oldValue = get(key);
		try {
			removeElementAt((String) key);
		} catch (CTEObjectNotFoundException e) {
			// do nothing
		}
		return oldValue;
	}

	@Override
	public Collection<Object> values() {
		// Lists values from `elements` first and then those from `refCollections`, not in
		// insertion order.
		Collection<Object> values = new ArrayList<Object>(elements.values());
		values.addAll(refCollections.values());
		return values;
	} 
}
