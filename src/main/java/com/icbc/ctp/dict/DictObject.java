package com.icbc.ctp.dict;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 类DictObject.java的注释
 * 数据字典vo
 */
public class DictObject {

	public static final String LANGUAGE = "all";
	
	//数据字典名称
	private String name;
	
	//数据字典所属机构
	private String branch;
	
	//是否为可动态加载的数据字典
	private boolean dynamic;
	
	private String tableName;
	// type 字段名称,有些数据字典是多种类型放在同一个表里(dicttype,dictcode,dictvalue)	 
	private String typeColumn;
	// code 字段名称
	private String codeColumn;
	// value 字段名称
	private String valueColumn;
	// language 字段名称
	private String langColumn;
	// filter 字段
	private Map<String,String> filterColumns;
	
	//数据字典map类型metadata holder
	private Map<String,Map<String,Map<String,String>>> dictMetaDataHolder = new ConcurrentHashMap<String,Map<String,Map<String,String>>>();

	/**
	 * 添加一条数据字典到metadata中
	 * @param dicttype
	 * @param dictlang
	 * @param dictcode
	 * @param dictvalue
	 */
	public void addLangRow(String dicttype, String dictlang, String dictcode, String dictvalue) {		
		
		String type = dicttype.trim();
		String lang = dictlang.trim();
		String code = dictcode.trim();
		String value = dictvalue.trim();

		Map<String,Map<String, String>> langMap = dictMetaDataHolder.get(type);
		Map<String,String> codeMap = null;
		if (langMap == null) {//如果还没有此类型的语言map
			langMap = new ConcurrentHashMap<String,Map<String, String>>();
			codeMap = new LinkedHashMap<String,String>();
			dictMetaDataHolder.put(type, langMap);
			langMap.put(lang, codeMap);
			codeMap.put(code, value);
		} else {
			codeMap = langMap.get(lang);
			if (codeMap == null) {//如果还没有此类型下指定语言的字典map
				codeMap = new LinkedHashMap<String,String>();
				langMap.put(lang, codeMap);
				codeMap.put(code, value);
			} else 
			codeMap.put(code, value);//如果字典已经存在，则替换原值
		}
	}
	
	public void addRow(String dicttype, String dictcode, String dictvalue) {
		addLangRow(dicttype,LANGUAGE,dictcode,dictvalue);
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the dynamic
	 */
	public boolean isDynamic() {
		return dynamic;
	}
	/**
	 * @param dynamic the dynamic to set
	 */
	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}
	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * @return the typeColumn
	 */
	public String getTypeColumn() {
		return typeColumn;
	}
	/**
	 * @param typeColumn the typeColumn to set
	 */
	public void setTypeColumn(String typeColumn) {
		this.typeColumn = typeColumn;
	}
	/**
	 * @return the codeColumn
	 */
	public String getCodeColumn() {
		return codeColumn;
	}
	/**
	 * @param codeColumn the codeColumn to set
	 */
	public void setCodeColumn(String codeColumn) {
		this.codeColumn = codeColumn;
	}
	/**
	 * @return the valueColumn
	 */
	public String getValueColumn() {
		return valueColumn;
	}
	/**
	 * @param valueColumn the valueColumn to set
	 */
	public void setValueColumn(String valueColumn) {
		this.valueColumn = valueColumn;
	}
	/**
	 * @return the langColumn
	 */
	public String getLangColumn() {
		return langColumn;
	}
	/**
	 * @param langColumn the langColumn to set
	 */
	public void setLangColumn(String langColumn) {
		this.langColumn = langColumn;
	}
	/**
	 * @return the filterColumns
	 */
	public Map<String, String> getFilterColumns() {
		return filterColumns;
	}
	/**
	 * @param filterColumns the filterColumns to set
	 */
	public void setFilterColumns(Map<String, String> filterColumns) {
		this.filterColumns = filterColumns;
	}
	
	/**
	 * @return the dictMetaDataHolder
	 */
	public Map<String, Map<String, Map<String, String>>> getDictMetaDataHolder() {
		return dictMetaDataHolder;
	}
	/**
	 * @param dictMetaDataHolder the dictMetaDataHolder to set
	 */
	public void setDictMetaDataHolder(Map<String, Map<String, Map<String, String>>> dictMetaDataHolder) {
		this.dictMetaDataHolder = dictMetaDataHolder;
	}

	public String getDictValue(String dicttype, String dictlang, String dictcode) {
		
		String value = null;
		if (dictcode == null) return value;
		
		Map<String,String> codeMap = getDictMap(dicttype,dictlang);
		if (codeMap != null) value = codeMap.get(dictcode.trim());
		
		return value;		
	}
	
	public Map<String,String> getDictMap(String dicttype, String dictlang) {
		
		Map<String,String> map = null;
		if (dicttype == null) return map;
			
		Map<String,Map<String, String>> langMap = dictMetaDataHolder.get(dicttype.trim());
		if (langMap != null) {
			if (dictlang == null) {
				map = langMap.get(LANGUAGE);
			} else {
				map = langMap.get(dictlang.trim());
				if (map == null) {
					map = langMap.get(LANGUAGE);
				}
			}
		}
		
		return map;
	}
	
	public Map<String,String> getDictMap(String dicttype) {
		return getDictMap(dicttype,null);
	}
	
	public Map<String,Map<String,String>> getDictLangMap(String dicttype) {
		Map<String,Map<String, String>> langMap = null;
		if (dicttype!=null)
			langMap = dictMetaDataHolder.get(dicttype.trim());
		return langMap;
	}

	/**
	 * @return the branch
	 */
	public String getBranch() {
		return branch;
	}

	/**
	 * @param branch the branch to set
	 */
	public void setBranch(String branch) {
		this.branch = branch;
	}
	
	public DictObject copy() {
		DictObject dict = new DictObject();
		dict.setName(this.name);
		dict.setBranch(this.branch);
		dict.setDynamic(this.dynamic);
		
		dict.setTableName(this.tableName);
		dict.setTypeColumn(this.typeColumn);
		dict.setCodeColumn(this.codeColumn);
		dict.setValueColumn(this.valueColumn);
		dict.setLangColumn(this.langColumn);
		dict.setFilterColumns(this.filterColumns);
		
		return dict;
	}
	
}
