/*
 * Builds Velocity start-up properties from its fields, initializes the Velocity singleton, then
 * initializes the shared CTPToolboxManager. Setters must run before init, which reads the fields
 * once. Defaults are templates from ".", caching on, modification check interval "0", and UTF-8
 * for both input and output.
 */
package com.icbc.ctp.velocity;

import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.velocity.tools.CTPToolboxManager;

import java.util.Map;
import java.util.Properties;

import org.apache.velocity.app.Velocity;

public class VelocityInitializer {

	private String resourcePath = ".";
	
	private String resourceCache = "true";
	
	private String modCheckInterval = "0";
	
	private String encoding = "utf-8";

	private String toolboxPath = null;
	
	private Map<String, String> pros;
	
	public void init() throws Exception {
		Properties velocityProps = new Properties();
		velocityProps.put(VelocityConstant.RESOURCE_PATH, resourcePath);
		// In dev mode caching is forced off whatever setResourceCache stored.
		if (ApplicationContext.getInstance().isDev()) {
			resourceCache = "false";
		}
		velocityProps.put(VelocityConstant.RESOURCE_CACHE, resourceCache);
		velocityProps.put(VelocityConstant.RESOURCE_MOD_CHECK_INTERVAL, modCheckInterval);
		velocityProps.put(VelocityConstant.INPUT_ENCODING, encoding);
		velocityProps.put(VelocityConstant.OUTPUT_ENCODING, encoding);
		// Extension properties go in last, so any key they share with the fields wins; for example
		// a pros entry "input.encoding" = "GBK" replaces the encoding field for input only.
		if (pros != null && pros.size() > 0) {
			velocityProps.putAll(pros);
		}
		Velocity.init(velocityProps);
		//初始化Velocity Toolbox Manager
		CTPToolboxManager cbm = CTPToolboxManager.getSingleton();
		// A null or blank toolbox path leaves the manager's own configured path unchanged.
		if (null != toolboxPath && !"".equals(toolboxPath.trim()))
			cbm.setConfigFilePath(toolboxPath);
		cbm.init();
	}

	public String getResourcePath() {
		return resourcePath;
	}

	/**
	 * 设置工具箱配置文件路径
	 */
	public void setToolboxPath(String toolboxPath) {
		this.toolboxPath = toolboxPath;
	}

	public String getToolboxPath() {
		return toolboxPath;
	}

	/**
	 * 设置模板存放的相对路径
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	/**
	 * 获取模板编码
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * 设置模板编码
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * 获取模板是否缓存
	 */
	public String getResourceCache() {
		return resourceCache;
	}

	/**
	 * 设置模板是否缓存
	 */
	public void setResourceCache(String resourceCache) {
		this.resourceCache = resourceCache;
	}

	/**
	 * 获取更新时间检查间隔
	 */
	public String getModCheckInterval() {
		return modCheckInterval;
	}

	/**
	 * 设置更新时间检查间隔
	 */
	public void setModCheckInterval(String modCheckInterval) {
		this.modCheckInterval = modCheckInterval;
	}

	/**
	 * 获取扩展属性
	 */
	public Map getPros() {
		return pros;
	}
	
	/**
	 * 设置扩展属性
	 * @param pros
	 */
	public void setPros(Map pros) {
		this.pros = pros;
	}
	
	
}
