package com.icbc.ctp.framework.dtp;

import java.io.Serializable;

/**
 * What an atomic action is given to undo its work: the business data at the time it was enlisted
 * (the operation's context).
 */
public class TransactionContext implements Serializable {

	private static final long serialVersionUID = 2934752091875634381L;

	private Serializable beginBussinessData;

	public Serializable getBeginBussinessData() {
		return beginBussinessData;
	}

	public void setBeginBussinessData(Serializable beginBussinessData) {
		this.beginBussinessData = beginBussinessData;
	}
}
