package com.icbc.cte.base;

/**
 * DataCollection
 *
 */
public class DataCollection extends DataElement  {

	private static final long serialVersionUID = 7319468914187186431L;


	public DataCollection() {
    }
	
    /**
     * 以名称构造.
     * @param name 名称.
     */
    public DataCollection(String name) {
		super(name); 
    }


    /**
     * 按名称从列表中返回一个DataElement值.
     *
     * @param name 取值的名称.
     * @return 返回值的对象.
     */
    public DataElement getElementAt(String name) throws CTEObjectNotFoundException {
	// None of these base methods resolve a name: lookups and removal return null and setValueAt
	// stores nothing.
	return null;
    }

    /**
     * 按key从列表中读取值.
     *
     * @param dataName 取值的key.
     * @return 返回值的对象.
     */
    public Object getValueAt(String dataName)
	    throws CTEObjectNotFoundException {
	return null;
    }

    /**
     * 设置数据列表DataCollection中数据元素的值.
     *
     * @param name    DataElement名称.
     * @param value   设置的值.
     */
    public void setValueAt(String name, Object value)
	    throws CTEObjectNotFoundException {
	
    }

    /**
     * 从列表中删除数据元素DataElement.
     *
     * @param name 删除用的key.
     * @return 删除的对象.
     */
    public DataElement removeElementAt(String name)
	    throws CTEObjectNotFoundException {
	
	return null;
    }

    /**
     * 取得扩展数据.
     *
     * @param name 数据项名称.
     * @return DataElementExt 对象.
     */
    public DataElement getElementExt(String name) throws CTEObjectNotFoundException{
	return null;
    }

}
