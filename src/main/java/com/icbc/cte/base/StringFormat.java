package com.icbc.cte.base;

/**
 * StringFormat.java 字符串格式类
 */
public class StringFormat extends DataElementFormat {
	/**
	 * StringFormat 默认构造函数
	 */
	public StringFormat() {
		super();
	}

	/**
	 * StringFormat 带参数的构造函数
	 * 
	 * @param aName
	 *            格式名称
	 */
	public StringFormat(String aName) {
		super(aName);
	}

	/**
	 * 将数据元素的值转换为外部格式；串化时写入串化值，否则转换为字符串
	 * 
	 * @param aField
	 *            数据元素
	 * @param outDataSource
	 *            数据源，这里指串化的字节流；
	 * 
	 * @exception CTEObjectNotFoundException
	 *                找不到类型异常
	 */
	@Override
	public Object formatDataElement(DataElement aField, Object outDataSource)
			throws CTEObjectNotFoundException {
		// In serialized mode the value goes to the stream. Otherwise a null value becomes "" and
		// any other value its string form, so the result is never null.
		if (isSerialized()) {
			return writeObjectSerialValue(outDataSource, aField.getValue());
		} else {
			String tmp = null;
			if (aField.getValue() == null)
				return "";
			if (aField.getValue() instanceof String)
				tmp = (String) aField.getValue();
			else
				tmp = aField.getValue().toString();
			return tmp;
		}
	}

	/**
	 * 解析外部数据并设置为数据元素的值
	 * 
	 * @param dataSource
	 *            输入的串化字节数据
	 * @param dataElement
	 *            输出的数据元素
	 * @return DataElement 数据元素
	 */
	@Override
	public DataElement unformatDataElement(Object dataSource,
			DataElement dataElement) {
		// Without serialization the source is stored unchanged, so a non-string source keeps its
		// own type.
		if (isSerialized())
			dataElement.setValue(readObjectSerialValue(dataSource));
		else
			dataElement.setValue(dataSource);
		return dataElement;
	}
}
