/*
 * Stores data elements in an ordered list that is addressed by zero-based position, and exposes
 * that list through java.util.List methods, each of which delegates to the backing list. Dotted
 * paths such as "3.amount" are resolved in steps: the number before the first dot selects a
 * position, and the rest of the path is handed to the element at that position, which may repeat
 * the process inside nested collections. A name without a dot is evaluated instead as an OGNL
 * expression against this collection, with parsed expressions cached by their text. getElementExt
 * grows the list on demand, filling the gap with copies of the first element. toString renders the
 * contents as nested tags, indented by the tabCount counter, and uses a flag to stop at a
 * collection that is already being printed.
 */
package com.icbc.cte.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

import org.w3c.dom.Node;

/**
 * 以序号（从0开始）索引获取数据的存储对象,实现List
 *
 */
public class IndexedDataCollection extends DataCollection implements Externalizable, List<Object> {
	private static final long serialVersionUID = 8264820319738168733L;
    /**
     * Holds DataElement objects as well as other Externalizable or arbitrary objects added through
     * the List methods, so the index-based getters report any stored object that is not a
     * DataElement as not found.
     */
    protected List<Object> elements = new ArrayList<Object>(10);
    /**
     * This single context is reused by every OGNL evaluation in getValueFromExpression.
     */
    private OgnlContext ognlContext = new OgnlContext();

    /**
     * 构造方法
     */
    public IndexedDataCollection() {
        super();
    }

    /**
     * 加入新的元素
     * @param element DataElement
     */
    public void addElement(DataElement element) {
        elements.add(element);
    }

    public void addElement(Externalizable element) {
        elements.add(element);
    }

    /**
     * getElement
     * @param idx int 索引号
     * @throws CTEObjectNotFoundException
     * @return DataElement
     */
    public DataElement getElement(int idx) throws CTEObjectNotFoundException {
        return (DataElement) getElementAt(idx);
    }

    /**
     * getElementAt
     * @param idx int 索引号
     * @throws CTEObjectNotFoundException
     * @return DataElement
     */
    public DataElement getElementAt(int idx) throws CTEObjectNotFoundException {
        DataElement dobj = null;
        try {
            // Any failure here is rethrown as CTEObjectNotFoundException naming the collection and
            // the index. That covers an index outside 0..size-1 and a stored object that is not a
            // DataElement.
            dobj = (DataElement) elements.get(idx);
        } catch (Exception e) {
            throw new CTEObjectNotFoundException("Indexed collection " + getName() + " does not have element " + idx);
        }
        return dobj;
    }

    /**
     * 返回现有元素的个数
     * @return int
     */
    public int getSize() {
        return this.elements.size();
    }

    /**
     * initializeFrom
     * @param node Node
     * @return Object
     */
    public Object initializeFrom(Node node) {
        // Only the base initialization runs, and this same instance is returned.
        super.initializeFrom(node);
        return this;
    }

    /**
     * 清空所有元素
     */
    public void removeAll() {
        this.elements.clear();
    }

    /**
     * 删除指定位置的内容
     * @param idx int 索引号
     */
    public void removeElementAt(int idx) {
        // Unlike getElementAt, an invalid index here raises the list's own
        // IndexOutOfBoundsException.
        elements.remove(idx);
    }

    /**
     * 替换指定位置的内容
     * @param idx int
     * @param newDataElement DataElement  新的元素
     */
    public void replaceElementAt(int idx, DataElement newDataElement) {
        elements.set(idx, newDataElement);
    }

    /**
     * 重载父类方法
     * @return int
     */
    public int size() {
        return this.elements.size();
    }

    /**
     * To String
     * @return String
     */
    public String toString() {
        StringBuffer tmp = new StringBuffer();
        for (int i = 0; i < tabCount; i++) {
            tmp.append("\t");
        }
        tmp.append("<");
        tmp.append(tagName);
        tmp.append(" id= \"");
        tmp.append(getName());
        tmp.append("\">\n");

        // The flag is set while this collection's children are being rendered. If the collection
        // reaches itself again through nested elements, it emits only an empty tag pair, which
        // stops endless recursion. In that branch the closing tag is not indented and tabCount is
        // not changed.
        if (isUsed()) {
            tmp.append("</");
            tmp.append(tagName);
            tmp.append(">\n");
            return tmp.toString();

        } else {
            // Children are printed one tab deeper. Both this change and the flag are undone after
            // the loop.
            tabCount++;
            setUsed(true);
        }

        for (int i = 0; i < elements.size(); i++) {
            // Each stored object must be a DataElement here; anything else raises
            // ClassCastException.
            DataElement element = (DataElement) elements.get(i);
            tmp.append(element.toString());
        }
        tabCount--;
        setUsed(false);

        // The closing tag is indented at the restored level, so it lines up with the opening tag.
        for (int i = 0; i < tabCount; i++) {
            tmp.append("\t");
        }
        tmp.append("</");
        tmp.append(tagName);
        tmp.append(">\n");
        return tmp.toString();
    }

    private boolean isUsed() {
        return used;
    }

    private void setUsed(boolean flag) {
        this.used = flag;
    }

    private boolean used = false;

    /**
     * Without a dot, the whole name is an OGNL expression evaluated against this collection. With
     * a dot, for example "3.amount", element 3 is fetched. If that element is a collection, it
     * continues the lookup with "amount". Otherwise the element's own name must equal "amount",
     * and its value is returned. Only the first dot is consumed, so "1.2.x" passes "2.x" to
     * element 1.
     */
    public Object getValueAt(String dataName) throws CTEObjectNotFoundException {
        DataElement tmpD;
        int idx = dataName.indexOf(".");
        if (idx == -1) {
            try {
                Object tempObj = getValueFromExpression(dataName, this);
                // A null result and an evaluation error both end in the same not-found exception.
                if (tempObj != null) {
                    return tempObj;
                }
            } catch (CTEObjectNotFoundException e) {
            }
            throw new CTEObjectNotFoundException("int indexed collection " + this.getName() + " data element named "
                    + dataName + "not found");
        } else {
            int index = -1;
            try {
                // A prefix that is not a number, as in "a.b", is reported as not found. "-1.x"
                // parses, but it then fails inside getElementAt.
                index = Integer.parseInt(dataName.substring(0, idx));
            } catch (Exception e) {
                throw new CTEObjectNotFoundException("int indexed collection " + this.getName() + " data element named "
                        + dataName + "not found");
            }
            tmpD = getElementAt(index);
            String name = dataName.substring(idx + 1);
            if (tmpD instanceof DataCollection) {
                return ((DataCollection) tmpD).getValueAt(name);
            } else {
                // A leaf element with a null name never matches the remainder of the path.
                if (tmpD.getName() == null) {
                    throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                            + " data element named " + dataName + "not found");
                } else if (tmpD.getName().equals(name)) {
                    return tmpD.getValue();
                } else {
                    throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                            + " data element named " + dataName + "not found");
                }
            }
        }
    }

    /**
     * Only dotted paths that end inside a nested collection can be written. Undotted names are
     * never evaluated through OGNL here, and a leaf element is never assigned directly.
     */
    public void setValueAt(String dataName, Object value) throws CTEObjectNotFoundException {
        DataElement tmpD;
        int idx = dataName.indexOf(".");
        if (idx == -1) {
            throw new CTEObjectNotFoundException("int indexed collection " + this.getName() + " data element named "
                    + dataName + " not found");
        } else {
            int index = -1;
            try {
                index = Integer.parseInt(dataName.substring(0, idx));
            } catch (Exception e) {
                throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                        + " data element named " + dataName + " not found");
            }
            tmpD = getElementAt(index);
            String name = dataName.substring(idx + 1);
            if (tmpD instanceof DataCollection) {
                ((DataCollection) tmpD).setValueAt(name, value);
                return;
            } else {
                if (tmpD.getName() == null) {
                    throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                            + " data element named " + dataName + " not found");
                } else if (tmpD.getName().equals(name)) {
                    // Even when the leaf's name matches, the write is refused, and the message
                    // says the element is not a collection.
                    throw new CTEObjectNotFoundException("the type of element " + dataName + " in indexed collection "
                            + this.getName() + " is not data collection");
                } else {
                    throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                            + " data element named " + dataName + " not found");
                }
            }
        }
    }

    /**
     * Follows the same dotted-path rules as getValueAt but returns the element itself. An undotted
     * name is rejected rather than evaluated.
     */
    public DataElement getElementAt(String name) throws CTEObjectNotFoundException {
        if (name == null) {
            throw new CTEObjectNotFoundException("int indexed collection " + this.getName() + " data element named "
                    + name + " not found");
        }
        int idx = name.indexOf(".");
        if (idx == -1) {
            throw new CTEObjectNotFoundException("int indexed collection " + this.getName() + " data element named "
                    + name + " not found");
        } else {
            int index = -1;
            try {
                index = Integer.parseInt(name.substring(0, idx));
            } catch (Exception e) {
                throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                        + " data element named " + name + " not found");
            }
            DataElement tmpD = getElementAt(index);
            if (tmpD instanceof DataCollection) {
                return ((DataCollection) tmpD).getElementAt(name.substring(idx + 1));
            } else {
                if (tmpD.getName() != null && tmpD.getName().equals(name.substring(idx + 1))) {
                    return tmpD;
                } else {
                    throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                            + " data element named " + name + " not found");
                }
            }
        }
    }

    /**
     * Follows the same dotted-path rules as getElementAt(String), except that an index past the
     * end creates the missing elements instead of failing.
     */
    public DataElement getElementExt(String name) throws CTEObjectNotFoundException {
        if (name == null) {
            throw new CTEObjectNotFoundException("int indexed collection " + this.getName() + " data element named "
                    + name + " not found");
        }
        int idx = name.indexOf(".");
        if (idx == -1) {
            throw new CTEObjectNotFoundException("int indexed collection " + this.getName() + " data element named "
                    + name + " not found");
        } else {
            int index = -1;
            try {
                index = Integer.parseInt(name.substring(0, idx));
            } catch (Exception e) {
                throw new CTEObjectNotFoundException("int indexed collection " + this.getName()
                        + " data element named " + name + " not found");
            }
            // 索引超出现有范围时，按第一个元素的结构补齐新元素
            if (index >= getSize()) {
                // Example: with size 2 and name "4.x", elements are added at positions 2, 3 and 4.
                // "x" is then resolved inside the new element 4. The last iteration always
                // returns, so this loop never falls through to the final line.
                for (int k = getSize(); k <= index; k++) {
                    DataCollection tmpK = null;
                    if (getSize() > 0) {
                        try {
                            // Each new element is a clone of element 0, which must be a
                            // DataCollection. If cloning is unsupported, an empty KeyedCollection
                            // is used, just as it is when the list is empty.
                            tmpK = (DataCollection) getElementAt(0).clone();
                        } catch (CloneNotSupportedException ec) {
                            tmpK = new KeyedCollection();
                        }
                    } else {
                        tmpK = new KeyedCollection();
                    }
                    addElement(tmpK);
                    if (k == index) {
                        return tmpK.getElementExt(name.substring(idx + 1));
                    }
                }
            }
            // For an index already in range, the element there must be a DataCollection, or the
            // cast fails.
            return ((DataCollection) getElement(index)).getElementExt(name.substring(idx + 1));
        }
    }

    private Object getValueFromExpression(String expression, Object root) throws CTEObjectNotFoundException {
        try {
            // Parsed expressions are stored under their source text, so a repeated name skips
            // parsing. An entry is added only after its first evaluation succeeds.
            if (exprCache.containsKey(expression)) {
                return Ognl.getValue(exprCache.get(expression), ognlContext, root);
            }
            Object expr = Ognl.parseExpression(expression);
            Object value = Ognl.getValue(expr, ognlContext, root);
            exprCache.put(expression, expr);
            return value;
        } catch (OgnlException e) {
            // OGNL parse and evaluation errors are wrapped with an error code, and the expression
            // is included as an argument.
            throw new CTEObjectNotFoundException("core4ctp-0021",
                    "error occured: get value from IndexedDataCollection according to expession [" + expression + "]",
                    e, new Object[] { expression, "indexedCollection" });
        }

    }

    public List<Object> getElements() {
        // This is the live backing list, so changes made through it change this collection.
        return this.elements;
    }

    /**
     * The List methods below forward directly to elements. They accept any object and follow
     * ArrayList's own index checks and exceptions.
     */
    public boolean add(Object object) {
        return elements.add(object);
    }

    public void add(int location, Object object) {
        elements.add(location, object);
    }

    public boolean addAll(Collection<? extends Object> collection) {
        return elements.addAll(collection);
    }

    public boolean addAll(int location, Collection<? extends Object> collection) {
        return elements.addAll(location, collection);
    }

    public void clear() {
        elements.clear();
    }

    public boolean contains(Object object) {
        return elements.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return elements.containsAll(collection);
    }

    public Object get(int location) {
        return elements.get(location);
    }

    public int indexOf(Object object) {
        return elements.indexOf(object);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public Iterator<Object> iterator() {
        return elements.iterator();
    }

    public int lastIndexOf(Object object) {
        return elements.lastIndexOf(object);
    }

    public ListIterator<Object> listIterator() {
        return elements.listIterator();
    }

    public ListIterator<Object> listIterator(int location) {
        return elements.listIterator(location);
    }

    public Object remove(int location) {
        return elements.remove(location);
    }

    public boolean remove(Object object) {
        return elements.remove(object);
    }

    public boolean removeAll(Collection<?> collection) {
        return elements.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return elements.retainAll(collection);
    }

    public Object set(int location, Object object) {
        return elements.set(location, object);
    }

    public List<Object> subList(int start, int end) {
        // The returned sublist is a view on the backing list, so changes to either one show in the
        // other.
        return elements.subList(start, end);
    }

    public Object[] toArray() {
        return elements.toArray();
    }

    public <T> T[] toArray(T[] array) {
        return elements.toArray(array);
    }
}
