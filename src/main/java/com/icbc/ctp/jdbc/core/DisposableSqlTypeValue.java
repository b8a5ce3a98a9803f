package com.icbc.ctp.jdbc.core;

/**
 * A SqlTypeValue that also frees resources once its update call finishes.
 */
public interface DisposableSqlTypeValue extends SqlTypeValue {

	/**
	 * A callback for cleaning up resources allocated during the
	 * execution of an update call.
	 */
	void cleanup();

}
