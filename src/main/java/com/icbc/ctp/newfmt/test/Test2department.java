/*
 * Manual run that loads format definitions from a fixed workspace path and unformats a file's
 * content with definition id bam44116_in into a new context. The result is not printed, and
 * exceptions are only printed.
 */
package com.icbc.ctp.newfmt.test;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.newfmt.FmtDefManager;
import com.icbc.ctp.newfmt.UnFormat;

public class Test2department {

	public static void test1(){
		FmtDefManager.get().setRootPath("E:/workspace/201207_N_1/newfmt4ctp");
		FmtDefManager.get().init();
		IContext c = new Context();
		String id = "bam44116_in";
		try {
	
			String xml = XmlPrinter.getXmlFromFile("f:/b.txt");
			c = UnFormat.get().unformat(id, xml, c);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		test1();
	}
}
