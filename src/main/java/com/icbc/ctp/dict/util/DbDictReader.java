/*
 * Loads dictionary entries from database tables into a shared DictObject and serves lookups from
 * it. A single instance holds the target DictObject, the DataSource set through setDataSource and
 * the name of the definition table. init must run first: it stores the DictObject, reads every
 * definition row, builds or takes a query for each one and adds the result rows to the dictionary.
 * The lookup methods then read the cached maps, or on refresh rerun one definition's query and
 * replace that language's map. Every query goes through qryDictList, which returns each row as a
 * list of strings.
 */
package com.icbc.ctp.dict.util;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.dict.DictObject;
import com.icbc.ctp.jdbc.DataSourceUtils;
import com.icbc.ctp.utility.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

public final class DbDictReader {
	
	private static final Log logger = LogFactory.getLog(DbDictReader.class);
	
	/**
	 * Dictionary being filled and read; it stays null until init runs, so a lookup made earlier
	 * throws NullPointerException.
	 */
	private DictObject dict ;
	/**
	 * Definition table read by qryDictDifine; init replaces it with the DictObject's table name
	 * when that name is not null.
	 */
	private String tableName = "LARVA_DIC_DEFINE";
	private DataSource dataSource;

	/**
	 * getDictionaryNames and the four-argument lookup take the reader side of this lock and
	 * release it in a finally block.
	 */
	private ReadWriteLock rwLock = new ReadWriteLock();

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static  DbDictReader instance = new DbDictReader();
	
	public static DbDictReader getInstance(){
		
		return instance;
	}
	
	private DbDictReader(){}
	
	public DictObject getDict() {
		return dict;
	}

	/**
	 * Returns null when DataSourceUtils throws, after logging the cause; qryDictList then fails on
	 * the null connection and reports it as an IllegalStateException.
	 */
	private Connection getConnection(){
		
		Connection conn = null;
		try{
			conn = DataSourceUtils.getConnection(this.dataSource);
		}
		catch (Exception e) {
			logger.info("->DbDictFactoryImpl", e);
		}
		
		return conn;
	}
	
	private void releaseConnection(Connection conn) {	
		DataSourceUtils.releaseConnection(conn, this.dataSource);
	}

	/**
	 * Reads every definition row and maps its seven columns by position onto a LarvaDictDefine, so
	 * the select list must stay in the same order as the setters below. An empty table gives an
	 * empty list.
	 */
	private List<LarvaDictDefine> qryDictDifine() {
		List<LarvaDictDefine> list = new ArrayList<LarvaDictDefine>();
		
		String sqlStr = "select DICTNAME, TABLENAME, KEY_COLUMN_NAME, VALUE_COLUMN_NAME, WHERE_CLAUSE, SQL_CLAUSE, LANGUAGE_COLUMN_NAME from " + this.tableName;

		List<List<String>> retList = qryDictList(sqlStr, null);
		LarvaDictDefine define = null;
		Iterator<List<String>> it = retList.iterator();
		while (it.hasNext()) {
			List<String> record = (List<String>) it.next();
			define = new LarvaDictDefine();
			define.setDictType((String) record.get(0));
			define.setTablename((String) record.get(1));
			define.setKeyColumnName((String) record.get(2));
			define.setValueColumnName((String) record.get(3));
			define.setWhereClause((String) record.get(4));
			define.setSqlClause((String) record.get(5));
			define.setLanguageColumnName((String) record.get(6));

			list.add(define);
		}

		return list;
	}

	/**
	 * The same query narrowed to one dictionary name through a bound parameter; only the first
	 * matching row is used, and null means there is no definition.
	 */
	private LarvaDictDefine qryDictDifine(String dictType) {
		String sqlStr = "select DICTNAME, TABLENAME, KEY_COLUMN_NAME, VALUE_COLUMN_NAME, WHERE_CLAUSE, SQL_CLAUSE, LANGUAGE_COLUMN_NAME from "	+ this.tableName;

		sqlStr = sqlStr + " where DICTNAME=?";

		List<List<String>> retList = qryDictList(sqlStr, new String[] { dictType });
		LarvaDictDefine define = null;
		Iterator<List<String>> it = retList.iterator();
		//只取第一条定义
		if (it.hasNext()) {
			List<String> record = (List<String>) it.next();
			define = new LarvaDictDefine();
			define.setDictType((String) record.get(0));
			define.setTablename((String) record.get(1));
			define.setKeyColumnName((String) record.get(2));
			define.setValueColumnName((String) record.get(3));
			define.setWhereClause((String) record.get(4));
			define.setSqlClause((String) record.get(5));
			define.setLanguageColumnName((String) record.get(6));
		}
		return define;
	}

	/**
	 * Runs a query with optional positional string parameters and returns each row as a list of
	 * its column values, with SQL NULL stored as an empty string. On any failure it logs, rolls
	 * back and throws an IllegalStateException that wraps the cause. On both paths the finally
	 * block closes the result set and the statement, commits and releases the connection.
	 */
	private List<List<String>> qryDictList(String sql, String[] inParas) {
		List<List<String>> retList = new ArrayList<List<String>>();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			if (inParas != null) {
				for (int i = 0; i < inParas.length; i++) {
					// JDBC parameter indexes start at 1, hence i + 1.
					stmt.setString(i + 1, inParas[i]);
				}
			}
			rs = stmt.executeQuery();
			List<String> oneList = null;

			ResultSetMetaData rsmeta = rs.getMetaData();
			int columnCount = rsmeta.getColumnCount();

			String recordValue = "";
			while (rs.next()) {
				oneList = new ArrayList<String>();
				for (int i = 1; i <= columnCount; i++) {
					recordValue = rs.getString(i);
					oneList.add(recordValue == null ? "" : recordValue.toString());
				}
				retList.add(oneList);
			}
		} catch (Exception e) {
			logger.error("->DbDictFactoryImpl", "sql: " + sql, e);
			if (conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
					logger.error("->DbDictFactoryImpl", e1);
				}
			throw new IllegalStateException("sql: " + sql, e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					logger.error("->DbDictFactoryImpl","qryDictList rs.close exception", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error("->DbDictFactoryImpl","qryDictList stmt.close() exception", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					logger.error("->DbDictFactoryImpl", "qryDictList conn.commit() exception",e);
				}
			}
			releaseConnection(conn);
		}
		return retList;
	}

	/**
	 * A failure in the definition query ends init before anything is loaded. A failure inside one
	 * definition is logged and skipped, so the remaining definitions still load. dictTypes
	 * collects the names that loaded, for the closing log line.
	 */
	public void init(DictObject dict) {
		StringBuffer dictTypes = new StringBuffer();
		List<LarvaDictDefine> defineList = null;
		this.dict = dict;
		if (dict.getTableName()!=null)
			this.tableName = dict.getTableName();
		
		try {
			defineList = this.qryDictDifine();// 将数据字典定义表查询出来
		} catch (Exception e) {
			logger.error("->DbDictFactoryImpl.init",e);
			return;
		}

		int i = 0;
		LarvaDictDefine define = null;
		for (Iterator<LarvaDictDefine> it = defineList.iterator(); it.hasNext();) {
			try {
				i++;
				define = it.next();
				String sql = "";
				
				// A non-empty custom SQL statement is used as it is; its column count later
				// decides whether the rows carry a language.
				if(StringUtil.hasText( define.getSqlClause())){//如果有自定义sql语句则使用
					sql = define.getSqlClause();
				}
				else{
					String whereclause ="";
					String languageColumnName ="";
					if (define.getWhereClause()!=null)
						whereclause = define.getWhereClause();
					
					if(StringUtil.hasText(define.getLanguageColumnName())){
						languageColumnName = define.getLanguageColumnName();
						// The default ordering is appended only when the where clause has no ORDER
						// BY of its own; for example the where clause "WHERE A=1" yields "...
						// WHERE A=1 order by language, key".
						if (whereclause.toUpperCase().indexOf("ORDER BY")==-1) 
						sql = "select "+define.getKeyColumnName() + " as key,"+define.getValueColumnName()+" as value,"
						    + languageColumnName + " as language"
						    + " from "+define.getTablename()+" " + whereclause + " order by language, key";
						else
						sql = "select "+define.getKeyColumnName() + " as key,"+define.getValueColumnName()+" as value,"
						    + languageColumnName + " as language"
						    + " from "+define.getTablename()+" " + whereclause;						
					}else {
						// Without a language column only key and value are selected, ordered by
						// key unless the where clause already sets an order.
						if (whereclause.toUpperCase().indexOf("ORDER BY")==-1) 
						sql = "select "+define.getKeyColumnName() + " as key,"+define.getValueColumnName()+" as value"
						    + " from "+define.getTablename()+" " + whereclause + " order by key";
						else
					    sql = "select "+define.getKeyColumnName() + " as key,"+define.getValueColumnName()+" as value"
						+ " from "+define.getTablename()+" " + whereclause;						
					}
				}
				logger.info("DbDictFactoryImpl.init","dictionary init sql = "+sql);
				List<List<String>> dictList = qryDictList(sql, null);

				for (List<String> recorde : dictList) {
					// Rows with more than two columns are read as key, value, language and stored
					// under that language; two-column rows go under DictObject.LANGUAGE through
					// addRow.
					if (recorde.size()>2) {
						this.dict.addLangRow(define.getDictType(), recorde.get(2), recorde.get(0), recorde.get(1));
						continue;
					}
					this.dict.addRow(define.getDictType(), recorde.get(0), recorde.get(1));
				}

				// The separator goes before every name except the first, giving for example
				// "A;B;C".
				if (dictTypes.length() > 0) 
					dictTypes.append(";");
				dictTypes.append(define.getDictType());
			} catch (Exception e) {
				// The logging call has its own try block so that an error while building the
				// message cannot end the loop.
				try{
				logger.error("DbDictFactoryImpl.init","The Dictionary ["+define.getDictType()+"] loadding failed .");
				}catch(Exception ee){
					
				}
				e.printStackTrace();
			}
		}

		if (logger.isInfoEnabled()) 
			logger.info("DbDictFactoryImpl.init","The following dictionaries have been loaded :" + "["+ dictTypes.toString() + "]");
	}
	
	public Map<String, String> getDictionaryByName(String dictType) {
		// Cached lookup with no refresh; a null language selects the DictObject.LANGUAGE map.
		return this.getDictionaryByNameAndLanguage(dictType, null, false);
	}
	
	public Map<String, String> getDictionaryByName(String dictName, boolean isReflesh) {
		// Passes an empty where clause, so a refresh also replaces the cached map.
		return this.getDictionaryByNameAndLanguage(dictName, null, isReflesh,"");
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Returns the dictionary type names held at the time of the call, as an array copied while the
	 * reader side of the lock is held.
	 */
	public Object[] getDictionaryNames() {
		
		this.rwLock.lockReader();
		try {
			return dict.getDictMetaDataHolder().keySet().toArray();
		} finally {
			this.rwLock.unlockReader();
		}
	}

	public Map<String, String> getDictionaryByNameAndLanguage(String dictType,String language, boolean isReflesh) {
		return getDictionaryByNameAndLanguage(dictType,  language,  isReflesh,"");
	}
	
	public Map<String, String> getDictionaryByNameAndLanguage(String dictType,String language) {
		return getDictionaryByNameAndLanguage(dictType,  language,  false);
	}

	/**
	 * 
	 * @param dictType
	 * @param isReflesh
	 * @param whereClause submit from controller ,whereClause  string would be like "WHERE language='cn'"
	 * @return
	 */
	public Map<String, String> getDictionaryByNameAndLanguage(String dictType,String language, boolean isReflesh,String whereClause) {
		this.rwLock.lockReader();
		try {
			// Without refresh the cached map is returned, falling back to the DictObject.LANGUAGE
			// map when the requested language has none.
			if (!isReflesh) {
				Map<String,String> dictMap=this.dict.getDictMap(dictType, language);
				return dictMap;
			}

			LarvaDictDefine define = this.qryDictDifine(dictType);
			// With no stored definition a refresh cannot rebuild the query, so the cached map is
			// returned instead.
			if (define == null)
				return this.dict.getDictMap(dictType, language);
			String languageColumn = define.getLanguageColumnName();
			String sql = "";
			String[] params = null;
			
			// A caller-supplied where clause replaces the definition's SQL; the language condition
			// is added with "and" only when the language column name appears nowhere in the
			// upper-cased statement.
			if (StringUtil.hasText(whereClause)) {
				//format like  string "whereClause=WHERE language='cn' "
				sql = "select " + define.getKeyColumnName() + " as key,"
						+ define.getValueColumnName() + " as value"
						+ " from " + define.getTablename() + " " + whereClause;
				
				//if contains language like "..language=..." ,put in "and language='cn'"
				//clod not judge if contains "language=" or "language = "
				if (languageColumn !=null&& StringUtil.hasText(languageColumn) && !Pattern.matches(".*"+ languageColumn.toUpperCase() + ".*", sql.toUpperCase())) {
					sql +=" and " + languageColumn + " = ?";
					params = new String[] { String.valueOf(language) };
				}
			} else {
				// Otherwise the definition's custom SQL is used, or a key and value select built
				// from its table and its where clause.
				if (define.getSqlClause() != null && !"".equals(define.getSqlClause()))
					sql = define.getSqlClause();
				else {
					String whereclause ="";
					if (define.getWhereClause()!=null)
					   whereclause = define.getWhereClause();
					sql = "select " + define.getKeyColumnName() + " as key,"+ define.getValueColumnName() + " as value"
							+ " from " + define.getTablename() + " " + whereclause;
				}
				//if contains language like "..language=..." ,put in "and language='cn'"
				//clod not judge if contains "language=" or "language = "
				if (languageColumn !=null&& StringUtil.hasText(languageColumn)
						&&!Pattern.matches(".*"+ languageColumn.toUpperCase() + ".*", sql.toUpperCase())) {
					// The condition is placed before the last ORDER BY so the ordering stays at
					// the end. For example, "select ... from T where A=1 order by key" with column
					// LANG becomes "select ... from T where A=1 and LANG = ? order by key"; a
					// statement without " WHERE " gets the condition with "where".
					String cond = (sql.toUpperCase().contains(" WHERE ") ? " and " : " where ") + languageColumn + " = ?";
					Matcher orderBy = Pattern.compile("\\s+ORDER\\s+BY\\s", Pattern.CASE_INSENSITIVE).matcher(sql);
					int orderIdx = -1;
					// The loop keeps the start of the last match, so an ORDER BY earlier in the
					// text, such as one inside a subquery, is passed over.
					while (orderBy.find())
						orderIdx = orderBy.start();
					sql = orderIdx == -1 ? sql + cond : sql.substring(0, orderIdx) + cond + sql.substring(orderIdx);
					// A null language is bound as DictObject.LANGUAGE, the same key under which
					// the map is cached below.
					params = new String[] { language == null ? DictObject.LANGUAGE : language };
				}
			}
				
			// The default ordering is added only when no ORDER BY appears; only the first two
			// columns of each row are read below.
			if (!Pattern.matches(".*ORDER[ ]+BY.*", sql.toUpperCase())) 
			sql += " order by key";

			logger.info("DbDictFactoryImpl.getDictionaryByName","dictionary getDictionaryByName sql = " + sql);
			List<List<String>> dictList = qryDictList(sql, params);
					
			// Each refresh builds a new map; when a key repeats, the last row's value wins.
			Map<String, String> map = new ConcurrentHashMap<String, String>();

			for (List<String> record : dictList) 
				map.put(record.get(0), record.get(1));
					
			Map<String, Map<String,String>> languageDictMap = dict.getDictLangMap(dictType);
			//if "where" exists ,that means user just want the value of the "where" .so do not update current dictionary.
			if("".equals(whereClause) || whereClause==null){
				String lang=language;
				if(language==null){
					lang = DictObject.LANGUAGE;
				}
				if(languageDictMap == null){
					languageDictMap = new ConcurrentHashMap<String, Map<String,String>>();
					dict.getDictMetaDataHolder().put(dictType.trim(), languageDictMap);
				}
				languageDictMap.remove(lang);
				languageDictMap.put(lang, map);
			}

			return map;
		
		}finally {
			this.rwLock.unlockReader();
		}
	}


}
