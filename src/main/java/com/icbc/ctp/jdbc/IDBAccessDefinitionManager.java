/*
 * Supplies database access definitions keyed by string, or fails with ReadDBAccessConfigException.
 */
package com.icbc.ctp.jdbc;

import com.icbc.ctp.jdbc.exception.ReadDBAccessConfigException;

import java.util.Map;

public  interface IDBAccessDefinitionManager {
	

	Map<String, IDBAccessDefinition> getDefine() throws ReadDBAccessConfigException;
}
