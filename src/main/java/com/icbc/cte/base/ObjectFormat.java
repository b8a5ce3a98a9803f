/*
 * Moves a data element's value into and out of the serialized data source as an object, through
 * writeObjectSerialValue and readObjectSerialValue.
 */
package com.icbc.cte.base;

/**
*不对dataElement进行字符转码
*/
public class ObjectFormat extends DataElementFormat {

  public Object formatDataElement(DataElement aField, Object outDataSource) throws CTEObjectNotFoundException {
    return writeObjectSerialValue(outDataSource, (Object) aField.getValue());
  }

  /**
   * 使用 转换元素 对象来格式化上下文元素
   *
   * @param dataSource 数据源
   * @return 格式化后的上下文元素
   */
  public DataElement unformatDataElement(Object dataSource, DataElement dataElement){
    dataElement.setValue(readObjectSerialValue(dataSource));
    return dataElement ;
  }

}
