/*
 * Provides a keyed data collection, built on KeyedDataCollection, that can be created with or
 * without a name and supports deep copying. clone builds a new instance with the same name and
 * dynamic flag, then copies every key. Nested collections are cloned recursively, and other values
 * are copied with CloneUtil.cloneObject under the same key.
 */
package com.icbc.cte.base;

import com.icbc.ctp.util.CloneUtil;

/**
 * 通过键值对存储的数据对象
 *
 */
public class KeyedCollection extends KeyedDataCollection {

    private static final long serialVersionUID = 6152565579005638852L;

    /**
     * 构造方法
     */
    public KeyedCollection() {
        super();
    }

    /**
     * 构造方法
     * @param name String
     */
    public KeyedCollection(String name) {
        super(name);
    }

    /**
     * @see com.icbc.cte.base.DataElement#clone()
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        KeyedCollection toClone = new KeyedCollection();
        toClone.setName(getName());
        toClone.setDynamic(isDynamic());

        for (String key : elements.keySet()) {
            try {
                // A key that is listed but cannot be looked up aborts the copy with
                // CloneNotSupportedException, naming the key and the collection.
                Object obj = getValueAt(key);
                if (obj instanceof DataCollection) {
                    // A nested collection is added without the key, unlike plain values below,
                    // which keep their key.
                    toClone.addElement((DataElement) ((DataElement) obj).clone());
                } else {
                    toClone.addElement(key, CloneUtil.cloneObject(obj));
                }

            } catch (CTEObjectNotFoundException e) {
                throw new CloneNotSupportedException("clone keyed collection failure,element " + key
                        + " not found in kcoll=" + getName());
            }
        }
        return toClone;
    }

}
