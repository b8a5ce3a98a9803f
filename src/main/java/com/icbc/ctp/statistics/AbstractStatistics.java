/*
 * Base for periodic monitoring metrics that also listen to channel-session and operation events.
 * handleEvent routes events by type string to no-op hooks, which subclasses override to update
 * counters. start schedules a java.util.Timer that calls statistics and then reset every period
 * seconds, so each report covers one period. doStatistics builds its report with getMessage and
 * writes it to the monitor log. MonitorManager switches keyed "6" gate both collection and
 * reporting.
 */
package com.icbc.ctp.statistics;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.channel.event.IChannelSessionEvent;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IEventListener;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractStatistics implements IStatistics, IEventListener {
    /**
     * 指标类型
     */
    public static final String operationNumType="0001";
    /**
     * These codes go into the INDEXTYPE element that getMessage writes.
     */
    public static final String succeedRateType="0002";
    public static final String overtimeRateType="0003";
    public static final String onlineUserNumType="0008";
    public static final String responseTimeType="0009";
    public static final String parallelNumType="0010";
    public static final String correspondRateType="0011";
    public static final String responseTimeTop10Type="0012";
    public static final String operationRateType="0013";


    /**
     * 指标描述
     */
    public static final String operationNum="operationNum";
    /**
     * Subclasses set one of these names as name, and StatisticsUtil is queried with them for
     * period and thresholds; the ...Time entries key time thresholds.
     */
    public static final String succeedRate="succeedRate";
    public static final String overtimeRate="overtimeRate";
    public static final String overtimeRateTime="overtimeRateTime";
    public static final String onlineUserNum="onlineUserNum";
    public static final String responseTime="responseTime";
    public static final String parallelNum="parallelNum";
    public static final String correspondRate="correspondRate";
    public static final String correspondRateTime="correspondRateTime";
    public static final String responseTimeTop10="responseTimeTop10";
    public static final String operationRate="operationRate";
    /**
     * 指标名称
     */
    protected String name = "";

    /**
     * Monitor log shared by all subclasses: reports go through its capability method and threshold
     * breaches through error.
     */
    protected static IMonitorLog monLog = LogFactory.getMonitorLog();

    protected void setName(String name)
    {
        this.name = name;
    }
    public String getName()
    {
        return name;
    }

    private Timer timer = null;
    private boolean running = false;

    /**
     * Report period in seconds; start replaces the default 300 with the configured value or 0.
     */
    protected long period = 300l;

    protected static Log ctpMxLog = LogFactory.getCtpMxLog();

    public void statistics()
    {
       // While switch "6" is off, reporting is skipped, but the timer still calls reset
       // afterwards, so that period's counts are discarded.
       if(MonitorManager.getInstance().isAlternationSwitchOpen("6")) {
            doStatistics();
        }
    }
    protected abstract void doStatistics();


    public abstract void reset();


    /**
     * Builds the XML capability report: a PUBLIC header with timestamp, application name, server
     * IP, period and index type, then one ROW per map entry with the key as NAME and the value as
     * INFO, in the map's iteration order. An empty map gives an empty ROWSET.
     */
    protected String getMessage(String indextype, Map<String,String> results)
    {
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); //设置日期格式
        // The suffix is appended as text; the time itself is formatted in the JVM's default time
        // zone.
        String date = simpleDateFormat.format(new Date())+" +08:00"; // 新日期
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<APPROOT type=\"BAMC_CAPABILITY_REPORT\" ver=\"1.0\" from=\"");
        sb.append(AppInfo.getSysInfo("appsName"));
        sb.append("\" to=\"F-AMC\"  mode=\"asy\">");
        sb.append("<PUBLIC><DATE>");
        sb.append(date);
        sb.append("</DATE><APPSNAME>");
        sb.append(AppInfo.getSysInfo("appsName"));
        sb.append("</APPSNAME><MONTYPE>");
        sb.append("02");
        sb.append("</MONTYPE><FLAG>");
        sb.append(period);
        sb.append("</FLAG><TYPE>");
        sb.append("0");
        sb.append("</TYPE><SERVERIP>");
        sb.append(AppInfo.getSysInfo("servip"));
        sb.append("</SERVERIP><INDEXTYPE>");
        sb.append(indextype);
        sb.append("</INDEXTYPE></PUBLIC><PRIVATE><ROWSET>");
        for(String key:results.keySet())
        {
            sb.append("<ROW><NAME>");
            sb.append(key);
            sb.append("</NAME><INFO>");
            sb.append(results.get(key));
            sb.append("</INFO><ZONENO></ZONENO><BRNO></BRNO></ROW>");
        }
        sb.append("</ROWSET></PRIVATE></APPROOT>");
        return sb.toString();
    }

    /**
     * A missing parameter entry or missing period gives 0, and a non-numeric period throws
     * NumberFormatException.
     */
    protected void setPeriod()
    {
        if(StatisticsUtil.getParam(getName()) == null)
        {
            period = 0l;
        }else
        {
            if(StatisticsUtil.getParam(getName()).getPeriod()!=null)
            {
                period = Long.parseLong(StatisticsUtil.getParam(getName()).getPeriod());
            }else
            {
                period=0l;
            }
        }
    }

    public long getPeriod()
    {
        return period;
    }
    public void start()
    {
        if(!running)
        {
            //设置统计周期
            setPeriod();
            // Period 0 means the metric is not configured: no timer is created and running stays
            // false.
            if(period==0)return;
            timer = new Timer();
            // Delay and interval are both the period converted to milliseconds; for example, 300
            // gives a first report after 300000 ms and then one every 300000 ms. An exception
            // thrown from run ends the Timer thread and all later runs while running stays true,
            // so only restart schedules again.
            timer.schedule(new TimerTask(){
                @Override
                public void run() {
                    AbstractStatistics.this.statistics();
                    AbstractStatistics.this.reset();
                }
            }, period *1000, period *1000);
            running = true;
        }
    }
    /**
     * Stops any timer, zeroes the counters, then rereads the period and schedules again, which
     * picks up a changed period setting.
     */
    public void restart()
    {
        if(running)
        {
            stop();
        }
        reset();
        start();
    }
    public void stop()
    {
        if(timer != null)
        {
            timer.cancel();
        }
        running = false;
    }

    public void onSessionCreated(IChannelSessionEvent se) throws EventHandledException
    {
    }

    public void onSessionDestroyed(IChannelSessionEvent se) throws EventHandledException
    {
    }

    public void onSessionOvertime(IChannelSessionEvent se) throws EventHandledException
    {
    }

    public abstract String getEventListenerName();

    public void onAfterExecuted(IOperationEvent ose) throws EventHandledException
    {
    }

    public void onBeforeExecuted(IOperationEvent ose) throws EventHandledException
    {
    }

    public void onExecuteThrowing(IOperationEvent ose)
    {
    }

    public void handleEvent(IEvent event) throws EventHandledException
    {
        // While collection switch "6" is off, every event is ignored and counters keep their
        // values.
        if(!MonitorManager.getInstance().isCollectionSwitchOpen("6")){
            return;
        }
        if ("sessionCreateEventType".equals(event.getEventType())) {
            onSessionCreated((IChannelSessionEvent) event);
        } else if ("sessionDestroyEventType".equals(event.getEventType())) {
            onSessionDestroyed((IChannelSessionEvent) event);
        } else if ("sessionOvertimeEventType".equals(event.getEventType())) {
            onSessionOvertime((IChannelSessionEvent) event);
        } else if ("opExecuteBeforeType".equals(event.getEventType())) {
            onBeforeExecuted((IOperationEvent) event);
        } else if ("opExecuteAfterType".equals(event.getEventType())) {
            onAfterExecuted((IOperationEvent) event);
        } else if ("opExecuteExceptionType".equals(event.getEventType())) {
            onExecuteThrowing((IOperationEvent) event);
        }
    }


}
