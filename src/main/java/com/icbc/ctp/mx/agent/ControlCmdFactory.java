/*
 * Parses control-command XML into a ControlCommand with Commons Digester, mapping the children of
 * APPROOT/PUBLIC to its setters. If anything fails, it logs the error and returns null.
 */
package com.icbc.ctp.mx.agent;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.io.ByteArrayInputStream;

import org.apache.commons.digester.Digester;

public class ControlCmdFactory implements ICmdFactory{

	private static Log logger = LogFactory.getCtpMxLog();
	private static ControlCmdFactory instance = new ControlCmdFactory();
	
	public static ControlCmdFactory getInstance(){
		return instance;
	}
	
	/**
	 * 解析参数控制命令，得到控制命令对象
	 */
	public ICommand newCommand(String XML) {
		ICommand cmd = null;
		try {
			// The XML is parsed from GBK bytes, so any encoding declaration it carries must agree
			// with GBK for non-ASCII text to decode.
			ByteArrayInputStream bis = new ByteArrayInputStream(XML.getBytes("gbk"));
			Digester digester = new Digester();
			// 禁止解析外部实体
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// addObjectCreate pushes a new ControlCommand at APPROOT/PUBLIC, and addSetProperties
			// copies that element's attributes onto it; the parse result is this object.
			digester.addObjectCreate("APPROOT/PUBLIC", ControlCommand.class);
			digester.addSetProperties("APPROOT/PUBLIC");
			// With zero parameters, each addCallMethod passes the child element's body text to the
			// named setter.
			digester.addCallMethod("APPROOT/PUBLIC/ID", "setId", 0);
			digester.addCallMethod("APPROOT/PUBLIC/APPSNAME", "setAppsName", 0);
			digester.addCallMethod("APPROOT/PUBLIC/SWITCHTYPE", "setSwitchType", 0); 
			digester.addCallMethod("APPROOT/PUBLIC/CHANNELTYPE", "setChannelType", 0);
			// Element names match case-sensitively, so the transaction code must arrive as
			// lowercase tranCode while the other elements are uppercase.
			digester.addCallMethod("APPROOT/PUBLIC/tranCode", "setTranCode", 0);
			digester.addCallMethod("APPROOT/PUBLIC/ACTION", "setAction", 0);
			cmd = (ICommand)digester.parse(bis);	
			if(logger.isDebugEnabled()){
				logger.debug("->mx", "BAMC send control instructions"+XML);
			}
		} catch (Exception e) {
			// Parse errors, and a null XML, end here, so the caller receives null.
			logger.error("->mx", e);
			e.printStackTrace();
		}
		return cmd;
	}

}
