/*
 * Hands out JDBC connections by loading an IResourceGetter implementation through SrvLoaderUtil
 * and delegating each lookup to it by resource name. Connections are given back by closing them.
 * No pool state is kept here, so reset has nothing to clear.
 */
package com.icbc.cte.services.jdbc;

import com.icbc.cte.base.IResourceGetter;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.util.SrvLoaderUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class GenericJDBCConnectionPool implements JDBCConnectionPool {
	 
	    public Connection getConnection(String resourceName) throws TranFailException {
	        IResourceGetter getter = null;
	        // The service loader is built and queried on every getConnection call; no getter is
	        // cached between calls.
	        SrvLoaderUtil<IResourceGetter> sl = new SrvLoaderUtil();
	        getter = (IResourceGetter)sl.load(IResourceGetter.class);
	        // A missing implementation is reported as an unchecked CTPRuntimeException with code
	        // CORE_00046, not as a TranFailException.
	        if (getter == null){
	        	throw new CTPRuntimeException(EngineExceptionCode.CORE_00046,"The implementation of IResourceGetter not found!");
	        }	        
	       return getter.getConnection(resourceName);  
	    }
 
	  
	    public void releaseConnection(String resourceName, Connection connection) {
	        // A null connection is ignored. An SQLException from close is printed and swallowed,
	        // so the caller never learns that the close failed.
	        if(null != connection)
	            try {
	                connection.close();
	               
	            }
	            catch(SQLException e) {
	                e.printStackTrace();
	            }
	      
	    }
 
	    public void reset() {
	    	//为预留函数，无实际动作
	    }
	

}
