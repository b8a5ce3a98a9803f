/*
 * Carries one threshold-parameter update filled in by ParameterCmdFactory and, when executed,
 * applies it and reports the outcome as XML. execute first normalises the type and validates it,
 * then pushes the setting into MonitorManager and writes it to the database through a stored
 * procedure. A failing step sets status and msg instead of throwing. getXmlResult then echoes id,
 * appsName, type and value together with those status fields, so the reply reflects whatever state
 * the earlier steps left.
 */
package com.icbc.ctp.mx.agent;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class ParameterCommand implements ICommand{

    private static Log ctpMxLog = LogFactory.getCtpMxLog();

    private String id;

    private String appsName;

    private String interfaceversion = "1.0";

    private String type; // 阈值及参数的类型

    private int value; // 阈值及参数的值

    private String status = "0"; // 0为成功，1为系统错误，2为业务错误

    private String msg = "success";

    private String tranCode;

    private String ver;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    private HashMap<String, String> statisticsParams = new HashMap<String, String>();

    public HashMap<String, String> getStatisticsParams() {
        return statisticsParams;
    }

    public void setStatisticsParams(HashMap<String, String> statisticsParams) {
        this.statisticsParams = statisticsParams;
    }

    public void addStatisticsParams(String key, String value) {
        this.statisticsParams.put(key, value);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppsName() {
        return appsName;
    }

    public void setAppsName(String appsName) {
        this.appsName = appsName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Depends on type already being set. For type 4 the text is read as a decimal and scaled by
     * 1000 with truncation, so "1.2345" gives 1234; otherwise it must parse as an integer. Text
     * that fails to parse, including null, leaves value 0.
     */
    public void setValue(String value) {
        try {
            if ("4".equals(this.type)) {
                this.value = (int) (Double.parseDouble(value) * 1000);
            }
            else {
                this.value = Integer.parseInt(value);
            }
        }
        catch (Exception e) {
            this.value = 0;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    public String execute() {
        update();
        return getXmlResult();
    }

    /**
     * Types 3 and 4 are folded into 1 and 2 before validation, so four incoming types pass. The
     * folded type is what reaches MonitorManager, the database and the reply.
     */
    private void update() {
        if ("3".equals(this.type)) {
            this.type = "1";
        }
        if ("4".equals(this.type)) {
            this.type = "2";
        }
        // On an invalid type nothing is applied; isValidteValue has already set status 2 and msg.
        if (!isValidteValue()) {
            ctpMxLog.info("->mx", "type=" + type + " value=" + value);
            return;
        }

        // The in-memory setting is changed before the database write, so it stays changed even if
        // updateDb later fails.
        MonitorManager.getInstance().setArmConfig(tranCode, type, value);

        updateDb();

    }

    private void updateDb() {
        // The procedure's parameters, in order, are the transaction code, the folded type, the
        // integer value and the host name from AppInfo.
        String strProc = "{ call CTP_MX_PCKG_STAT.proc_update_arm_config(?,?,?,?) }";

        Connection conn = null;
        CallableStatement camt = null;

        try {
            conn = MonitorManager.getMxConnection();
            // Without a connection nothing is written, and the reply reports status 1.
            if (conn == null) {// 数据库连接不存在,退出
                ctpMxLog.info("->mx", "can't get connect");
                msg = "can't get connect";
                status = "1";
                return;
            }
            ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC start");
            camt = conn.prepareCall(strProc);
            camt.setString(1, tranCode);
            camt.setString(2, this.type);
            camt.setInt(3, this.value);
            camt.setString(4, AppInfo.getSysInfo("hostName"));
            camt.execute();
            // Committed explicitly; on any failure the connection is rolled back and status
            // becomes 1.
            conn.commit();
            ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC success");
        }
        catch (Exception e) {
            ctpMxLog.error("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC failed", e);
            msg = "update ";
            status = "1";
            if (conn != null) {
                try {
                    conn.rollback();
                }
                catch (SQLException e1) {
                    ctpMxLog.info("->mx", "ParameterCommand.updateDb rollback error", e1);
                }
            }
        }
        finally {
            try {
                if (camt != null) {
                    camt.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            // The connection is handed back through releaseMxConnection rather than being closed
            // here.
            if (conn != null) {
                MonitorManager.releaseMxConnection(conn);
            }

        }

    }

    /**
     * Accepts only type 1 or 2. A null or any other type records status 2 and an explanatory msg,
     * and the method returns false.
     */
    private boolean isValidteValue() {
        if (type == null) {
            msg = "type is null";
            status = "2";
            return false;
        }
        if ("1".equals(type) || "2".equals(type)) {
            ;
        }
        else {
            msg = "undefine type parameter";
            status = "2";
            return false;
        }
        return true;
    }

    /**
     * Builds the reply by concatenation: field values are inserted as they are, and a null id or
     * appsName prints as the text null. The from attribute comes from AppInfo's appsName, and the
     * to attribute is fixed.
     */
    private String getXmlResult() {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
        sb.append("<APPROOT type=\"BAMC_SINGLEPARAM_SYNC\" ver=\"");
        sb.append(interfaceversion);
        sb.append("\" from =\"");
        sb.append(AppInfo.getSysInfo("appsName"));
        sb.append("\" to=\"");
        sb.append("F-AMC");
        sb.append("\" mode=\"syn\">");
        sb.append("<PUBLIC>");
        sb.append("<ID>");
        sb.append(id);
        sb.append("</ID>");
        sb.append("<APPSNAME>");
        sb.append(appsName);
        sb.append("</APPSNAME>");
        sb.append("<TYPE>");
        sb.append(type);
        sb.append("</TYPE>");
        sb.append("<VALUE>");
        sb.append(value);
        sb.append("</VALUE>");
        sb.append("</PUBLIC>");
        
        sb.append("<PRIVATE>");
        sb.append("<STATUS>");
        sb.append(status);
        sb.append("</STATUS>");
        sb.append("<MSG>");
        sb.append(msg);
        sb.append("</MSG>");
        sb.append("</PRIVATE>");
        
        sb.append("</APPROOT>");
        return sb.toString();
    }
}
