/*
 * Batch access definition holding an id, a duplicate-id flag, an ordered list of SQL definitions
 * and a CQL path, exposed through the IDBAccessDefinition interface.
 */
package com.icbc.ctp.jdbc.reader;

import com.icbc.cte.base.Service;
import com.icbc.ctp.jdbc.IDBAccessDefinition;

import java.util.ArrayList;
import java.util.List;

public class BatchDefinition implements IDBAccessDefinition {
	
	private String id;
	
	private boolean idDuplicate = false;
	
	/**
	 * Starts as an empty list, so getSqls returns null only if setSqls was given null; the getter
	 * hands out this same list, so callers adding to it change the definition.
	 */
	private List<SQLDefinition> sqls = new ArrayList<SQLDefinition>();

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<SQLDefinition> getSqls() {
		return sqls;
	}

	public void setSqls(List<SQLDefinition> sqls) {
		this.sqls = sqls;
	}

	public void setIdDuplicate(boolean idDuplicate) {
		this.idDuplicate = idDuplicate;
	}

	@Override
	public boolean isIdDuplicate() {
		return idDuplicate;
	}

	@Override
	public Service createService() {
		return null;
	}

	private String cqlPath = null;

	@Override
	public String getCqlPath() {
		return cqlPath;
	}

	@Override
	public void setCqlPath(String cqlPath) {
		this.cqlPath = cqlPath;
	}

}
