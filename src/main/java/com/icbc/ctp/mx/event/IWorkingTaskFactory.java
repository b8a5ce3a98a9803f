package com.icbc.ctp.mx.event;

/**
 * 用于管理工作
 */
public interface IWorkingTaskFactory {
	/**
	 * 获得工作对象
	 */
	public IWorkingTask getWorkingTask(Object obj);
}
