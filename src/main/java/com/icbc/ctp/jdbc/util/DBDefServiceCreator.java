/*
 * Builds a Service by name from the access definitions held by the dbDefinitionManager bean in the
 * IoC context.
 */
package com.icbc.ctp.jdbc.util;

import com.icbc.cte.base.IDBDefServiceCreator;
import com.icbc.cte.base.Service;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.IDBAccessDefinition;
import com.icbc.ctp.jdbc.IDBAccessDefinitionManager;

public class DBDefServiceCreator implements IDBDefServiceCreator{
	public Service createServie(String name){
		Service srv=null;
		// Any failure in lookup or creation is printed and swallowed, so callers get null both for
		// an unknown name and for an error.
		try{
			IDBAccessDefinitionManager dbm = (IDBAccessDefinitionManager)FileSystemXmlApplicationContext.get("dbDefinitionManager");
			IDBAccessDefinition dbd = (IDBAccessDefinition)dbm.getDefine().get(name);
			if(null!=dbd){
				srv = dbd.createService();
			}
		}catch (Exception e) {
			e.printStackTrace();
			
		}
		return srv;
	}
	
}
