/*
 * Singleton factory that turns a GBK-encoded XML statistics-parameter message into a
 * StatisticsParameterCommand through a Digester. The APPSNAME text goes to setAppsName, and each
 * ROW under PRIVATE/ROWSET produces one addValve call whose twenty arguments are gathered from
 * that row's child elements. A parse failure is logged with the XML and yields null; main parses a
 * sample message.
 */
package com.icbc.ctp.mx.agent;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.statistics.StatisticsParam;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;

public class StatisticsParameterCmdFactory implements ICmdFactory {

    private static Log logger = LogFactory.getCtpMxLog();

    /**
     * Package-visible nested map that goes from a string key to a map from string keys to
     * parameter lists, held per factory instance.
     */
    Map<String, Map<String, List<StatisticsParam>>> statisticsparmas = new HashMap<String, Map<String,List<StatisticsParam>>>();

    private static StatisticsParameterCmdFactory instance = new StatisticsParameterCmdFactory();

    public static StatisticsParameterCmdFactory getInstance() {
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
            digester.addObjectCreate("APPROOT", StatisticsParameterCommand.class);
            // APPROOT attributes are copied onto matching properties of the command when the
            // element opens.
            digester.addSetProperties("APPROOT");

            digester.addCallMethod("APPROOT/PUBLIC/APPSNAME", "setAppsName", 0);

            // The count 20 must equal both the number of addCallParam rules below and the arity of
            // addValve. The call fires when each ROW closes, with one argument array per row.
            digester.addCallMethod("APPROOT/PRIVATE/ROWSET/ROW", "addValve", 20);
            // Argument positions come from this counter, so rule order fixes addValve's parameter
            // order: ID 0, TYPE 1, PARAMID 2, TRANCODE 3, VALUE1 to ENDTIME5 4 through 18,
            // WORKFLAG 19. Inserting a rule shifts every later position.
            int index = 0;
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/ID", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/TYPE", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/PARAMID", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/TRANCODE", index++);

            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/VALUE1", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/BEGINTIME1", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/ENDTIME1", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/VALUE2", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/BEGINTIME2", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/ENDTIME2", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/VALUE3", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/BEGINTIME3", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/ENDTIME3", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/VALUE4", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/BEGINTIME4", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/ENDTIME4", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/VALUE5", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/BEGINTIME5", index++);
            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/ENDTIME5", index++);

            digester.addCallParam("APPROOT/PRIVATE/ROWSET/ROW/WORKFLAG", index++);

            // A row lacking some of these elements still calls addValve, with null in the missing
            // positions.
            cmd = (ICommand) digester.parse(bis);
        }
        catch (Exception e) {
            logger.error("->mx", "parse xml error. xml=" + xml, e);
        }

        return cmd;
    }

    public static void main(String[] args) {
        StatisticsParameterCmdFactory s = new StatisticsParameterCmdFactory();

        String xml = "<?xml version=\"1.0\" encoding=\"GBK\" ?><APPROOT type=\"BAMC_SINGLEPARAM_SYNC\" ver=\"1.0\" from=\"F-AMC\" to=\"F-CM2002\" mode=\"syn\"><PUBLIC><ID>1001</ID><APPSNAME>f-ctp</APPSNAME><TYPE>2</TYPE><VALUE>100</VALUE></PUBLIC><PRIVATE><STATUS></STATUS><MSG></MSG></PRIVATE><test><NAME>name1</NAME><TRANCODE>t1</TRANCODE><a1>a1</a1><b1>b1</b1><a2>a2</a2><b2>b2</b2></test><test><NAME>name2</NAME><TRANCODE>t2</TRANCODE><a1>a3</a1><b1>b3</b1><a2>a4</a2><b2>b4</b2></test></APPROOT>";
        // Only this second sample is parsed. Its ROW has no ID, VALUE5, BEGINTIME5, ENDTIME5 or
        // WORKFLAG, so those positions reach addValve as null, while NAME, UPDFLAG, STATUS and MSG
        // have no rule and are skipped.
        xml = "<?xml version=\"1.1\" encoding=\"GBK\" ?>"
                + "<APPROOT type=\"BAMC_PARAM_SYNC\" ver=\"1.1\" from=\"F-AMC\" to=\"F-CM2002\" mode=\"syn\">"
                + "<PUBLIC>" + "<ID>id</ID>" + "<APPSNAME>appname1</APPSNAME>" + "</PUBLIC>"
                + "<PRIVATE>" + "<ROWSET rows=\"1\">" + "<ROW num=\"1\">" + "<TYPE>002</TYPE>"
                + "<PARAMID>0001</PARAMID>" + "<NAME>参数名称</NAME>" + "<TRANCODE>信息内容</TRANCODE>"
                + "<VALUE1>111</VALUE1>" + "<BEGINTIME1>111111</BEGINTIME1>"
                + "<ENDTIME1>111111</ENDTIME1>" + "<VALUE2>222</VALUE2>"
                + "<BEGINTIME2>222222</BEGINTIME2>" + "<ENDTIME2>222222</ENDTIME2>"
                + "<VALUE3></VALUE3>" + "<BEGINTIME3></BEGINTIME3>" + "<ENDTIME3></ENDTIME3>"
                + "<VALUE4>信息内容</VALUE4>" + "<BEGINTIME4>信息内容</BEGINTIME4>"
                + "<ENDTIME4>信息内容</ENDTIME4>" + "<UPDFLAG>1</UPDFLAG>"

                + "<STATUS>信息内容</STATUS>" + "<MSG>信息内容</MSG>" + "</ROW>" + "</ROWSET>"
                + "</PRIVATE>" + "</APPROOT>";
        // The returned command is discarded, so failures show only in the log.
        s.newCommand(xml);
    }

}
