package com.icbc.ctp.core;

import com.icbc.ctp.core.model.IDefinition;

/**
 * Loads model definitions by file URL; isManaged tells whether this manager handles that URL.
 */
public interface IDefinitionManager {

	/**
	 * 获取指定的模型定义
	 * 
	 * @param fUrl
	 *            模型文件地址
	 * @return IDefinition 模型定义
	 */
	public IDefinition getDefinition(String fUrl) throws Exception;

	/**
	 * 判断指定的模型是否由本管理器管理
	 * 
	 * @param fUrl
	 * @return boolean 
	 */
	public boolean isManaged(String fUrl);

}
