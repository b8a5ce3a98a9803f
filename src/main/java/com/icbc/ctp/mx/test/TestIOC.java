/*
 * Loads an IoC module definition from a fixed file path into the shared
 * FileSystemXmlApplicationContext through refresh, then closes the context. Each failure, whether
 * a missing file or a module, factory or constructor error, is only printed, so main returns
 * normally. close is skipped when refresh throws.
 */
package com.icbc.ctp.mx.test;

import com.icbc.ctp.ioc.ConstructorException;
import com.icbc.ctp.ioc.FactortInitialException;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class TestIOC {
    final static public String fileName = "F:/ctpwork/tempws/mx4ctp/src/com/icbc/ctp/mx/test/event-module.xml";
    public static void main(String[] args) {
    	FileSystemXmlApplicationContext fs = FileSystemXmlApplicationContext.getFactory();
		try {
			fs.refresh(new FileInputStream(fileName), fileName);
			fs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ModulesException e) {
			e.printStackTrace();
		} catch (FactortInitialException e) {
			e.printStackTrace();
		} catch (ConstructorException e) {
			e.printStackTrace();
		} 
    }
}
