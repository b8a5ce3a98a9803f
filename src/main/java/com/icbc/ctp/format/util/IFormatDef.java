/*
 * Contract for a format definition: an id and an ignore flag.
 */
package com.icbc.ctp.format.util;

public interface IFormatDef
{
	public String getId();

	public void setId(String id);
	
	/**
	 * 如果ignore是true的话则忽略，否则的话不忽略
	 * @return
	 */
	public String getIgnore();
}
