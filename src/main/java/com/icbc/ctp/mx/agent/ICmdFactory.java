package com.icbc.ctp.mx.agent;

/**
 * 命令生成方法接口
 */
public interface ICmdFactory {

	/**
	 * 生成命令对象
	 * @param str
	 * @return
	 */
	public ICommand newCommand(String str);
}
