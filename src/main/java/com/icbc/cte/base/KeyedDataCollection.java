/*
 * Holds named data in an insertion-ordered map and resolves dotted names against it. Each lookup
 * splits a name at its first dot: the head names an entry of this map, and the rest goes to that
 * entry's own lookup method when it is a DataCollection, so a path descends one level per call.
 * For entries that are not collections, getValueAt and setValueAt fall back to OGNL evaluated on
 * the map, with numeric path segments rewritten as indexes. Plain values are stored bare and
 * wrapped in a fresh DataElement on read. The Map methods work on the same map directly, except
 * containsKey, which uses the dotted-name lookup.
 */
package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

import org.w3c.dom.Node;

/**
 * ClassName: KeyedDataCollection Description: KeyedDataCollection
 */
@SuppressWarnings("unchecked")
public class KeyedDataCollection extends DataCollection implements Map<String, Object> {

    private static Log ctpLog = LogFactory.getCtpLog(KeyedDataCollection.class);

    /**
     * Records each call of the positional getElementAt(int).
     */
    private static Log deprecatedLog = LogFactory.getDeprecatedLog();

    private static final long serialVersionUID = 4063305111047233998L;

    // 缓存Element名称及对应的值，用LinkedHashMap方式进行缓存
    protected Map<String, Object> elements = new LinkedHashMap<String, Object>(10);

    // 判断kColl是否为dynamic类型的Kcoll
    protected boolean dynamic = false;
    /**
     * One OGNL context per instance, shared by every expression read and write on this collection.
     */
    private OgnlContext ognlContext = new OgnlContext();

    /**
     * constructor method
     */
    public KeyedDataCollection() {

        tagName = "kColl"; //$NON-NLS-1$
    }

    /**
     * constructor method
     * 
     * @param name
     */
    public KeyedDataCollection(String name) {

        super(name);
        tagName = "kColl"; //$NON-NLS-1$
    }

    /**
     * method setDataMap
     * 
     * @param map
     */
    public void setDataMap(Map<String, Object> map) {

        // Replaces the backing map with the given one, which is used directly and not copied, so
        // later changes on either side are seen by the other; entries added before this call are
        // no longer reachable.
        elements = map;
    }

    /**
     * methodName: addElement
     * 
     * @param element
     */
    public void addElement(DataElement element) {

        // Collections and DataElementExt objects are stored as themselves so nested lookups can
        // descend into them; any other DataElement is stored only as its bare value, and
        // getElement wraps it again on read. Both branches pass this map to the element through
        // setElements.
        if (element instanceof DataCollection || element instanceof DataElementExt) {
            elements.put(element.getName(), element);
            element.setElements(elements);
        }
        else {
            elements.put(element.getName(), element.getValue());
            element.setElements(elements);
        }
    }

    /**
     * methodName: addElement
     * 
     * @param element
     */
    public void addElement(Externalizable element) {

        // Same split as the DataElement overload, plus a third case: an Externalizable that is not
        // a DataElement is stored as the object itself, and setElements is not called.
        if (element instanceof DataCollection || element instanceof DataElementExt) {
            elements.put(element.getName(), element);
            ((DataElement) element).setElements(elements);
        }
        else if (element instanceof DataElement) {
            elements.put(element.getName(), ((DataElement) element).getValue());
            ((DataElement) element).setElements(elements);
        }
        else {
            elements.put(element.getName(), element);
        }
    }

    /**
     * methodName: addElement
     * 
     * @param elementName
     * @param elementValue
     */
    public void addElement(String elementName, Object elementValue) {

        // Stores the value as is and replaces any earlier entry; no dotted-name resolution, so
        // "a.b" becomes a literal key.
        elements.put(elementName, elementValue);
    }

    /**
     * method addDataField
     * 
     * @param elementName
     * @param elementValue
     */
    public void addDataField(String elementName, Object elementValue) {

        elements.put(elementName, elementValue);
    }

    /**
     * methodName: getElement
     * 
     * @param name
     * @return
     */
    public DataElement getElement(String name) throws CTEObjectNotFoundException {

        try {
            // Only the first dot splits: for "acct.list.0.amt", collName is "acct" and
            // "list.0.amt" is passed to that collection, which splits again.
            int idx = name.indexOf("."); //$NON-NLS-1$
            if (idx == -1) {
                DataElement element = null;
                // A key mapped to null still yields a DataElement holding null; only an absent key
                // falls through to the not-found exception.
                if (elements.containsKey(name)) {

                    Object obj = elements.get(name);
                    if (obj instanceof DataElement) {
                        element = (DataElement) obj;
                        return element;
                    }
                    else {
                        // A new wrapper is built on every call, so two lookups of the same plain
                        // value return different objects.
                        element = new DataElement(name, obj, elements);
                        return element;
                    }

                }
            }
            else {// aColl.element
                String collName = name.substring(0, idx);
                String dataName = name.substring(idx + 1);

                if (elements.containsKey(collName)) {
                    Object obj = elements.get(collName);

                    // A head entry that exists but is not a DataCollection falls through to
                    // not-found; unlike getValueAt, no OGNL fallback is tried here.
                    if (obj instanceof DataCollection) {
                        DataCollection aColl = (DataCollection) obj;
                        return aColl.getElementAt(dataName);
                    }

                }
            }
        }
        catch (Exception e) {
            // Reached for any exception in the lookup, including one from a nested collection or a
            // null name, and always rethrown as not-found.
            if (ctpLog.isDebugEnabled()) {
                ctpLog.debug("->KeyedDataCollection:getElement", this); //$NON-NLS-1$
            }
            throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kColl " + getName()); //$NON-NLS-1$
        }

        throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kcoll " + getName()); //$NON-NLS-1$

    }

    /**
     * method getElementExt if not found create one.
     * 
     * @param name
     * @return
     * @throws CTEObjectNotFoundException
     */
    public DataElement getElementExt(String name) throws CTEObjectNotFoundException {

        // Unlike getElement, a missing name is created rather than reported, at every level of the
        // path.
        int idx = name.indexOf("."); //$NON-NLS-1$
        if (idx == -1) {
            Object element = elements.get(name);
            if (element != null && element instanceof DataElement) {
                return (DataElement) element;
            }
            else if (elements.containsKey(name)) {
                // A present key holding a plain value, including null, is wrapped and left in
                // place, not replaced.
                return new DataElement(name, element, elements);
            }
            else {
                // Through addElement(DataElement) the map receives the new element's getValue()
                // and not the element object returned here.
                DataElement tempEle = new DataElement();
                tempEle.setName(name);
                addElement(tempEle);
                return tempEle;
            }
        }
        else {
            String collName = name.substring(0, idx);
            String dataName = name.substring(idx + 1);

            DataCollection aColl = null;
            Object collObj = elements.get(collName);
            // An existing entry that is not a collection is an error; a missing head, or one
            // mapped to null, is created below.
            if (collObj != null && !(collObj instanceof DataCollection)) {
                throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kColl " + getName()); //$NON-NLS-1$
            }
            aColl = (DataCollection) collObj;
            if (aColl == null) {
                // The next segment decides the collection type: for "list.0.amt", dataName is
                // "0.amt" and "0" parses as an integer, so an IndexedCollection holding one
                // KeyedCollection is made; for "info.amt" or "list.0" there is no second dot in
                // dataName, index is -1, and a KeyedCollection is made.
                int index = dataName.indexOf("."); //$NON-NLS-1$
                boolean isIndexed = false;
                if (index != -1) {
                    try {
                        Integer.parseInt(dataName.substring(0, index));
                        isIndexed = true;
                    }
                    catch (NumberFormatException e) {
                        // ignored
                    }
                }

                if (isIndexed) {
                    aColl = new IndexedCollection();
                    aColl.setName(collName);

                    KeyedCollection kc = new KeyedCollection();
                    aColl.addElement(kc);
                    addElement(aColl);
                }
                else {
                    aColl = new KeyedCollection();
                    aColl.setName(collName);
                    addElement(aColl);
                }
            }
            // Continues on the remaining path, creating deeper levels as needed.
            return aColl.getElementExt(dataName);
        }
    }

    /**
     * methodName: getElementAt
     * 
     * @param name
     * @return
     */
    public DataElement getElementAt(String name) throws CTEObjectNotFoundException {

        return getElement(name);
    }

    /**
     * method getElementAt
     * 
     * @param idx
     * @return
     * @throws CTEObjectNotFoundException
     */
    public DataElement getElementAt(int idx) throws CTEObjectNotFoundException {
    	// Positions follow the map's iteration order, which is insertion order for the default
    	// LinkedHashMap; with 3 entries, idx 3 fails here. The key found at that position is then
    	// resolved by name, so the result equals getElement on that key.
    	if(idx > elements.size()-1){
    		throw new CTEObjectNotFoundException("Element data [" +idx+"] not found in "+ getName());
    	}else{
    		if (deprecatedLog.isErrorEnabled()) {
                deprecatedLog.error("->getElementAt(index)", name + " kColl use getElementAt(i)"); //$NON-NLS-1$
            }
            return getElementAt(getKeyNameByIndex(idx));
    	}
    }

    /**
     * Positional lookup as above, returning the element's value.
     */
    public Object getValueAt(int idx) throws CTEObjectNotFoundException {

        return getElementAt(idx).getValue();
    }

    private String getKeyNameByIndex(int idx) {

        // Copies every key on each call, so positional access costs time linear in the size.
        Object[] array = elements.keySet().toArray();
        return (String) array[idx];
    }

    /**
     * methodName: getElementNames
     * 
     * @return
     */
    public Vector<String> getElementNames() {

        // Returns a copy of the names; later changes to the map are not reflected in it.
        Vector<String> v = new Vector<String>();
        for (String obj : elements.keySet()) {
            v.add(obj);
        }
        return v;
    }

    /**
     * methodName: getElements
     * 
     * @return
     */
    public Map<String, Object> getElements() {

        // Returns the live backing map; writes through it bypass the wrapping rules of addElement.
        return elements;
    }

    /**
     * methodName: getEnumeration
     * 
     * @return
     */
    public Enumeration<Object> getEnumeration() {

        // Enumerates a snapshot of stored objects: collections, DataElementExt objects or bare
        // values, not wrappers.
        return (new Vector<Object>(elements.values())).elements();
    }

    /**
     * methodName: getValueAt
     * 
     * @param name
     * @return
     */
    public Object getValueAt(String name) throws CTEObjectNotFoundException {

        try {

            int idx = name.indexOf("."); //$NON-NLS-1$
            if (idx == -1) {
                // A plain name returns a collection itself, unwraps a stored DataElement to its
                // value, and returns any other stored object as is.
                if (elements.containsKey(name)) {
                    Object obj = elements.get(name);
                    if (obj instanceof DataCollection) {
                        return obj;
                    }
                    else if (obj instanceof DataElement) {
                        return ((DataElement) obj).getValue();
                    }
                    else
                        return obj;
                }
                else {
                    // A plain name not in the map is tried as an OGNL expression with the map as
                    // root; a null result, like an OGNL error, ends in not-found.
                    Object tObj = getValueFromExpression(name, elements);
                    if (tObj != null) {
                        return tObj;
                    }
                }
            }
            else {// aColl.element
                String collName = name.substring(0, idx);
                String dataName = name.substring(idx + 1);

                // An absent head key skips OGNL entirely and falls through to not-found.
                if (elements.containsKey(collName)) {
                    Object obj = elements.get(collName);
                    if (obj == null)
                        throw new CTEObjectNotFoundException("Data element named " + name + "not defind in kColl= " //$NON-NLS-1$
                                + getName() + ", get data object by [" + collName + "] is null");
                    if (obj instanceof DataCollection) {
                        DataCollection aColl = (DataCollection) obj;
                        return aColl.getValueAt(dataName);
                    }
                    // For a head entry that is neither null nor a collection, the whole name is
                    // rewritten for OGNL, e.g. "cust.addr.0.city" becomes "cust.addr[0].city", and
                    // evaluated on the map; a DataElement result is unwrapped.
                    Object tempObj = getValueFromExpression(getOgnlExpression(name), elements);
                    if (tempObj instanceof DataElement) {
                        return ((DataElement) tempObj).getValue();
                    }
                    else {
                        return tempObj;
                    }
                }
            }

        }
        catch (Exception e) {
            // Every exception in the try, including OGNL errors and the null-entry case above,
            // leaves as this not-found exception.
            throw new CTEObjectNotFoundException("Data element named " + name + "not defind in kColl= " + getName()); //$NON-NLS-1$
        }

        throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kColl= " + getName()); //$NON-NLS-1$

    }

    /**
     * Parsed OGNL trees are kept in exprCache keyed by the expression text, so a repeated
     * expression is evaluated without parsing again.
     */
    private Object getValueFromExpression(String expression, Object root) throws CTEObjectNotFoundException {
        Object expr;
        try {
            if (exprCache.containsKey(expression)) {
                return Ognl.getValue(exprCache.get(expression), ognlContext, root);
            }
            else {
                // The parsed tree is cached only after evaluation succeeds, so an expression whose
                // evaluation throws is parsed again on the next call.
                Object value = Ognl.getValue(expr = Ognl.parseExpression(expression), ognlContext, root);
                exprCache.put(expression, expr);
                return value;
            }
        }
        catch (OgnlException e) {
            throw new CTEObjectNotFoundException("core4ctp-0021", "error occurred: get value from keyedCollection according to experssion [" + expression + "]", e, new Object[] { expression, "keyedCollection" });
        }
    }
    
    private void setValueFromExpression(String expression,Object root,Object value) throws CTEObjectNotFoundException{
        try {
            if(exprCache.containsKey(expression)){
                Ognl.setValue(exprCache.get(expression), ognlContext, root, value);
            }else{
                // As with reads, the tree is cached only once the set has succeeded.
                Object expr = Ognl.parseExpression(expression);
                Ognl.setValue(expr,ognlContext,root,value);
                exprCache.put(expression, expr);
            }
        } catch (OgnlException e) {
            throw new CTEObjectNotFoundException("core4ctp-0022", "error occurred: set value to kColl according to experssion [" + expression + "]", e, new Object[] { expression, "kColl" });
        }
    }

    /**
     * methodName: initializeFrom
     * 
     * @param node
     * @return
     */
    public Object initializeFrom(Node node) {

        // Base initialisation runs first; only the dynamic flag is read here.
        super.initializeFrom(node);
        String isDy = null;
        try {
            // A node without the attribute makes getNamedItem return null and the getNodeValue
            // call throw; the empty catch leaves isDy null, defaulted to "false" below.
            isDy = node.getAttributes().getNamedItem("dynamic").getNodeValue(); //$NON-NLS-1$
        }
        catch (Exception e) {

        }
        if (null == isDy) {
            isDy = "false"; //$NON-NLS-1$
        }
        // Only "true", in any letter case, sets dynamic; any other value gives false.
        setDynamic(isDy.equalsIgnoreCase("true")); //$NON-NLS-1$
        return this;
    }

    /**
     * methodName: isElementExist
     * 
     * @param dataName
     * @return
     */
    public boolean isElementExist(String dataName) {

        // Null or blank names count as absent; otherwise existence means getElement succeeds, so a
        // key mapped to null counts as present and a dotted name is checked through nested
        // collections.
        if (null == dataName || dataName.trim().length() == 0) {
            return false;
        }
        try {
            getElement(dataName);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * methodName: removeElementAt
     * 
     * @param name
     * @return
     */
    public DataElement removeElementAt(String name) throws CTEObjectNotFoundException {

        try {
            int idx = name.indexOf("."); //$NON-NLS-1$
            if (idx == -1) {
                DataElement element = null;
                if (elements.containsKey(name)) {

                    // The entry is removed before being wrapped; unlike getElement, the wrapper is
                    // given no reference to the map.
                    Object obj = elements.remove(name);
                    if (obj instanceof DataElement) {
                        element = (DataElement) obj;
                        return element;
                    }
                    else {
                        element = new DataElement(name, obj);
                        return element;
                    }

                }
            }
            else {// aColl.element
                String collName = name.substring(0, idx);
                String dataName = name.substring(idx + 1);

                if (elements.containsKey(collName)) {
                    Object obj = elements.get(collName);

                    if (obj instanceof DataCollection) {
                        DataCollection aColl = (DataCollection) obj;
                        // Only the nested entry is removed; the head collection stays in this map.
                        return aColl.removeElementAt(dataName);
                    }
                }
            }
        }
        catch (Exception e) {
            // Both failure paths log at error level before throwing, unlike getElement, which only
            // logs at debug.
            ctpLog.error("->KeyedDataCollection:removeElementAt", this); //$NON-NLS-1$
            throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kColl " + getName()); //$NON-NLS-1$
        }

        ctpLog.error("->KeyedDataCollection:removeElementAt", this); //$NON-NLS-1$
        throw new CTEObjectNotFoundException("Data element named " + name + " not defind in kcoll " + getName()); //$NON-NLS-1$
    }

    /**
     * methodName: setValueAt
     * 
     * @param expression
     * @param value
     * @throws CTEObjectNotFoundException
     */
    public void setValueAt(String expression, Object value) throws CTEObjectNotFoundException {
        int idx = expression.indexOf("."); //$NON-NLS-1$
        if (idx == -1) {
            // A plain name may only overwrite an existing key, and the value is stored bare: if
            // "amt" held a DataElement or collection, it now holds the raw value.
            if (elements.containsKey(expression)) {
                elements.put(expression, value);
            }else{
            	throw new CTEObjectNotFoundException("core4ctp-0022", "error occurred: set expression [" + expression + "] value  to kColl="+getName(), new Object[] { expression, "kColl="+getName() });
            }
        }
        else {// aColl.element
            String collName = expression.substring(0, idx);
            String dataName = expression.substring(idx + 1);

            if (elements.containsKey(collName)) {
                Object obj = elements.get(collName);
                if(obj==null){
                    throw new CTEObjectNotFoundException("core4ctp-0022", "get data object [" + collName + "] in kColl=[" + getName() + "] according to expression [" + expression + "] is null", new Object[] { expression, "kColl="+getName() });
                }
                // Nested collections handle the remainder with their own rules.
                if (obj instanceof DataCollection) {
                    DataCollection aColl = (DataCollection) obj;
                    aColl.setValueAt(dataName, value);
                }else{
                	// Other objects are written through OGNL with the rewritten path, e.g.
                	// "cust.tags.1" becomes "cust.tags[1]".
                	setValueFromExpression(getOgnlExpression(expression), elements, value);
                }
            }
            else {
                throw new CTEObjectNotFoundException("core4ctp-0022", "error occurred: set value to kColl="+getName()+" according to expression [" + expression + "]", new Object[] { expression, "kColl=" + getName() });
            }
        }
    }

    /**
     * methodName: size
     * 
     * @return
     */
    public int size() {

        return elements.size();
    }

    /**
     * methodName: toString
     * 
     * @return
     */
    public String toString() {

        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i < tabCount; i++) {
            tmp.append("	"); //$NON-NLS-1$
        }
        tmp.append("<"); //$NON-NLS-1$
        tmp.append(tagName);
        tmp.append(" id= "); //$NON-NLS-1$
        tmp.append(getName());
        tmp.append(">\n"); //$NON-NLS-1$
        // The flag is set while this collection prints its children, so meeting itself again
        // further down prints an empty tag pair instead of recursing forever.
        if (isUsed()) {
            // treat Collection As Element
            tmp.append("</"); //$NON-NLS-1$
            tmp.append(tagName);
            tmp.append(">\n"); //$NON-NLS-1$
            return tmp.toString();
        }
        // Raised while children print and restored afterwards, giving the nesting its indentation.
        tabCount++;

        // set recursion flag is true
        setUsed(true);

        for (String obj : elements.keySet()) {
            DataElement element = null;
            try {
                // Each child goes through getElement, so bare values print through a fresh
                // wrapper; a failed lookup prints "name=null " instead.
                element = getElement(obj);
            }
            catch (Exception e) {
            }

            if (null != element) {
                tmp.append(element.toString());
            }
            else {
                tmp.append(obj).append("=null "); //$NON-NLS-1$
            }

        }
        tabCount--;

        // set recursion flag is false
        setUsed(false);

        for (int i = 0; i < tabCount; i++) {
            tmp.append("	"); //$NON-NLS-1$
        }
        tmp.append("</"); //$NON-NLS-1$
        tmp.append(tagName);
        tmp.append(">\n"); //$NON-NLS-1$
        return tmp.toString();
    }

    /**
     * Recursion guard used only by toString; it is held per instance.
     */
    private boolean used = false;

    /**
     * @return 获取 used
     */
    private boolean isUsed() {

        return used;
    }

    /**
     * @param flag
     *            要设置的 used
     */
    private void setUsed(boolean flag) {

        used = flag;
    }

    /**
     * @return 获取 dynamic
     */
    public boolean isDynamic() {

        return dynamic;
    }

    /**
     * @param value
     *            要设置的 dynamic
     */
    public void setDynamic(boolean value) {

        dynamic = value;
    }

    /**
     * 尝试获取数据
     * 
     * @param name
     * @return
     */
    public Object tryGetValueAt(String name) {

        // Returns null on any failure, so a caller cannot tell a missing name from a stored null.
        try {
            return getValueAt(name);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * 尝试获取Element
     * 
     * @param name
     * @return
     */
    public Object tryGetElementAt(String name) {

        // As tryGetValueAt, but for elements: null on any failure.
        try {
            return getElementAt(name);
        }
        catch (Exception e) {
            return null;
        }
    }

    public void clear() {
        elements.clear();
    }
    
    /**
     * Uses dotted-name lookup, so it can disagree with get and keySet, which use the raw map:
     * containsKey("a.b") may be true while get("a.b") returns null. A key that is not a String
     * throws ClassCastException.
     */
    public boolean containsKey(Object key) {
        return isElementExist((String)key);
    }
    
    public boolean containsValue(Object value) {
        return elements.containsValue(value);
    }
    
    public Set<Map.Entry<String, Object>> entrySet() {
        return elements.entrySet();
    }
    
    /**
     * Raw map lookup with no dotted paths and no unwrapping; returns the stored object, which may
     * be a collection.
     */
    public Object get(Object key) {
        return elements.get(key);
    }
    
    public boolean isEmpty() {
        return elements.isEmpty();
    }
    
    public Set<String> keySet() {
        return elements.keySet();
    }
    
    /**
     * Bypasses addElement, so a DataElement value is stored as the object itself and setElements
     * is not called.
     */
    public Object put(String key, Object value) {
        return elements.put(key, value);
    }
    
    public void putAll(Map<? extends String, ? extends Object> map) {
        elements.putAll(map);
    }
    
    public Object remove(Object key) {
        return elements.remove(key);
    }
    
    public Collection<Object> values() {
        return elements.values();
    }
    
    /**
     * Tokens after the first that parse as integers become bracket indexes and the others are
     * joined with dots: "a.0.b" gives "a[0].b". The first token is never bracketed, so "0.a" stays
     * "0.a". StringTokenizer skips empty tokens, so "a..b" gives "a.b" and a trailing dot is
     * dropped.
     */
    public static String getOgnlExpression(String name) {
        if (name.indexOf('.') == -1) {
            return name;
        }
        StringTokenizer st = new StringTokenizer(name, ".");
        StringBuffer temp = new StringBuffer();
        int n = 0;
        String t;
        while (st.hasMoreElements()) {
            t = (String) st.nextElement();
            if (n == 0) {
                temp.append(t);
            }
            else {
                // determine whether the index string
                try {
                    Integer.parseInt(t);
                    temp.append("[");
                    temp.append(t);
                    temp.append("]");
                }
                catch (Exception e) {
                    temp.append('.');
                    temp.append(t);
                }
                // set list index to ognl expression list[0].name
            }
            n++;
        }
        return temp.toString();
    }

	
}
