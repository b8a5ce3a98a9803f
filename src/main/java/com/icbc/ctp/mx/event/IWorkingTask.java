package com.icbc.ctp.mx.event;

/**
 * 管理工作线程， 使具体的工作与调用它们的执行器解耦
 */
public interface IWorkingTask {
	/**
	 * 处理工作线程事情
	 * 
	 * @param attachment 附加数据
	 */
	public void doTask(Object attachment);

	/**
	 * 工作线程结束，需要做的事情
	 */
	public void doWithProcess();
}
