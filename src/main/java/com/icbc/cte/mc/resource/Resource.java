/*
 * Builds the XML event report for one monitored resource from its threshold settings and from
 * system details held elsewhere. Setters fill the resource code, limit type, level map and
 * occurrence cap. getMessage then adds the application name, type and server address from AppInfo
 * and the resource display name from MonitorManager. Both come from maps filled by their own init
 * calls, so a report built before those calls carries the text null in those places.
 */
package com.icbc.cte.mc.resource;

import com.icbc.cte.mc.IResource;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class Resource implements IResource
{
    /**
     * Shared by every instance and not thread-safe by itself, so getMessage locks it while
     * formatting; the pattern gives year through second as 14 digits with no separators.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private String resourceCode;

    private long limit;

    /**
     * Highest occurrence count with its own entry in levelAndOccurTimesMap; larger counts reuse
     * this entry's level.
     */
    private int maxOccTime;

    /**
     * The value "1" marks a percentage limit, which getMessage shows by adding a percent sign
     * after the rate.
     */
    private String limitType;

    private String interfaceversion = "1.1";

    /**
     * Maps an occurrence count to the level text written into EVENTLEVEL.
     */
    private TreeMap<Integer, String> levelAndOccurTimesMap;

    private String monitorClass = "";

    public String getMonitorClass()
    {
        return monitorClass;
    }

    public String getLimitType()
    {
        return limitType;
    }

    public TreeMap<Integer, String> getLevelAndOccurTimesMap()
    {
        return levelAndOccurTimesMap;
    }

    public long getLimit()
    {
        return limit;
    }

    public String getResourceCode()
    {
        return resourceCode;
    }
    
	public void setLimitType(String valveType)
	{
	    	this.limitType = valveType;
	}

    public void setMaxOccTime(int maxOccTime)
    {
        this.maxOccTime = maxOccTime;
    }

    public void setLevelAndOccurTimesMap(TreeMap<Integer, String> levelAndOccurTimesMap)
    {
        this.levelAndOccurTimesMap = levelAndOccurTimesMap;
    }

    public void setMonitorClass(String monitorClass)
    {
        this.monitorClass = monitorClass;
    }

    public void setLimit(long valve)
    {
        this.limit = valve;
    }

    public void setResourceCode(String resourceCode)
    {
        this.resourceCode = resourceCode;
    }

    /**
     * Returns the report for currentOccTimes occurrences, with counter written as the rate. Only
     * the level lookup key is clamped: with maxOccTime 3 and currentOccTimes 5, the level comes
     * from key 3 while EVENTSCOUNT still shows 5. A key missing from the map appends the text
     * null.
     */
    public synchronized String getMessage(int currentOccTimes, String counter)
    {
        int key = currentOccTimes;

        if (currentOccTimes > maxOccTime) key = maxOccTime;

        StringBuffer msg = new StringBuffer();
        msg.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
        msg.append("<APPROOT type=\"BAMC_EVENT_REPORT\" ver=\"").append(this.interfaceversion).append("\" from =\"")
                .append(AppInfo.getSysInfo("appsName")).append("\" to=\"").append(AppInfo.DEF_HF_BAMC)
                .append("\"  mode=\"asy\">");
        msg.append("<PUBLIC>");
        String date;
        // The method's own lock is per instance, so it would not keep other Resource objects out;
        // the shared static formatter is therefore locked on itself.
        synchronized (simpleDateFormat)
        {
            date = simpleDateFormat.format(new Date());
        }
        msg.append("<DATE>").append(date).append("</DATE>");
        msg.append("<APPSNAME>").append(AppInfo.getSysInfo("appsName")).append("</APPSNAME>");
        msg.append("<TYPE>");
        msg.append(AppInfo.getSysInfo("type"));
        msg.append("</TYPE>");
        msg.append("<TRANCODE>").append("").append("</TRANCODE>");
        msg.append("<RESOURCECODE>");
        msg.append(MonitorManager.getInstance().getResourceName(this.resourceCode));
        msg.append("</RESOURCECODE>");
        msg.append("<EVENTCODE>").append("").append("</EVENTCODE>");
        if ("1".equals(this.limitType))
        {
            msg.append("<RESOURCERATE>").append(counter).append("%</RESOURCERATE>");
        }
        else
        {
            msg.append("<RESOURCERATE>").append(counter).append("</RESOURCERATE>");
        }
        msg.append("<EVENTSCOUNT>").append(currentOccTimes).append("</EVENTSCOUNT>");
        msg.append("<EVENTLEVEL>").append(this.levelAndOccurTimesMap.get(key)).append("</EVENTLEVEL>");
        msg.append("<OCCURPLACE>").append(AppInfo.getSysInfo("servip")).append("</OCCURPLACE>");
        msg.append(" </PUBLIC>");
        msg.append(" <PRIVATE>").append("</PRIVATE>");
        msg.append("</APPROOT>");
        return msg.toString();
    }
}
