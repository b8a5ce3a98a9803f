/*
 * Keeps application identity values in static fields and renders them into XML registration
 * reports and framed messages. init takes a property set, copies its known keys into the fields
 * and stamps date with the current time. The XML builders read those fields, and getSysInfo lets
 * other classes such as Resource read any raw property. Until init succeeds, the fields keep their
 * defaults and date holds the time the class was loaded.
 */
package com.icbc.cte.mc.util;

import com.icbc.ctp.channel.EnvProperties;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class AppInfo
{
    public static final String KEY_HOSTNAME = "hostName";

    public static final String KEY_APPSNAME = "appsName";

    public static final String KEY_VERSION = "version";

    public static final String KEY_SERVIP = "servip";

    public static final String KEY_SERVPORTS = "servports";

    public static final String KEY_TYPE = "type";
    
    public static final String DEF_HF_BAMC = "F-AMC";
    
    public static final String DEF_APPSNAME = "F-CTP";

    public static final String DEF_VERSION = "v3.2";

    public static final String DEF_APP_TYPE = "02";

    private static final String interfaceversion = "1.0";

    /**
     * Used during class initialisation, by init and by AppInfoToString; the pattern yields year
     * through second as 14 digits.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private static Properties sysInfo = new Properties();

    private static String hostName = "";

    private static String appsName = DEF_APPSNAME;

    private static String date = simpleDateFormat.format(new Date());
    
    private static String version = DEF_VERSION;

    private static String site = "";

    private static String servicePorts = "";

    private static String type = DEF_APP_TYPE;

    /**
     * Read from EnvProperties during init and null until then; it fills SERVERTYPE in
     * AppInfoToString.
     */
    public static String servertype;


    /**
     * Accepts the properties only when there are exactly six entries, matching the six KEY_
     * constants; otherwise it returns false and leaves every field as it was. On success it keeps
     * prop itself as sysInfo, so later changes to that object show through getSysInfo. A missing
     * appsName or version falls back to its default, while the other keys may leave null.
     */
    public static boolean init(Properties prop)
    {
        if (prop == null || prop.size() != 6)
        {
            return false;
        }
        else
        {
            sysInfo = prop;

            appsName = sysInfo.getProperty(KEY_APPSNAME, DEF_APPSNAME);
            version = sysInfo.getProperty(KEY_VERSION, DEF_VERSION);
            setHostName(sysInfo.getProperty(KEY_HOSTNAME));
            site = sysInfo.getProperty(KEY_SERVIP);
            setServicePorts(sysInfo.getProperty(KEY_SERVPORTS));
            setType(sysInfo.getProperty(KEY_TYPE));
            date = simpleDateFormat.format(new Date());
            
            servertype = EnvProperties.getInstance().get("servertype");
            return true;
        }
    }


    /**
     * Reads directly from the set given to init; before init the set is empty, so every key gives
     * null.
     */
    public static String getSysInfo(String key)
    {
        return sysInfo.getProperty(key);
    }


    /**
     * Builds the asynchronous report with placeholders {0} to {3}, then MessageFormat fills them
     * from the fields; DATE is the time of the last init, not of this call.
     */
    public static String getXMLAppInfo()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
        sb.append("<APPROOT type=\"BAMC_APPINFO_REPORT\" ver=\"").append(interfaceversion).append("\" from =\"")
                .append(appsName).append("\" to=\"").append(AppInfo.DEF_HF_BAMC).append("\"  mode=\"asy\">");
        sb.append("<PUBLIC>");
        sb.append("<DATE>{0}</DATE>");
        sb.append("<APPSNAME>{1}</APPSNAME>");
        sb.append("<VERSION>{2}</VERSION>");
        sb.append("<SITE>{3}</SITE>");
        sb.append("</PUBLIC>");
        sb.append("</APPROOT>");

        return MessageFormat.format(sb.toString(), date, appsName, version, site);

    }


    /**
     * Same report in synchronous mode, with SERVERTYPE and REGISTERDATE added; REGISTERDATE is
     * formatted at call time, while DATE keeps the init time.
     */
    public static String AppInfoToString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
        sb.append("<APPROOT type=\"BAMC_APPINFO_REPORT\" ver=\"").append(interfaceversion).append("\" from =\"")
                .append(appsName).append("\" to=\"").append(AppInfo.DEF_HF_BAMC).append("\"  mode=\"syn\">");
        sb.append("<PUBLIC>");
        sb.append("<DATE>{0}</DATE>");
        sb.append("<APPSNAME>{1}</APPSNAME>");
        sb.append("<VERSION>{2}</VERSION>");
        sb.append("<SITE>{3}</SITE>");
        sb.append("<SERVERTYPE>{4}</SERVERTYPE>");
        sb.append("<REGISTERDATE>{5}</REGISTERDATE>");
        sb.append("</PUBLIC>");
        sb.append("</APPROOT>");

        String registerdate = simpleDateFormat.format(new Date());
        
        return MessageFormat.format(sb.toString(), 
                                    new String[] { date, appsName, version, site, servertype, registerdate });
    }

    
    /**
     * Puts a 12-character header, then fixed flag and zero fields, in front of msg. Example: a
     * 62-character msg gives len 100 and strHead 10000000000 of 11 characters, so one zero pads it
     * to 010000000000. Since len is at least 38, at most two pad characters are ever needed. A msg
     * over 9961 characters pushes len past four digits, which makes the substring end negative and
     * throws.
     */
    public static String packageMsg(String msg)
    {
        // Header: total length followed by eight zeros, left-padded with zeros to 12 characters
        int len = msg.length() + 38;

        String strHead = len + "00000000";
        strHead = "0000".substring(0, 12 - strHead.length()) + strHead;

        msg = strHead + "10000000000000" + "000000000000000000000000" + msg;

        return msg;
    }

    
    public static void setHostName(String hostName)
    {
        AppInfo.hostName = hostName;
    }

    
    public static String getHostName()
    {
        return hostName;
    }

    
    public static void setServicePorts(String servicePorts)
    {
        AppInfo.servicePorts = servicePorts;
    }


    public static String getServicePorts()
    {
        return servicePorts;
    }

    
    public static void setType(String type)
    {
        AppInfo.type = type;
    }

    
    public static String getType()
    {
        return type;
    }
}
