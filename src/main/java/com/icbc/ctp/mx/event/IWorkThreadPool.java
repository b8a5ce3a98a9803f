package com.icbc.ctp.mx.event;

/**
 * 管理现有的线程
 */
public interface IWorkThreadPool {

	/**
	 * 启动线程池
	 */
	public void start();

	/**
	 * 终止线程池
	 */
	public void stop();

	/**
	 * 设置线程池大小
	 */
	public void setSize(int size);

	/**
	 * 线程池是否启动
	 */
	public boolean isRunning();
}
