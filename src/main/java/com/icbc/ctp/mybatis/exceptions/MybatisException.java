/*
 * Failure type for the MyBatis layer; it passes the error code, message, cause and message
 * arguments straight to TranFailException.
 */
package com.icbc.ctp.mybatis.exceptions;

import com.icbc.cte.base.TranFailException;

public class MybatisException extends TranFailException {

    private static final long serialVersionUID = -1813745824341798479L;
    
    public MybatisException(String errorCode, String errorMsg, Throwable t, Object args[]) {
        super(errorCode, errorMsg, t, args);
    }

}
