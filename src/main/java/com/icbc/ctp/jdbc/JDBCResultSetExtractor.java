/*
 * Maps each row of a JDBC result set onto the result descriptors of an SQLDefinition and gathers
 * the values in a ResultContainer. For each row the descriptors are walked in order, and each
 * consumes as many consecutive columns as it has properties. Context descriptors fill one shared
 * map, object descriptors build one value each, and list descriptors append one element per row.
 * getResultObject and getResultObjectForList build a single value, either as a HashMap or as an
 * instance of the configured class filled through BeanUtils. Rows past a configured limit are
 * still read but cause periodic error logs.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.core.RowMapperResultSetExtractor;
import com.icbc.ctp.jdbc.exception.ResultExtractException;
import com.icbc.ctp.jdbc.reader.IResult;
import com.icbc.ctp.jdbc.reader.ResultContext;
import com.icbc.ctp.jdbc.reader.ResultList;
import com.icbc.ctp.jdbc.reader.ResultObject;
import com.icbc.ctp.jdbc.reader.ResultProperty;
import com.icbc.ctp.jdbc.reader.SQLDefinition;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * JDBC Result Extractor
 */
public class JDBCResultSetExtractor implements ResultSetExtractor {
	/**
	 * 写procedure日志
	 */
	private static Log procedureLog = LogFactory.getProcedureLog();
    /**
     * Its descriptor order must match the column order of the query.
     */
    private SQLDefinition  sqld;
    
    public JDBCResultSetExtractor(SQLDefinition sqld) {
		this.sqld = sqld;
	}
    
	public Object extractData(ResultSet rs) throws SQLException, ResultExtractException {
		ResultContainer resultContainer = new ResultContainer();
		List<Object> resultList = null;
		Object resultObject = null;
		
		// 获取返回结果集允许的最大值
		int rowNum = 0;
		// Without the maxProcedureQueryListSize property, or if reading or parsing it fails, the
		// limit stays Integer.MAX_VALUE and no size error is logged.
		int maxSize = Integer.MAX_VALUE;
		try {
			FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
			String maxString = PropertyConfigurer.getPros().getProperty("maxProcedureQueryListSize");
			if (maxString != null) {
				maxSize = Integer.parseInt(maxString);
			}
		} catch (Exception e) {}	

		int index;
		// 对结果集中的每一行
		while (rs.next()) {
			rowNum++;
			// 按查询管道中的顺序，依次解析
			index = 1;
			for(IResult resultd : sqld.getResults()){
				if(resultd instanceof ResultContext) {
					if(resultContainer.resultMap == null) {
						resultContainer.resultMap = new HashMap<String, Object>();
					}
					ResultContext resultContext = (ResultContext)resultd;

					// 匹配一个ResultObject到策略中的ResultMap
					for (ResultProperty resultPorperty : resultContext.getResultPropertys()) {
						// The shared map is overwritten on every row, so it ends with the last
						// row's values.
						resultContainer.resultMap.put(resultPorperty.getName(), rs.getObject(index));
						index++;
					}
					
				}else if(resultd instanceof ResultObject){
					resultObject = getResultObject(rs, (ResultObject)resultd, index);
					// The entry for this descriptor is replaced on each row, leaving the last
					// row's object.
					resultContainer.getObjects().put((ResultObject)resultd, resultObject);
					index += ((ResultObject)resultd).getResultPropertys().size();
				}else if(resultd instanceof ResultList){
					resultList = resultContainer.getListObject((ResultList)resultd);
					Object o = getResultObjectForList(rs, (ResultList)resultd, index);
					index += ((ResultList)resultd).getResultPropertys().size();
					// One element per row, so the list ends as long as the number of rows read.
					resultList.add(o);
				}
			}
			
			// The limit only logs and never stops reading. With a limit of 1000, errors are logged
			// at rows 1500, 2000, 2500 and so on, and a failure while logging is ignored.
			if(rowNum > maxSize && rowNum % 500 == 0) {
				// 超过预设的最大值，输入日志记录
				if (procedureLog.isErrorEnabled()) {
					try{
						procedureLog.error("JDBCTemplate", "ResultSet size over |" + maxSize + RowMapperResultSetExtractor.getInfo(rs));
					} catch (Exception e) {}
				}
			}
		
		}
		
		
		
		return resultContainer;
	}

	// datesetobject -> ResultObject
	public Object getResultObject(ResultSet rs, ResultObject resultObjectDef,
			int startIndex) throws SQLException, ResultExtractException {

		Object resultObject = null;
		boolean isMap = false;
		Class<?> clazz = null;

		// 设置对象类型： map 或者简单类型的数据类型
		ResultObject rObject = resultObjectDef;
		int index = startIndex;
		
		// A null class name selects a HashMap keyed by property name. Otherwise the class is
		// loaded by name and built with its no-argument constructor, and reflection failures are
		// rethrown as ResultExtractException with code persistence4ctp-0015.
		String className = rObject.getClassName();
		if (className == null) {
			isMap = true;
		}
		
		if (resultObject == null && isMap) {
			resultObject = new HashMap<String, Object>();
		} else if (resultObject == null && !isMap) {
			try {
				clazz = Class.forName(className);
				resultObject = clazz.newInstance();
			} catch (InstantiationException e) {
				throw new ResultExtractException("persistence4ctp-0015", "initialize exception:", e);
			} catch (IllegalAccessException e) {
				throw new ResultExtractException("persistence4ctp-0015", "illegal access error:", e);
			} catch (ClassNotFoundException e) {
				throw new ResultExtractException("persistence4ctp-0015", "class not found exception", e);
			}
		}

		// Reads one column per property, in property order, starting at startIndex; the caller
		// then advances its own index by the property count.
		for (ResultProperty resultPorperty : rObject.getResultPropertys()) {
			if (isMap) {
				HashMap<String, Object> map = (HashMap<String, Object>) resultObject;
				map.put(resultPorperty.getName(), rs.getObject(index));
			} else {
				try {
					BeanUtils.setProperty(resultObject, resultPorperty.getName(), rs.getObject(index));
				} catch (IllegalAccessException e) {
					throw new ResultExtractException("persistence4ctp-0015", "illegal access error:", e);
				} catch (InvocationTargetException e) {
					throw new ResultExtractException("persistence4ctp-0015", "invoke target error:", e);
				}
			}
			index++;
		}
		return resultObject;
	}
	
	/**
	 * Same mapping as getResultObject, but for list elements built once per row. The loaded Class
	 * is cached in ClassContainer by name, so later rows skip Class.forName.
	 */
	public Object getResultObjectForList(ResultSet rs, ResultList resultList,
			int startIndex) throws SQLException, ResultExtractException {

		Object resultObject = null;
		boolean isMap = false;
		Class<?> clazz = null;

		// 设置对象类型： map 或者简单类型的数据类型
		ResultList rObject = resultList;
		int index = startIndex;
		
		String className = rObject.getClassName();
		if (className == null) {
			isMap = true;
		}
		
		if (resultObject == null && isMap) {
			resultObject = new HashMap<String, Object>();
		} else if (resultObject == null && !isMap) {
			try {
				if(ClassContainer.containsKey(className)){
				clazz = ClassContainer.get(className);
				}else{
					clazz = Class.forName(className);
					ClassContainer.put(className, clazz);
				}
				resultObject = clazz.newInstance();
			} catch (InstantiationException e) {
				throw new ResultExtractException("persistence4ctp-0015", "initialize error:", e);
			} catch (IllegalAccessException e) {
				throw new ResultExtractException("persistence4ctp-0015", "illegal access error:", e);
			} catch (ClassNotFoundException e) {
				throw new ResultExtractException("persistence4ctp-0015", "class not found error:", e);
			}
		}

		for (ResultProperty resultPorperty : rObject.getResultPropertys()) {
			if (isMap) {
				HashMap<String, Object> map = (HashMap<String, Object>) resultObject;
				map.put(resultPorperty.getName(), rs.getObject(index));
			} else {
				try {
					BeanUtils.setProperty(resultObject, resultPorperty.getName(), rs.getObject(index));
				} catch (IllegalAccessException e) {
					throw new ResultExtractException("persistence4ctp-0015", "illegal access error:", e);
				} catch (InvocationTargetException e) {
					throw new ResultExtractException("persistence4ctp-0015", "invoke target error:", e);
				}
			}
			index++;
		}
		return resultObject;
	}
}
