package com.icbc.ctp.mx.agent;

/**
 * 命令控制接口 
 */
public interface ICommand {
	
	/**
	 * 控制命令执行的方法
	 * @return
	 */
	public String execute();
	
}
