/*
 * Holds one ARM event for a transaction and renders it as a GBK-declared XML document whose root
 * has type BAMC_ARMTIME_RECV and target F-AMC. The constructor fixes the transaction code, the
 * UUID and the event time. Setters fill in the other fields before toString is called. toString
 * reads every field on each call, so it reflects the values current at that moment.
 */
package com.icbc.ctp.arm.message;

import com.icbc.cte.mc.util.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @see ARM入口流量管控模块入口，ARM消息生成 
 */
public class ArmMessageBean
{
    //交易执行状态
    public final static String ACTION_START = "1";
    /**
     * Code values for the flags below; no setter in this class checks its argument against them.
     */
    public final static String ACTION_EXECUTE = "2";
    public final static String ACTION_END = "3";

    //交易是否执行成功
    public final static String EXECUTE_SUCCESS = "1";
    public final static String EXECUTE_FAIL = "2";

    //方向
    public final static String DIRECT_IN = "1";
    public final static String DIRECT_OUT  = "2";
    
    //通信模式 1：SERVER  2：DB  3：DSR
    public final static String COM_TYPE_SERVER = "1";
    public final static String COM_TYPE_DB = "2";
    public final static String COM_TYPE_DSR = "3";

    /**
     * Each instance has its own formatter, since SimpleDateFormat is not thread-safe and must not
     * be shared across threads; the pattern gives 17 digits, from year down to milliseconds.
     */
    private SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyyMMddHHmmssSSS");

    private String name;
    private String uuid;
    private int seqNo;
    private String ip;
    /**
     * nextIp and nextType start empty, so if unset they give empty elements, while an unset ip,
     * statFlag, inOutFlag or type is appended by StringBuffer as the text "null".
     */
    private String nextIp="";
    private String statFlag;
    private String inOutFlag;
    /**
     * Defaults to "1", the same value as EXECUTE_SUCCESS.
     */
    private String succFlag = "1";
    private String time;
    private String type;
    private String nextType="";
    
    /**
     * trancode is written as TRANCODE and uuid as UUID.
     */
    public ArmMessageBean(String trancode, String uuid) {
        this.name = trancode;
        this.uuid = uuid;
        // OCCURTIME is the construction time, not the time toString runs.
        time = simpleDateFormat.format(new Date());
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNextIp() {
        return nextIp;
    }

    public void setNextIp(String nextIp) {
        this.nextIp = nextIp;
    }

    public String getStatFlag() {
        return statFlag;
    }

    public void setStatFlag(String statFlag) {
        this.statFlag = statFlag;
    }

    public String getInOutFlag() {
        return inOutFlag;
    }

    public void setInOutFlag(String inOutFlag) {
        this.inOutFlag = inOutFlag;
    }

    public String getSuccFlag() {
        return succFlag;
    }

    public void setSuccFlag(String succFlag) {
        this.succFlag = succFlag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNextType() {
        return nextType;
    }

    public void setNextType(String nextType) {
        this.nextType = nextType;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
        sb.append("<APPROOT type=\"BAMC_ARMTIME_RECV\" ver=\"1.0\" from =\"");
        // Both the from attribute and APPCODE take the value AppInfo.getSysInfo returns for
        // "appsName".
        sb.append(AppInfo.getSysInfo("appsName"));
        sb.append("\" to=\"");
        sb.append("F-AMC");
        sb.append("\"  mode=\"asy\">");
        sb.append("<PUBLIC>");

        sb.append("<APPCODE>");
        sb.append(AppInfo.getSysInfo("appsName"));
        sb.append("</APPCODE>");

        sb.append("<UUID>");
        sb.append(uuid);
        sb.append("</UUID>");

        // HOSTID is always written empty.
        sb.append("<HOSTID>");
        sb.append("</HOSTID>");
        
        sb.append("<COMTYPE>");
        sb.append(type);
        sb.append("</COMTYPE>");
        
        sb.append("<NEXTCOMTYPE>");
        sb.append(nextType);
        sb.append("</NEXTCOMTYPE>");

        sb.append("<TRANCODE>");
        sb.append(name);
        sb.append("</TRANCODE>");

        sb.append("<NODENUM>");
        // NODENUM is the int seqNo, which stays 0 unless setSeqNo is called.
        sb.append(seqNo);
        sb.append("</NODENUM>");

        sb.append("<CURRENTIP>");
        sb.append(ip);
        sb.append("</CURRENTIP>");

        sb.append("<NEXTIP>");
        sb.append(nextIp);
        sb.append("</NEXTIP>");

        sb.append("<STATFLAG>");
        sb.append(statFlag);
        sb.append("</STATFLAG>");

        sb.append("<INOUTFLAG>");
        sb.append(inOutFlag);
        sb.append("</INOUTFLAG>");

        sb.append("<SUCCFLAG>");
        sb.append(succFlag);
        sb.append("</SUCCFLAG>");

        sb.append("<OCCURTIME>");
        sb.append(time);
        sb.append("</OCCURTIME>");
        sb.append("</PUBLIC>");
        sb.append("</APPROOT>");

        return sb.toString();
    }
}
