package com.icbc.cte.base;

/**
 * 装饰器类型.
 * <p>
 * 
 */
public class Decorator extends FormatElement {

    /**
     * 需要覆盖的抽取方法.
     * 
     * @param data -
     *            输入的数据.
     * @return String[] - 输出的数据.
     * @throws CTEInvalidRequestException.
     */
    public String[] extract(String data) throws CTEInvalidRequestException {
	// Default split puts all input in the first slot and "" in the second, so "abc" gives {"abc",
	// ""}.
	String[] tmp = new String[2];
	tmp[0] = data;
	tmp[1] = "";
	return tmp;
    }

    /**
     * 装饰输入的数据，默认原样返回.
     * 
     * @param data -
     *            输入的数据
     * @return String - 装饰后的数据
     */
    public String format(String data) {
	return data;
    }

    public String toString() {
	StringBuffer tmp = new StringBuffer();
	// The name is used as the tag, with classType added when present.
	if (getClassType() != null) {
	    tmp.append("<");
	    tmp.append(getName());// 加入名称
	    tmp.append(" classType = \"");
	    tmp.append(getClassType());// 加入该节点的class类型
	    tmp.append("\"/>\n");
	} else {
	    tmp.append("<");
	    tmp.append(getName());
	    tmp.append("/>\n");
	}
	return tmp.toString();
    }
}
