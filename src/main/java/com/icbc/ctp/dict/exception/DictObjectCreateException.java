/*
 * Signals a failure while creating a dictionary object, passing an error code, a message and an
 * optional cause to TranFailException.
 */
package com.icbc.ctp.dict.exception;

import com.icbc.cte.base.TranFailException;

/**
 * 
 * 类DictObjectCreateException.java的注释
 * 数据字典创建异常
 */
public class DictObjectCreateException extends TranFailException {

	private static final long serialVersionUID = -586899479594964546L;
	

	public DictObjectCreateException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public DictObjectCreateException(String errorCode, String errorMsg, Throwable t) {
		super(errorCode, errorMsg, t);
	}

}
