/*
 * Loads operation definitions from the classpath on demand and caches them by module name.
 * getDefinition checks the cache first when enableCache is set. It then tries each configured file
 * extension in order, parses the first resource found with the injected reader and stores the
 * result. isManaged decides from a name's last dotted suffix whether it carries one of those
 * extensions. The reader and the extension list must be set before either method is called, and
 * init and the repository-path methods do nothing.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.exception.DefinitionFileNotFoundException;
import com.icbc.ctp.core.exception.DefinitionManagerInitException;
import com.icbc.ctp.core.exception.ParserOperationException;
import com.icbc.ctp.core.model.ComponentDefinition;
import com.icbc.ctp.core.reader.IOperationXmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**DefinitionManager的实现类，通过classpath读取Operation的定义文件
 * 该类中的很多接口没有实际的作用，无需调用者处理
 *
 */
public class OperationClasspathDefManager implements IOPDefManager {

	/**
	 * 定义文件的解析器
	 */
	private IOperationXmlReader reader = null;

	/**
	 * 缓存的所有的Module定义
	 */
	private Map<String, ComponentDefinition> definitions = new Hashtable<String, ComponentDefinition>();

	/**
	 * 保存扩展名列表
	 */
	private ArrayList<String> fileExtList = null;

	/**
	 * 是否允许缓存
	 */
	private boolean enableCache = true;


	/**
	 * A cache hit skips the classpath entirely. A parsed definition is put into the cache even
	 * when enableCache is false, because the flag only gates the lookup. An empty extension list,
	 * or no resource under any extension, ends in DefinitionFileNotFoundException.
	 */
	public ComponentDefinition getDefinition(String moduleName)
			throws DefinitionFileNotFoundException, ParserOperationException {
		// 如果允许cache，则从cache中查找
		if (enableCache) {
			if (definitions.containsKey(moduleName)) {
				return (ComponentDefinition) definitions
						.get(moduleName);
			}
		}
		for (Iterator<String> path = fileExtList.iterator(); path.hasNext();) {
			String fileExt = (String) path.next();
			// Extensions may be configured with or without the dot, so "xml" becomes ".xml" here.
			if (!fileExt.startsWith(".")) {
				fileExt = "." + fileExt;
			}
			// The leading slash makes getResourceAsStream resolve the name from the classpath root
			// instead of relative to this class's package.
			String resourceName = "/" + moduleName.replaceAll("\\u002E", "/");
			InputStream is = this.getClass().getResourceAsStream(
					resourceName + fileExt);
			// A missing resource just moves on to the next extension, so only the first existing
			// file is ever parsed.
			if (is == null)
				continue;
			try {
				ComponentDefinition definition = reader
						.readDefinition(is);
				definitions.put(moduleName, definition);
				return definition;
			} catch (Exception e) {
				throw new ParserOperationException("core4ctp-0019", "exception occurred when explaining file ["
						+ moduleName + "]", e, new Object[] { moduleName, e.getMessage() });
			} finally {
				// If closing fails, the exception thrown here replaces the definition being
				// returned or the parse exception already in flight.
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						throw new ParserOperationException("core4ctp-0019",
								"exception occurred when closing the stream of file ["
										+ moduleName + "]", e,
								new Object[] { moduleName, e.getMessage() });
					}
				}
			}
		}
		throw new DefinitionFileNotFoundException("core4ctp-0020", "can not load the module definition file "
				+ "[" + moduleName + "] from class path",
				new Object[] { moduleName });
	}

	public boolean isManaged(String moduleName) {
		if(moduleName == null || moduleName.trim().length() < 1) {
			return false;
		}
		// A name with no dot has no suffix and is never managed. For "a.b.xml" the suffix is
		// ".xml", which ends with both "xml" and ".xml", so either configured form matches.
		int index = moduleName.lastIndexOf('.');
		if(index<0) return false;
		String suffix = moduleName.substring(index);
		for(String fileExt : this.fileExtList) {
			if(suffix.endsWith(fileExt)) {
				return true;
			}
		}
		return false;
	}

	public IOperationXmlReader getReader() {
		return reader;
	}

	public void setReader(IOperationXmlReader reader) {
		this.reader = reader;
	}


	public ArrayList<String> getFileExtList() {
		return fileExtList;
	}


	public void setFileExtList(ArrayList<String> fileExtList) {
		this.fileExtList = fileExtList;
	}


	public boolean isEnableCache() {
		return enableCache;
	}


	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	public void init() throws DefinitionManagerInitException {

	}

	public String getRepositoryPath() {
		return null;
	}

	public void setRepositoryPath(String path) {

	}

}
