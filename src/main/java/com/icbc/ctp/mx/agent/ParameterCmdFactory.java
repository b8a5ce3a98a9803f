/*
 * Singleton factory that turns a GBK-encoded XML parameter message into a ParameterCommand through
 * a Digester. The APPROOT element creates the command, its attributes are copied to matching
 * properties, and the text of each PUBLIC child is passed to the matching setter. A parse failure
 * is logged with the XML and yields null.
 */
package com.icbc.ctp.mx.agent;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.io.ByteArrayInputStream;

import org.apache.commons.digester.Digester;

public class ParameterCmdFactory implements ICmdFactory {
    
    private static Log logger = LogFactory.getCtpMxLog();
    
    private static ParameterCmdFactory instance = new ParameterCmdFactory();

    public static ParameterCmdFactory getInstance(){
        return instance;
    }
    public ICommand newCommand(String xml) {
        
        ICommand cmd = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes("gbk"));
            
            Digester digester = new Digester();
            // external entities are not resolved in received messages
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            digester.addObjectCreate("APPROOT", ParameterCommand.class);
            // Attributes are applied when APPROOT opens, so the type attribute is set first and is
            // later replaced by the PUBLIC/TYPE text.
            digester.addSetProperties("APPROOT");
            
            digester.addCallMethod("APPROOT/PUBLIC/ID", "setId", 0);
            digester.addCallMethod("APPROOT/PUBLIC/APPSNAME", "setAppsName", 0);
            digester.addCallMethod("APPROOT/PUBLIC/TYPE", "setType", 0);
            // The body-text calls fire at each element's end, in document order, so TYPE must come
            // before VALUE for setValue to see type 4 and scale the value.
            digester.addCallMethod("APPROOT/PUBLIC/VALUE", "setValue", 0);
            digester.addCallMethod("APPROOT/PUBLIC/TRANCODE", "setTranCode", 0);
            cmd = (ICommand) digester.parse(bis);
        } catch (Exception e) {
            logger.error("->mx", "parse xml error. xml=" + xml, e);
        }
        
        return cmd;
    }
    public static void main(String[] args) {
        ParameterCmdFactory p = new ParameterCmdFactory();
        p.newCommand("<?xml version=\"1.0\" encoding=\"GBK\" ?><APPROOT type=\"BAMC_SINGLEPARAM_SYNC\" ver=\"1.0\" from=\"F-AMC\" to=\"F-CM2002\" mode=\"syn\"><PUBLIC><ID>1001</ID><APPSNAME>f-ctp</APPSNAME><TYPE>2</TYPE><VALUE>100</VALUE></PUBLIC><PRIVATE><STATUS></STATUS><MSG></MSG></PRIVATE><test><a>a1</a><b>b1</b><a>a2</a><b>b2</b></test><test><a>a3</a><b>b3</b><a>a4</a><b>b4</b></test></APPROOT>");
    }
}
