package com.icbc.ctp.dict;

import java.util.Map;

/**
 * 类IDict.java的注释
 * 数据字典接口
 */
public interface IDict {

	//数据字典name
	public String getName();
	//根据数据字典key获得value
	public String getValueByCode(String code);
	//获取数据字典name/value键值对
	public Map<String,String> getValues();	
	
	//获取sub数据字典
	public IDict getDictByName(String name);
	
	//加载数据字典
	public void loadDict();
}
