/*
 * Round-trip check: puts the getComplexData fixture under "data", formats it with definition
 * test1, then unformats the produced XML back into the same context. Nothing is compared or
 * printed, and exceptions are only printed.
 */
package com.icbc.ctp.newfmt.test;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.newfmt.FmtDefManager;
import com.icbc.ctp.newfmt.IFormat;
import com.icbc.ctp.newfmt.UnFormat;

public class TestAll {

	public static void test1(){
		
		new Data();
		
		FmtDefManager.get().setRootPath("E:/workspace/201207_N_1/newfmt4ctp");
		FmtDefManager.get().init();
		IContext c = new Context();
		String id = "test1";
		try {
			
			c.setValueAt("data", Data.getComplexData());
			
			String xml = IFormat.F.format(id, c);
			c = UnFormat.get().unformat(id, xml, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	public static void main(String[] args){
		test1();
	}
	
}
