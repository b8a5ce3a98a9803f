/*
 * Holds the process-wide configuration as static state. reset reads a settings XML document into a
 * KeyedCollection, merges any linked settings files into it, moves the class mappings under "tags"
 * into three lookup tables, and installs the XML readers for data, services, contexts and formats.
 * Every accessor reads these shared static fields, so reset must run before the file-name getters
 * or the class tables are used. The directory of the settings file becomes iniPath, which
 * genFilePath and getXMLFilePath use to resolve relative names.
 */
package com.icbc.cte.base;

import com.icbc.cte.logging.LogFactory;

import java.util.Hashtable;
import java.util.Map;

/**
 * Settings.java 系统设置；包括Element类、元素格式类、及服务加载类等
 */
public class Settings {
	private static KeyedCollection settings = new KeyedCollection();

	/**
	 * These tables are Hashtables that resetClassTables clears and refills; their getters return
	 * the live maps, so a change made by a caller affects every later lookup.
	 */
	private static Map<String, Object> formatClassTable = new Hashtable<String, Object>(); // 元素格式

	private static Map<String, Object> serviceClassTable = new Hashtable<String, Object>(); // 服务类表

	private static Map<String, Object> contextClassTable = new Hashtable<String, Object>(); // 上下文类表

	/**
	 * Assigned only by reset for an existing project; a reset with isNewProject true keeps the
	 * previous value.
	 */
	private static String iniFileName = ""; // 配置文件名

	private static String iniPath;

	public Settings() {

	}

	/**
	 * 获取格式类表
	 * 
	 * @return
	 */
	public static Map<String, Object> getFormatClassTable() {
		return formatClassTable;
	}

	/**
	 * 获取上下文类表
	 * 
	 * @return
	 */
	public static Map<String, Object> getContextClassTable() {
		return contextClassTable;
	}

	/**
	 * 获取格式文件名
	 * 
	 * @return
	 * @throws CTEObjectNotFoundException
	 */
	public static String getFormatFileName() throws CTEObjectNotFoundException {
		return (String) settings.getValueAt("files.format");
	}

	/**
	 * 返回配置文件名
	 * 
	 * @return
	 */
	public static String getIniFileName() {
		return iniFileName;
	}

	/**
	 * 获取配置文件
	 * 
	 * @param type
	 * @param name
	 * @return
	 */
	public static String getSelfDefinedFileName(String type, String name) {
		// Looks up the key files.<type>.<name>, e.g. type "report" and name "daily" give
		// "files.report.daily", and resolves the value against iniPath; any exception, such as one
		// from a missing key, yields null.
		try {
			return genFilePath((String) getSettings().getValueAt(
					"files." + type + "." + name));
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取配置
	 * 
	 * @return
	 */
	public static KeyedCollection getSettings() {
		return settings;
	}

	/**
	 * 获取元素文件名称
	 * 
	 * @return
	 * @throws CTEObjectNotFoundException
	 */
	public static String getDataFileName() throws CTEObjectNotFoundException {
		return (String) settings.getValueAt("files.data");
	}

	/**
	 * 始终返回null
	 * 
	 * @return
	 */
	public static String getTID() {
		return null;
	}

	/**
	 * 返回XML文件路径
	 * 
	 * @return
	 * @throws CTEObjectNotFoundException
	 */
	public static String getXMLFilePath() throws CTEObjectNotFoundException {
		// reset always stores a non-null string in iniPath, even "", so the paths.entities setting
		// is consulted only before any reset or after setIniPath(null).
		if (getIniPath() == null) {
			return (String) settings.getValueAt("paths.entities");
		} else {
			return getIniPath();
		}
	}

	/**
	 * 重设配置信息；读取配置文件，设置配置哈希表；重设格式表，服务表及上下文表和类装载器
	 * 
	 * @param fileName
	 * @param isNewProject
	 * @throws java.io.IOException
	 * @throws com.icbc.cte.base.CTEException
	 */
	public static void reset(String fileName, boolean isNewProject)
			throws java.io.IOException, CTEException, Exception {

		DataDefXMLReader dataReader;

		// Cleared first, so if anything below throws, settings stays null and the getters that
		// read it fail until a later successful reset.
		settings = null;

		/* 读取系统配置路径并截取路径的信息 */
		String fileSeparator = System.getProperty("file.separator");
		// Example: with separator "/", a fileName of "/opt/app/settings.xml" gives iniPath
		// "/opt/app"; a bare "settings.xml" gives an empty iniPath, so genFilePath then yields
		// paths that start with the separator.
		int lastIdx = fileName.lastIndexOf(fileSeparator);
		if (lastIdx != -1) {
			setIniPath(fileName.substring(0, lastIdx));
		} else {
			setIniPath("");
		}
		LogFactory.getCtpLog().info("->settings", "the initialize path of the system property [" + isNewProject + "] is:"
				+ iniPath);
		/* 读取settings.xml */
		if (isNewProject)
			settings = new KeyedCollection();
		else {
			// Order matters here: linked files are merged first so that their tags entries reach
			// resetClassTables, and the tables are filled before the readers are built. A new
			// project gets an empty settings collection and keeps the tables and readers from any
			// earlier reset.
			iniFileName = fileName;
			dataReader = new DataDefXMLReader(fileName);
			settings = (KeyedCollection) dataReader.readObject("settings");
			combinationLinkFiles();
			resetClassTables();
			resetExternalizers();
		}
	}

	private static void resetClassTables() throws java.io.IOException,
			CTEException, Exception {
		// Clearing first keeps mappings from a previous reset from surviving. This method expects
		// tags to contain contexts, formats and services collections.
		formatClassTable.clear();
		serviceClassTable.clear();
		contextClassTable.clear();
		DataElement element;

		KeyedCollection tags = (KeyedCollection) settings
				.getElementAt("tags");

		/* 读取contexts */
		KeyedCollection contexts = (KeyedCollection) tags
				.getElementAt("contexts");
		for (int i = 0; i < contexts.size(); i++) {
			element = (DataElement) contexts.getElementAt(i);
			// Only non-null values are stored because Hashtable rejects null values. Contexts map
			// names to element values, whereas formats and services below store whatever
			// getElements maps each name to.
			if (element.getValue() != null)
				contextClassTable.put(element.getName(), element.getValue());
		}

		/* 读取格式 */
		KeyedCollection format = (KeyedCollection) tags
				.getElementAt("formats");
		Map<String, Object> elements = format.getElements();
		for (String obj : elements.keySet()) {
			formatClassTable.put(obj, elements.get(obj));
		}

		/* 读取服务 */
		KeyedCollection services = (KeyedCollection) tags
				.getElementAt("services");
		Map<String, Object> elements1 = services.getElements();
		for (String obj : elements1.keySet()) {
			serviceClassTable.put(obj, elements1.get(obj));
		}

		// tags is removed after copying, so getSettings no longer exposes it and the three tables
		// are the only source of these mappings.
		settings.removeElementAt("tags");
	}

	/**
	 * 刷新外部环境 主要包括数据，服务，配置文件
	 * 
	 * @throws CTEException
	 * @throws Exception
	 */
	private static void resetExternalizers() throws CTEException, Exception {
		String fileSeparator = System.getProperty("file.separator");
		// Each reader's path is getXMLFilePath, the separator, then the name under files.data,
		// files.service, files.context or files.format; the data reader's linked files are loaded
		// only after all four readers are installed.
		XMLReader dataReader = new DataDefXMLReader(getXMLFilePath()
				+ fileSeparator + getDataFileName());
		DataElement.setXMLReader(dataReader);

		XMLReader serviceReader = new ServiceDefXMLReader(getXMLFilePath()
				+ fileSeparator + getServiceFileName());
		serviceReader.setEnableCache(true);// 启用从缓存池获取对象
		Service.setXMLReader(serviceReader);

		XMLReader contextReader = new ContextDefXMLReader(getXMLFilePath()
				+ fileSeparator + getContextFileName());
		com.icbc.cte.base.Context.setXMLReader(contextReader);

		XMLReader formatReader = new FormatDefXMLReader(getXMLFilePath()
				+ fileSeparator + getFormatFileName());
		FormatElement.setXMLReader(formatReader);
		((DataDefXMLReader) dataReader).loadLinkFiles();
	}

	/**
	 * 返回上下文文件名
	 * 
	 * @return
	 * @throws CTEObjectNotFoundException
	 */
	public static String getContextFileName()
			throws CTEObjectNotFoundException {
		return (String) settings.getValueAt("files.context");
	}

	/**
	 * 设置配置路径
	 * 
	 * @param iniPath
	 */
	public static void setIniPath(String iniPath) {
		Settings.iniPath = iniPath;
	}

	/**
	 * 返回初始路径
	 * 
	 * @return
	 */
	public static String getIniPath() {
		return iniPath;
	}

	/**
	 * 获取合并的配置文件
	 * 
	 * @throws Exception
	 */
	private static void combinationLinkFiles() throws Exception {
		KeyedCollection kLink = null;
		try {
			// A missing or unusable linkFiles entry, whether it throws or yields null, means
			// nothing is merged.
			kLink = (KeyedCollection) settings.getElement("linkFiles");
		} catch (Exception ex) {
		}

		if (kLink != null) {
			// Each value is a file name resolved by genFilePath against iniPath; the settings root
			// of that file is merged into the main settings in the order values() returns them.
			for (Object fileName : kLink.values()) {
				combinationLinkFile((String) fileName);
			}
		}
	}

	/**
	 * 合并配置文件
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	private static void combinationLinkFile(String fileName) throws Exception {
		DataDefXMLReader dataReader = new DataDefXMLReader(genFilePath(fileName));
		KeyedCollection subSettings = (KeyedCollection) dataReader.readObject("settings");
		combinationKColl(Settings.settings, subSettings);
	}

	/**
	 * 把descK合并到srcK中
	 * 
	 * @param srcK
	 * @param descK
	 * @throws Exception
	 */
	private static void combinationKColl(KeyedCollection srcK, KeyedCollection descK) throws Exception {
		// Merges recursively: a nested collection present in both is merged key by key, one
		// present only in descK is added whole, and a plain element is added with any exception
		// from addElement ignored, so the loop continues past it.
		for (String obj : descK.keySet()) {
			DataElement element = (DataElement) descK.getElementAt(obj);
			if (element instanceof KeyedCollection) {
				if (srcK.isElementExist(element.name)) {
					// 如果srcK存在element，把descK中对应的合并到srcK中
					combinationKColl((KeyedCollection) srcK
							.getElementAt(element.name),
							(KeyedCollection) element);
				} else {
					// 如果srcK不存在该element，将其直接添加到srcK中
					srcK.addElement(element);
				}
			} else {
				try {
					srcK.addElement(element);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 生成文件路径
	 * 
	 * @param fileName
	 * @return path+FileSeparator+fileName
	 */
	public static String genFilePath(String fileName) {
		// A null name returns "" without the iniPath prefix.
		if (fileName == null) {
			return "";
		}
		String sysDelim = System.getProperty("file.separator");
		// Converts separators to the platform one: on a "/" system backslashes become "/", and on
		// a "\" system forward slashes become "\". Example: iniPath "/app/conf" with "cfg\a.xml"
		// on a "/" system gives "/app/conf/cfg/a.xml".
		if (!sysDelim.endsWith("\\")) {
			if (fileName.indexOf("\\") != -1) {
				while (true) {
					int idx = fileName.indexOf('\\');
					if (idx == -1) {
						break;
					}
					fileName = fileName.substring(0, idx) + sysDelim
							+ fileName.substring(idx + 1);
				}
			}
		}
		if (!sysDelim.endsWith("/")) {
			if (fileName.indexOf("/") != -1) {
				while (true) {
					int idx = fileName.indexOf('/');
					if (idx == -1) {
						break;
					}
					fileName = fileName.substring(0, idx) + sysDelim
							+ fileName.substring(idx + 1);
				}
			}
		}

		return getIniPath() + sysDelim + fileName;
	}

	public static String getServiceFileName()
			throws CTEObjectNotFoundException {
		return (String) settings.getValueAt("files.service");
	}

	public static Map<String, Object> getServiceClassTable() {
		return serviceClassTable;
	}

}
