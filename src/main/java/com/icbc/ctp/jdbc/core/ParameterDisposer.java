package com.icbc.ctp.jdbc.core;

/**
 * Implemented by objects whose parameters need cleanup after use.
 */
public interface ParameterDisposer {

	/**
	 * Perform the cleanup of parameters.
	 */
	void cleanupParameters();

}
