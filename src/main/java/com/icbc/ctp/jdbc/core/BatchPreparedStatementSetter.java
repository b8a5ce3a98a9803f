package com.icbc.ctp.jdbc.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Supplies parameters for a batch: getBatchSize gives the count, and setValues is called once per
 * index, starting from 0.
 */
public interface BatchPreparedStatementSetter {

	/**
	 * Set parameter values on the given PreparedStatement.
	 * @param ps the PreparedStatement to invoke setter methods on
	 * @param i index of the statement we're issuing in the batch, starting from 0
	 * @throws SQLException if an SQLException is encountered
	 * (i.e. there is no need to catch SQLException)
	 */
	void setValues(PreparedStatement ps, int i) throws SQLException;
	
	/**
	 * Return the size of the batch.
	 * @return the number of statements in the batch
	 */
	int getBatchSize();
}
