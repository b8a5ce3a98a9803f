/*
 * Format element that passes a data element's value through, or writes and reads it in serialized
 * form when isSerialized is set.
 */
package com.icbc.cte.base;

/**
 * DataElementFormat 类型为格式化实现类型.
 * 
 */
public class DataElementFormat extends FormatElement {


    public DataElementFormat() {
	super();
    }

    public DataElementFormat(String aName) {
	super(aName);
    }

    /**
     * 按照当前的格式描述格式化数据元素.
     * 
     * @param dataElement -
     *                需要格式化的数据元素。
     * @param outDataSource -
     *                输出的数据源。
     * @return Object - 返回Format后的对象
     * @throws CTEObjectNotFoundException -
     */
    public Object format(DataElement dataElement, Object outDataSource)
	    throws CTEObjectNotFoundException {
	return formatDataElement(dataElement, outDataSource);
    }

    public Object formatDataElement(DataElement aElement, Object outDataSource)
	    throws CTEObjectNotFoundException {
	// In serialized mode the value is written into outDataSource and the write result is returned;
	// otherwise the raw value is returned unchanged.
	if (isSerialized()) {
	    return writeObjectSerialValue(outDataSource, aElement.getValue());
	} else {
	    return aElement.getValue();
	}
    }

    public DataElement unformat(Object dataSource, DataElement dataElement)
	    throws CTEInvalidRequestException {
	return unformatDataElement(dataSource, dataElement);
    }

    public DataElement unformatDataElement(Object src, DataElement aElement) {
	if (isSerialized()) {
	    // The same element is filled and returned. setValue also puts the value into the element's
	    // map when one is set, and logs an error otherwise.
	    aElement.setValue(readObjectSerialValue(src));
	} else {
	    aElement.setValue(src);
	}
	return aElement;
    }

}
