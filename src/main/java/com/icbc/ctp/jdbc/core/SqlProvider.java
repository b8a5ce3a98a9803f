package com.icbc.ctp.jdbc.core;

/**
 * Exposes the SQL text behind an object; callers must handle null.
 */
public interface SqlProvider {
	
	/**
	 * Return the SQL string for this object, i.e., typically the SQL used for creating statements.
	 * @return the SQL string, or {@code null}
	 */
	String getSql();
}
