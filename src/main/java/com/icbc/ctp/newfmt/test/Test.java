/*
 * Manual timing run: loads format definitions from a fixed directory, unformats an XML file with
 * definition id han1 into a new context and prints it, and main then reports the elapsed
 * milliseconds.
 */
package com.icbc.ctp.newfmt.test;

import com.icbc.cte.base.Context;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.newfmt.FmtDefManager;
import com.icbc.ctp.newfmt.UnFormat;

public class Test {
	
	public static void test1(){
		FmtDefManager.get().setRootPath("E:\\temp\\");
		FmtDefManager.get().init();
		IContext c = new Context();
		String id = "han1";
		try {
			String xml = XmlPrinter.getXmlFromFile("E:\\temp\\test3.xml");
			
			c = UnFormat.get().unformat(id, xml, c);
			System.out.println(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		long begin = System.currentTimeMillis();
		
		test1();
		
		// The time includes loading the definitions as well as unformatting.
		long end = System.currentTimeMillis() - begin;
		System.out.println("Consume:"+end+"ms");
	}
	
}
