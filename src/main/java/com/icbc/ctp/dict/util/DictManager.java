/*
 * Loads dictionary tables into one process-wide instance. A dictionary XML file is parsed into
 * branch to name to DictObject maps. Each object is then filled either by the injected
 * DbDictReader (dynamic dictionaries) or by running the "dictprocedureop" operation and copying
 * its "gendict" rows in. Callers set the file path, reader and factory through the setters, then
 * call initialize(). The loaded map becomes visible through getDicts() only after every branch has
 * loaded, and any load failure surfaces as a DictObjectCreateException.
 */
package com.icbc.ctp.dict.util;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.dict.DictObject;
import com.icbc.ctp.dict.exception.DictObjectCreateException;
import com.icbc.ctp.dict.xmlreader.DictConfigReader;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  @describe :读取字典表的方法
 *           
 */
public class DictManager {

	private String dictfilePath = null; // 字典文件路径
	private DictConfigReader dictreader = null; // 字典xml文件读取类
	private DbDictReader bdDictReader; // 动态字典读取类
	/**
	 * Created eagerly when the class loads, so getInstance() always returns this same object; the
	 * protected constructor leaves subclasses able to make others.
	 */
	private static DictManager singletonDict = new DictManager(); // 本类单例
	private OpAssemblyFactory opFactory = OpAssemblyFactory.getInstance(); // 业务组件装配工厂

	/**
	 * Branch key to dictionary name to dictionary; null until initialize(String) completes without
	 * error.
	 */
	private Map<String, Map<String, DictObject>> dicts = null;

	private String branchField;

	protected DictManager() {

	}

	public static DictManager getInstance() {
		return singletonDict;
	}

	/**
	 * 初始化方法,使用已设置的字典文件路径
	 * 
	 * @throws Exception
	 */
	public void initialize() throws Exception {
		// A relative dictfilePath names a file below the contributions folder.
		String path = dictfilePath;
		// Example: "dict/dict.xml" becomes the contributions path joined with "dict/dict.xml";
		// absolute paths and null pass through unchanged.
		if (path != null && !new File(path).isAbsolute()) {
			path = new File(ApplicationContext.getInstance().getContributionsPath(), path).getPath();
		}
		initialize(path);
	}

	/**
	 * @param bdDictReader
	 *            the bdDictReader to set
	 */
	public void setBdDictReader(DbDictReader bdDictReader) {
		this.bdDictReader = bdDictReader;
	}

	/**
	 * 初始化方法
	 * 
	 * @param filePath
	 *            字典xml配置文件路径
	 * @throws Exception
	 */
	public void initialize(String filePath) throws Exception {
		// A fresh reader is used, so a failed reload does not disturb the reader already held in
		// dictreader.
		DictConfigReader reader = new DictConfigReader();
		reader.loadXMLFile(filePath);
		Map<String, Map<String, DictObject>> dicts = reader.getDicts();
		try {
			// Each branch is loaded in turn, and the first failure stops the loop.
			for (String branch : dicts.keySet()) {
				loadBranch(branch, dicts);
			}

		} catch (Exception e) {
			FileSystemXmlApplicationContext.getFactory();
			FileSystemXmlApplicationContext.isInit = false;
			throw new DictObjectCreateException("dict4ctp-0008", "DictManager failed to load dict table information during initializing：", e);
		}
		// Assigned only after all branches loaded; when an exception is thrown, the previous map
		// and reader stay in place.
		this.dicts = dicts;
		this.dictreader = reader;
	}

	public String getdictfilePath() {
		return dictfilePath;
	}

	public void setdictfilePath(String filePath) {
		this.dictfilePath = filePath;
	}

	public OpAssemblyFactory getOpFactory() {
		return opFactory;
	}

	public void setOpFactory(OpAssemblyFactory opFactory) {
		this.opFactory = opFactory;
	}

	public Map<String, Map<String, DictObject>> getDicts() {
		return dicts;
	}

	public void setDictreader(DictConfigReader dictreader) {
		this.dictreader = dictreader;
	}

	public String getBranchField() {
		return branchField;
	}

	public void setBranchField(String branchField) {
		this.branchField = branchField;
	}

	/**
	 * Fills every dictionary of one branch in place; a branch absent from the map is a no-op and
	 * null entries are skipped. Each object is loaded into a copy, and only at the end is the
	 * copy's metadata holder handed to the original, so a mid-load failure leaves that original's
	 * holder as it was.
	 */
	public void loadBranch(String branch, Map<String, Map<String, DictObject>> dicts) throws Exception {

		if (!dicts.containsKey(branch)) {
			return;
		}

		Map<String, DictObject> dictObjects = dicts.get(branch);
		for (DictObject dict : dictObjects.values()) {
			DictObject newdict = null;
			try {
				if (dict != null) {
					newdict = dict.copy();
					// 动态DICT通过bdDictReader加载
					if (dict.isDynamic()) {
						// Dynamic dictionaries need bdDictReader to have been set before
						// initialize runs.
						bdDictReader.init(newdict);
					}
					else {
						// The operation receives the table and column names through a new context
						// and returns its rows under the "gendict" key.
						Operation dictprocedureOp = opFactory.createOperation("dictprocedureop");

						Context dictCtx = ContextUtil.create();
						dictCtx.put("tableName", dict.getTableName());
						dictCtx.put("typeColumn", dict.getTypeColumn());
						dictCtx.put("codeColumn", dict.getCodeColumn());
						dictCtx.put("valueColumn", dict.getValueColumn());
						dictCtx.put("langColumn", dict.getLangColumn());

						// 执行dictprocedureop
						try {
							dictprocedureOp.doExecute(dictCtx);
						}
						catch (TranFailException ee) {
							throw new DictObjectCreateException("dict4ctp-0009", "Exceptions were catched by executing dictprocedureop transaction when DictManager tried to initialize loading dict table information", ee);
						}

						List<Map<String, String>> dictlist = (List) dictCtx.get("gendict");
						if (dictlist == null) {
							throw new DictObjectCreateException("dict4ctp-0011", "DictManager failed to load dict table information during initializing：Gendict is null after dictprocedureop was executed.please checked dependent procedures, and the default procedure is pckg_ctp_lg_DICT.proc_ctp_lg_gendict_query");
						}

						// 将dictlist插入到dict对象中
						Iterator<Map<String, String>> it = dictlist.iterator();
						while (it.hasNext()) {
							Map<String, String> row = it.next();
							// Types are upper-cased, so rows typed "sex" and "SEX" end up in the
							// same type.
							String dicttype = row.get("dicttype").toUpperCase();
							String dictcode = row.get("dictcode");
							String dictvalue = row.get("dictvalue");
							// The language stays empty unless the dictionary declares a language
							// column.
							String dictlang = "";
							if (dict.getLangColumn() != null) {
								dictlang = row.get("dictlang");
							}
							// A single row with a blank type or code aborts the load of the whole
							// branch.
							if (dicttype == null || dicttype.trim().length() == 0 || dictcode == null || dictcode.trim().length() == 0) {
								throw new DictObjectCreateException("dict4ctp-0010", "DictManager failed to load dict table information during initializing：Unrecognized is existing:" + dicttype + "dictCode:" + dictcode + "dictValue:" + dictvalue);
							}

							// The same langColumn test picks plain rows or per-language rows.
							if (dict.getLangColumn() == null) {
								newdict.addRow(dicttype, dictcode, dictvalue);
							}
							else {
								newdict.addLangRow(dicttype, dictlang, dictcode, dictvalue);
							}
						}
					}

					// Handing over the holder is what makes the loaded rows visible through the
					// original object in the map.
					dict.setDictMetaDataHolder(newdict.getDictMetaDataHolder());
				}
			}
			// 封装所有的Exception为DictObjectCreateException
			catch (Exception e) {
				throw new DictObjectCreateException("dict4ctp-0008", "DictManager failed to load dict table information during initializing：", e);
			}
		}
	}
}
