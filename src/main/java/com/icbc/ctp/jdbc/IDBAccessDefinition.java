/*
 * Describes a database access entry by id, CQL path and created Service.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.base.Service;

public interface IDBAccessDefinition {
	
	String getId();
	boolean isIdDuplicate();
	Service createService();
	String getCqlPath();
	void setCqlPath(String cqlPath);
}
