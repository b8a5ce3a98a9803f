/*
 * Holds one dictionary definition as plain mutable properties: type name, source table, code,
 * meaning and language columns, a where condition and a template SQL, each with a getter and
 * setter.
 */
package com.icbc.ctp.dict.util;

/**
 * 
 *  @describe :多Schema数据字典定义
 *           
 */
public class LarvaDictDefine {

	/**
	 * 字典类型名
	 */
	private String dictType;

	/**
	 * 表名
	 */
	private String tablename;

	/**
	 * 码值字段
	 */
	private String keyColumnName;

	/**
	 * 码义字段
	 */
	private String valueColumnName;

	/**
	 * where条件
	 */
	private String whereClause;

	/**
	 * 模板SQL
	 */
	private String sqlClause;

	/**
	 * 语言类型
	 */
	private String languageColumnName;

	/**
	 * Every accessor stores and returns the field as given, with no defaulting, trimming or
	 * validation, so any unset property reads as null.
	 */
	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getKeyColumnName() {
		return keyColumnName;
	}

	public void setKeyColumnName(String keyColumnName) {
		this.keyColumnName = keyColumnName;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public void setValueColumnName(String valueColumnName) {
		this.valueColumnName = valueColumnName;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String getSqlClause() {
		return sqlClause;
	}

	public void setSqlClause(String sqlClause) {
		this.sqlClause = sqlClause;
	}

	public String getLanguageColumnName() {
		return languageColumnName;
	}

	public void setLanguageColumnName(String languageColumnName) {
		this.languageColumnName = languageColumnName;
	}

}
