/*
 * Operation definition manager that checks its configuration on init, resolves the repository
 * directory and scans it once for definition files, recording each file's base name and path in
 * defLocations. File base names must be lower case and unique across the whole tree. The
 * errContinue property decides whether a broken rule stops initialisation or is only logged.
 * getDefinition does not read the scanned files: it asks the shared IModelPool for an opg model
 * first and falls back to an op definition, and isManaged judges names by suffix.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.exception.DefinitionFileNotFoundException;
import com.icbc.ctp.core.exception.DefinitionManagerInitException;
import com.icbc.ctp.core.exception.ParserOperationException;
import com.icbc.ctp.core.model.ComponentDefinition;
import com.icbc.ctp.core.model.IOperationDefinition;
import com.icbc.ctp.core.reader.IOperationXmlReader;
import com.icbc.ctp.framework.resource.ext.pool.IModelPool;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class OperationAutoScanDefManager implements IOPDefManager {

	public static final String OP_SUFFIX = "op";

	public static final String OPG_SUFFIX = "opg";

	public static final String EVENT_SERVICE_FLOW_SUFFIX = ".eventflow";

	private static Log logger = LogFactory
			.getCtpLog(OperationAutoScanDefManager.class);

	private String repositoryPath = null;

	private ArrayList<String> fileExtList = null;

	private ArrayList<String> ignoreFileList = null;

	private IOperationXmlReader reader = null;

	private File repositoryDir = null;

	private boolean enableCache = true;

	private Map<String, String> defLocations = new HashMap<String, String>();

	private Map<String, IOperationDefinition> definitions = new Hashtable<String, IOperationDefinition>();

	private boolean isAutoScan = false;

	@Override
	public void init() throws DefinitionManagerInitException {
		// reader and repositoryPath must both be set before init; here the reader is only checked
		// for null.
		if (reader == null) {
			throw new DefinitionManagerInitException("core4ctp-0013",
					"must assign an DefinitionReader impliment object for reader property");
		}
		if (repositoryPath == null) {
			throw new DefinitionManagerInitException("core4ctp-0014",
					"the property repositoryPath can not be null");
		}
		// Only one trailing separator is removed, so "ops//" becomes "ops/".
		if ((repositoryPath.endsWith("/")) || (repositoryPath.endsWith("\\"))) {
			repositoryPath = repositoryPath.substring(0,
					repositoryPath.length() - 1);
		}
		repositoryDir = new File(repositoryPath);
		// A relative path names a folder below the contributions folder.
		if (!repositoryDir.isAbsolute()) {
			repositoryDir = new File(ApplicationContext.getInstance().getContributionsPath(), repositoryPath);
		}
		if (!repositoryDir.exists()) {
			throw new DefinitionManagerInitException("core4ctp-0015",
					repositoryPath
							+ " :the directory directing by repositoryPath is not exist",
					new Object[] { repositoryDir });
		}
		if (!repositoryDir.isDirectory()) {
			throw new DefinitionManagerInitException("core4ctp-0015",
					"repositoryPath must directing to a directory",
					new Object[] { repositoryDir });
		}
		// From here on repositoryPath holds the absolute form, so getRepositoryPath reports the
		// resolved directory rather than the configured value.
		repositoryPath = repositoryDir.getAbsolutePath();

		scanFiles();
	}

	private synchronized void scanFiles()
			throws DefinitionManagerInitException {
		// The flag makes the scan run once per instance. It is set only at the end, so a scan that
		// throws leaves it false.
		if (isAutoScan) {
			return;
		}
		// With no extension list nothing is scanned, yet the scan is still marked done and
		// defLocations stays empty.
		if ((fileExtList != null) && (fileExtList.size() > 0)) {
			File[] defFiles = null;
			if ((ignoreFileList != null) && (ignoreFileList.size() > 0))
				defFiles = FileUtil.getInstance().listFileByExt(repositoryDir,
						fileExtList, true, ignoreFileList);
			else {
				defFiles = FileUtil.getInstance().listFileByExt(repositoryDir,
						fileExtList, true);
			}
			for (File file : defFiles) {
				String fileName = file.getAbsolutePath();
				// Backslashes become '/', so the name split below works for both path styles.
				fileName = fileName.replaceAll("\\\\", "/");

				int start = fileName.lastIndexOf('/');
				if (start < 0)
					start = 0;
				else {
					start++;
				}
				// Worked example: "/repo/pay/transfer.op" gives start 10 and end 18, so the name
				// is "transfer". A file with no dot in its own name gives end below start, whether
				// the only dot is in a directory or there is none, and is skipped.
				int end = fileName.lastIndexOf('.');
				if (end >= start) {
					String definitionName = fileName.substring(start, end);
					FileSystemXmlApplicationContext.getFactory()
							.getPropertyConfigurer();
					// The errContinue property is read again for every file.
					String errContinue_SystemConfig= PropertyConfigurer.getPros().getProperty("errContinue");
					boolean errContinue=false;
					if("true".equals(errContinue_SystemConfig)){
						errContinue= true;
					}
					// With errContinue set, a mixed-case file is logged and still registered under
					// its mixed-case name.
					if (!definitionName.equals(definitionName.toLowerCase())) {
						DefinitionManagerInitException e 
						= new DefinitionManagerInitException(
								"core4ctp-0016",fileName
										+ " :file name must be lower case",
								new Object[] { fileName });
						if(errContinue){//随着启动
						 logger.error("OP SCAN FILE",e);
						}else{
						 throw e;
						}
					}
					// Names are unique by base name alone, so "a/pay.op" and "b/pay.opg" collide.
					// When continuing past the error, the later file's path replaces the earlier
					// one below.
					if (defLocations.containsKey(definitionName)) {
						DefinitionManagerInitException e 
						= new DefinitionManagerInitException(
								"core4ctp-0049",
								" the operation with the name ["
										+ definitionName
										+ "] exist in the search path more than twice,they are ["
										+ defLocations.get(definitionName)
										+ "] and [" + fileName + "]",
								new Object[] { definitionName,
										defLocations.get(definitionName),
										fileName });
						if(errContinue){
							logger.error("OP SCAN FILE",e);
						}else{
							throw e;
						}
					}
					
					defLocations.put(definitionName, fileName);
				}
			}
		}
		isAutoScan = true;
	}

	@Override
	public ComponentDefinition getDefinition(String name)
			throws DefinitionFileNotFoundException, ParserOperationException {
		Operation op = null;
		ComponentDefinition definition = null;
		// Worked example: "a.b" is first looked up as "a/b.opg", then as "a/b.op".
		String modelURI = name.replace('.', '/') + "." + "opg";
		try {
			// An exception from the pool is printed, not thrown, and the definition found so far
			// is returned; with neither model present the result is null.
			op = (Operation) IModelPool.INSTANCE
					.get(Operation.class, modelURI);

			if (op != null) {
				definition = (ComponentDefinition) op.getDefinition();
			} else {

				modelURI = name.replace('.', '/') + "." + "op";
				definition = (ComponentDefinition) IModelPool.INSTANCE
						.get(ComponentDefinition.class,
								modelURI);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return definition;
	}

	@Override
	public boolean isManaged(String name) {
		if ((name == null) || (name.trim().length() < 1)) {
			return false;
		}
		int index = name.lastIndexOf('.');
		if (index < 0) {
			return false;
		}
		// The suffix keeps its dot and is tested with endsWith, so "pay.opg" and "pay.op" match,
		// as does "x.shop" because ".shop" ends with "op". A name without a dot, such as "pay", is
		// rejected above.
		String suffix = name.substring(index);

		if ((suffix.endsWith("op")) || (suffix.endsWith("opg"))) {
			return true;
		}
		return false;
	}

	@Override
	public String getRepositoryPath() {
		return repositoryPath;
	}

	@Override
	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	@Override
	public ArrayList<String> getFileExtList() {
		return fileExtList;
	}

	@Override
	public void setFileExtList(ArrayList<String> fileExt) {
		this.fileExtList = fileExt;
	}

	@Override
	public void setReader(IOperationXmlReader reader) {
		this.reader = reader;
	}

	@Override
	public IOperationXmlReader getReader() {
		return reader;
	}


	@Override
	public boolean isEnableCache() {
		return enableCache;
	}

	@Override
	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	public ArrayList<String> getIgnoreFileList() {
		return ignoreFileList;
	}

	public void setIgnoreFileList(ArrayList<String> ignoreFileList) {
		this.ignoreFileList = ignoreFileList;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("OperationAutoScanDefManager 加载成功！").append("repositoryPath=")
				.append(repositoryPath).append("enableCache=")
				.append(enableCache);

		return info.toString();
	}

	public Map<String, String> getDefLocations() {
		return defLocations;
	}

	public Map<String, IOperationDefinition> getDefinitions() {
		return definitions;
	}

}
