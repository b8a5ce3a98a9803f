package com.icbc.cte.base;

/**
 * One boolean query, isNormal, implemented by objects whose state can be checked.
 */
public interface IStatusCheckable
{
	/**
	 * 当前对象是否处于正常状态
	 */
	public boolean isNormal();
}
