/*
 * Reads a value and stores it under dataName in the target collection, but only when the value is
 * present. A null source, or an empty string, leaves the collection unchanged.
 */
package com.icbc.cte.base;

public class NullCheckFormat extends StringFormat {

    public NullCheckFormat() {
        super();
    }

    public NullCheckFormat(String aName) {
        super(aName);
    }

    public DataElement unformatDataElement(Object source, String dataName, DataElement dataElement) throws CTEObjectNotFoundException{
        Object dataSource = null;
        // In serialized mode the value is read out of the source object; otherwise the source
        // itself is used as the value.
        if (isSerialized())
            dataSource = readObjectSerialValue(source);
        else
            dataSource = source;
        // Targets that are not a KeyedDataCollection are returned unchanged.
        if (dataElement instanceof KeyedDataCollection) {
            if (dataSource != null && !(dataSource instanceof String && ((String)dataSource).compareTo("") == 0))
                ((KeyedCollection) dataElement).setValueAt(dataName, dataSource);
        }
        return dataElement;
    }

}
