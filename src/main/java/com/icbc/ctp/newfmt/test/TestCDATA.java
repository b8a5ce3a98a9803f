/*
 * Round trip for CDATA: unformats a literal document whose TRANSOK holds a CDATA section, using
 * definition cdata, and prints the context. It then formats the context again and prints the XML,
 * so the two outputs show whether the CDATA content comes back unchanged.
 */
package com.icbc.ctp.newfmt.test;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.newfmt.FmtDefManager;
import com.icbc.ctp.newfmt.IFormat;
import com.icbc.ctp.newfmt.UnFormat;

public class TestCDATA {
	public static void test1(){
		FmtDefManager.get().setRootPath("E:\\workspace\\2013_ctp5_1\\com.icbc.ctp.engine.newfmt\\");
		FmtDefManager.get().init();
		IContext c = new Context();
		String id = "cdata";
		try {
			
			String xml = "<HEAD><TRANSOK><![CDATA[!@!]]></TRANSOK></HEAD>";
			
			c = UnFormat.get().unformat(id, xml, c);
			System.out.println(c);
			
			xml = IFormat.F.format(id, c);
			System.out.println(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		test1();
	}
}
