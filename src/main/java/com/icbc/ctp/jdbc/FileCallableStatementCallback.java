/*
 * Writes the rows a stored procedure returns into a CSV file in GBK, instead of keeping them in a
 * list. The constructor parses the definition's listSaveToFile spec into a file name, optional
 * header titles and one property name per column, opens the file and stores its path in the
 * context. Each object passed to addObjectToList becomes one CSV line, and finish flushes and
 * closes the file. The writer stays null when the spec has no brace or when parsing or opening
 * fails, and both later steps then do nothing.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 读取CallableStatement的返回结果, 并写入文件
 */
public class FileCallableStatementCallback extends CTPCallableStatementCallback{
	private static Log log = LogFactory.getCtpLog();
	
	/**
	 * Opened only after pros has been parsed, so a non-null writer means pros is set.
	 */
	private BufferedWriter bufferedWriter = null;
	private String fileName = null;
	private List<String> pros = null;
	private List<String> titles = null;
	private String encoding = "gbk";
	/**
	 * init runs after the superclass constructor, so getContext() is ready when the file path is
	 * stored.
	 */
	public FileCallableStatementCallback(ProcedureDefinition pd, IContext context) {
		super(pd, context);
		init(pd);
	}
	
	/**
	 * Parses a spec such as out(Name,Age){name,age}, giving fileName out, titles [Name, Age] and
	 * pros [name, age]. The brace part lists the column properties, and a bracketed part of the
	 * name is the header row. A spec without a brace leaves every field null.
	 */
	private void init(ProcedureDefinition pd) {
		String listSaveToFile = pd.getListSaveToFile();
		int index = listSaveToFile.indexOf("{");
		if(index == -1) {
			return;
		}
		
		try {
			fileName = listSaveToFile.substring(0, index);
			// Drops the opening brace and the last character, which is taken to be the closing
			// brace.
			listSaveToFile = listSaveToFile.substring(index + 1, listSaveToFile.length() - 1);
			pros = Arrays.asList(listSaveToFile.split(","));
			
			// 当包含标题栏时，解析出标题栏 
			if ((index = fileName.indexOf("(")) != -1) {
				titles = Arrays.asList(fileName.substring(index + 1, fileName.length() - 1).split(","));
				fileName = fileName.substring(0, index);
			}
			
		} catch (Exception e) {
			log.error("FileCallableStatementCallback.init", "explain ListSaveToFile error", e);
			return;
		}
		
		try {
			if(fileName != null) {
				// For example, "out" becomes WEB_ROOT/out<current millis>.csv, so each call gets a
				// new file.
				fileName = EnvProperties.getInstance().get("WEB_ROOT") + File.separator + fileName + System.currentTimeMillis() + ".csv";
				bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), encoding));
				// save fileName in context
				getContext().put("fileName", fileName);
				getContext().put("showFileName", fileName);
			}
		} catch (Exception e) {
			log.error("FileCallableStatementCallback.init", "create file exception, file name:" + fileName, e);
			return;
		}
		
		// 写标题头
		if (titles != null) {
			// Titles are joined by commas as given, without the quoting applied to data fields.
			StringBuffer sb = new StringBuffer();
			for(String title : titles) {
				sb.append(title).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			try {
				bufferedWriter.write(sb.toString());
				bufferedWriter.newLine();
			} catch (Exception e) {
				log.error("write title into FileCallableStatementCallback.init", e);
			}
		}
	}
	
	

	public FileCallableStatementCallback(ProcedureDefinition pd, List<InputParam> inputList, IContext context) {
		super(pd, inputList, context);
		init(pd);
	}

	@Override
	protected void addObjectToList(List<Object> objList, Object object) {
		// Rows are dropped without notice when no file was opened. The row is never added to
		// objList; the file is its only destination.
		if(bufferedWriter == null) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		for(String pro : pros) {
			String property = null;
			// Map rows are read by key, and other objects through the bean property of that name.
			// A failed lookup is logged and leaves that field empty.
			if (object instanceof Map) {
				Map<String, Object> map = (Map<String, Object>)object;
				try {
					Object proObject = map.get(pro);
					if (null != proObject) {
						property = proObject.toString();
					}
				} catch (Exception e) {
					log.error("FileCallableStatementCallback.addObjectToList", "get property [" + pro + "] value error", e);
				}
				
			} else {
				try {
					property = BeanUtils.getProperty(object, pro);
				} catch (Exception e) {
					log.error("FileCallableStatementCallback.addObjectToList", "get property [" + pro + "] value error", e);
				}
			}
			
			// Null becomes an empty field. A value holding a comma, quote or line break is quoted
			// with its inner quotes doubled, so He said "hi" becomes "He said ""hi""".
			if(property == null) {
				property = "";
			} else if (property.indexOf(',') != -1 || property.indexOf('"') != -1
					|| property.indexOf('\n') != -1 || property.indexOf('\r') != -1) {
				property = "\"" + property.replace("\"", "\"\"") + "\"";
			}
			sb.append(property).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		try {
			bufferedWriter.write(sb.toString());
			bufferedWriter.newLine();
		} catch (Exception e) {
			log.error("FileCallableStatementCallback.addObjectToList", e);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// close sits in a finally block, so it still runs when flush throws. An IOException from
		// either is logged, not rethrown.
		if(bufferedWriter != null) {
			try {
				try {
					bufferedWriter.flush();
				} finally {
					bufferedWriter.close();
				}
			}
			catch (IOException e) {
				log.error("FileCallableStatementCallback.finish", e);
			}
		}
	}
}
