/*
 * Outputs a fixed element <tag>value</tag>, where value is a constant from the config node or, for
 * the keywords handled in getValue, the current time taken at each format call. initializeFrom
 * reads tagName, dataName, value and format, and it logs an error when value is missing but still
 * returns the object. extract cuts the element, through its end tag, off the front of a message,
 * either directly or through a decorator chain run from the last decorator to the first.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.Decorator;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * 将常量赋于节点：<tagName>值</tagName>
 *  属性：value ，必须，若没有，则记录“value is the must-input value”
 *      value为Time、Date、DateTime且设置了format时，按format输出当前时间
 *      value为TimeMillis时，输出当前毫秒数
 *      其他情况输出value本身
 */

public class XMLConstantTagFormat extends XMLTagFormat{

    private static Log OformatLog = LogFactory.getOformatLog();
    
	/**
	 * Both are set only by initializeFrom; format is a SimpleDateFormat pattern that is applied
	 * only when value is Time, Date or DateTime.
	 */
	private String value = null;
    private String format = null;
    
	/**
	 * 拆分出<tagValue>...</tagValue>部分及其后的剩余部分
	 */
	public String[] extract(String source) throws CTEInvalidRequestException {
		String[] result = new String[2];
		
		try{
			if (getTagValue() == null || getTagValue().trim().length() == 0) {
				result[0] = source;
				result[1] = source;
				return result;
			}

			int dl = getDecorators().size();
			if (dl > 0) {
				String[] tmp = new String[2];
				tmp[0] = source;
				for (int i = 1; i <= dl; i++) {
					Decorator d = (Decorator) getDecorators().elementAt(dl - i);
					tmp = d.extract(tmp[0]);
					if (i == 1)
						result[1] = tmp[1];
				}
				result[0] = tmp[0];
			} else {
				// 防止extract过程中调用数据越界异常
				if (source.length() <= getTagValue().length() + 2) {
					result[0] = source;
					result[1] = "";
					return result;
				}
				// result[0]为到</tagValue>为止的部分，result[1]为其后的部分
				int i = source.indexOf("</" + getTagValue() + ">");
				if (i == -1) {
					result[0] = source;
					result[1] = "";
					OformatLog.error("->oFormat",
							"XMLConstantTagFormat unformat getting data："
									+ source + " failed，tagValue="+getTagValue()+" does not exist.");
				} else {
					int len = ("</" + getTagValue() + ">").length();
					result[0] = source.substring(0, i + len);
					result[1] = source.substring(i + len, source.length())
							.trim();
				}
			}

		} catch(CTEInvalidRequestException e){
			OformatLog.error("->oFormat",
					"XMLConstantTagFormat unformat extract data："
							+ source + " failed.");
			throw e;
		}
		return result;
	}

	/**
	 * 将常量组合到相应节点上。
	 */
	public Object format(DataElement element, Object outputData) {
		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return "";
		
		StringBuffer buf = new StringBuffer();
		buf.append("<");
        buf.append(getTagValue());
        buf.append(">");
		// getValue runs on every call, so a time keyword gives the time of formatting, and the
		// result is escaped like any other node text.
		buf.append(getXMLKeyWordFmtStr(getValue()));
		buf.append("</"); 
        buf.append(getTagValue());
        buf.append(">");
        return buf.toString();
	}

	private String getValue() {
		Calendar calendar=Calendar.getInstance();
		Date date = calendar.getTime();
		
		//先构建时间的字符串型
		if(format != null){
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			if(value.equals("Time")){    
				return formatter.format(date);
			}else if(value.equals("Date")){
				return formatter.format(date);
			}else if(value.equals("DateTime")){
				return formatter.format(date);
			}
		}
		//传递为数字的时间
		if(value.equals("TimeMillis")) // 毫秒数
			return String.valueOf(System.currentTimeMillis());
		return value;
	}

	/**
	 * 初始化后需对该对象的tagValue,dataName,value,format进行赋值
	 */
	public Object initializeFrom(Node aNode){
		tagValue = "";
		attrList = aNode.getAttributes();
		int len = attrList.getLength();
		
		boolean mustinput=true;
		for (int i = 0; i < len; i++) {
			Node attrNode = attrList.item(i);
			String attrName = attrNode.getNodeName();
			String attrValue = attrNode.getNodeValue();
			if (attrName.equals("tagName"))
				setTagValue(attrValue);
			else if (attrName.equals("dataName"))
				setDataName(attrValue);
			else if (attrName.equals("value")){ //必须输入的属性值
				this.value = attrValue; 	
				mustinput = false;
			}
			else if (attrName.equals("format")) {
				this.format = attrValue;	
				
			}
		}
		if(mustinput){
			OformatLog.error("->oFormat",
					"XMLConstantTagFormat value is the must-input value.");
		}
		return this;
	}

	public String toString() {
		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return "";
	    
		String ret = "";
		for (int i = 0; i < tabCount; i++)
			ret += "\t";
		// Lists value and format only when they are set; tabCount is read but not changed.
		ret += "<XMLConstantTagFormat tagName= " + tagValue;
		if(value != null) ret += " value= \""+value+"\"";
		if(format!= null) ret += " format= \""+format+"\"";
		ret += ">\n" + getDecoratorString();	
		return ret;
	}
}
