/*
 * Singleton that holds monitoring configuration and wires it to monitors and checkers. Callers
 * register monitors through setMonitors and set hostName before init. init then asks
 * MonitorConfigLoad for event and resource names, switch states, error levels, resource
 * definitions, usability checkers, ARM settings and statistics parameters. It attaches each
 * resource to the monitor registered under the same code and starts each checker. Other classes
 * query it through getInstance; Resource, for example, uses it for display names. The monitor data
 * source is static and used through getMxConnection and releaseMxConnection, and clear empties
 * most of this state for a later init.
 */
package com.icbc.cte.mc.util;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.IMonitor;
import com.icbc.cte.mc.IMonitorManager;
import com.icbc.cte.mc.IResource;
import com.icbc.cte.mc.IUsabilityChecker;
import com.icbc.cte.mc.checker.StatOpAvgTimeMonitor;
import com.icbc.cte.mc.checker.TransactionMonitor;
import com.icbc.ctp.arm.config.ArmConfigInfo;
import com.icbc.ctp.jdbc.DataSourceUtils;
import com.icbc.ctp.statistics.StatisticsParam;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;


public class MonitorManager implements IMonitorManager
{
    private static Log ctpMxLog = LogFactory.getCtpMxLog();

    /**
     * Created eagerly when the class loads, and it is the object getInstance returns.
     */
    private static MonitorManager monitorManager = new MonitorManager();

    private String hostName;

    /**
     * Static, so getMxConnection and releaseMxConnection need no instance; clear sets it to null.
     */
    private static DataSource dataSource;

    private DataSource appDataSource;

    /**
     * Keyed by resource code; filled by setMonitors and read by init to attach resource
     * definitions.
     */
    private Map<String, IMonitor> monitors = new HashMap<String, IMonitor>();

    private boolean armFlag;

    private MonitorConfigLoad configLoad = new MonitorConfigLoad();

    private Map<String, IUsabilityChecker> checkers = new HashMap<String, IUsabilityChecker>();

    private Map<String, IResource> resources = new HashMap<String, IResource>();

    /**
     * The outer key is the switch type, read as "1" by isAlternationSwitchOpen and "2" by
     * isCollectionSwitchOpen. The inner key is the channel type, and a value of "1" means on.
     */
    private Map<String, Map<String, String>> monitorSwitch = new HashMap<String, Map<String, String>>();

    private Map<String, Map<String, Map<Integer, String>>> tradesMap = new HashMap<String, Map<String, Map<Integer, String>>>();

    /**
     * Event code to event name, loaded by init and read by getEventName.
     */
    private Map<String, String> tMap = new HashMap<String, String>();

    /**
     * Resource code to resource name, loaded by init and read by getResourceName, which Resource
     * uses in its report.
     */
    private Map<String, String> rMap = new HashMap<String, String>();

    private ArmConfigInfo armConfig = null;

    private String subModuleCode = null;

    public String getSubModuleCode()
    {
        return subModuleCode;
    }

    public void setSubModuleCode(String subModuleCode)
    {
        this.subModuleCode = subModuleCode;
    }

    private Map<String, StatisticsParam> statisticsParams = new HashMap<String, StatisticsParam>();

    public StatisticsParam getStatisticsParam(String key)
    {
        return statisticsParams.get(key);
    }

    public Map<String, StatisticsParam> getStatisticsParams()
    {
        return statisticsParams;
    }

    public void setStatisticsParams(Map<String, StatisticsParam> statisticsParams)
    {
        this.statisticsParams = statisticsParams;
    }


    public ArmConfigInfo getArmConfig()
    {
        return armConfig;
    }


    /**
     * Works only after init has set armConfig and before clear sets it back to null; otherwise the
     * call throws NullPointerException.
     */
    public void setArmConfig(String key, String itemname, int value)
    {
        this.armConfig.setConfig(key, itemname, value);
    }


    public void setArmFlag(boolean armFlag)
    {
        this.armFlag = armFlag;
    }


    public static MonitorManager getInstance()
    {
        return monitorManager;
    }


    /**
     * A null argument is logged and ignored, so the earlier source stays in place.
     */
    public static void setDataSource(DataSource dataSource)
    {
        if (dataSource == null)
        {
            ctpMxLog.info("->mx", "MonitorManager.setDataSource:Failed to set monitor data source");
            return;
        }

        MonitorManager.dataSource = dataSource;
    }


    public DataSource getAppDataSource()
    {
        return appDataSource;
    }


    /**
     * Same null handling as setDataSource, but this source belongs to the instance and clear does
     * not touch it.
     */
    public void setAppDataSource(DataSource appDataSource)
    {
        if (appDataSource == null)
        {
            ctpMxLog.info("->mx", "MonitorManager.setAppDataSource:Failed to set data source about monitored applications");
            return;
        }

        this.appDataSource = appDataSource;
    }


    public String getHostName()
    {
        return hostName;
    }


    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }


    /**
     * Any failure from DataSourceUtils is logged and null is returned, so callers must check for
     * null; pair each connection with releaseMxConnection.
     */
    public static Connection getMxConnection()
    {
        Connection conn = null;
        try
        {
            conn = DataSourceUtils.getConnection(dataSource);
        }
        catch (Exception e)
        {
            ctpMxLog.info("->mx", e);
        }

        return conn;
    }


    public static void releaseMxConnection(Connection conn)
    {
        DataSourceUtils.releaseConnection(conn, dataSource);
    }


    /**
     * Order matters here. initAppInfo must succeed first; on failure everything below is skipped
     * and the maps keep their earlier contents. Resources attach only to monitors already in
     * monitors, so setMonitors has to run before this.
     */
    public void init()
    {
        if (!this.configLoad.initAppInfo(hostName))
        {
            ctpMxLog.info("->mx", "Failed to initialize monitor information about application");
            return;
        }
        else
        {
            ctpMxLog.info("->mx", "Succeeded to initialize monitor information about application");
        }

        tMap = this.configLoad.getEventInfo();
        ctpMxLog.info("->mx", "Succeeded to initialize name contrast and event code");
        rMap = this.configLoad.getResourceInfo();
        ctpMxLog.info("->mx", "Succeeded to initialize name contrast and source code");
        monitorSwitch = this.configLoad.getMonitorSwitch(this.hostName);
        ctpMxLog.info("->mx", "Succeeded to initialize switch information about monitor");
        tradesMap = this.configLoad.getTradeErrAndLevelInfo();
        ctpMxLog.info("->mx", "Succeeded to initialize error events information");
        resources = this.configLoad.getResouceDefine();
        if (resources != null)
        {
            Map.Entry<String, IResource> res;
            IMonitor mon;
            for (Iterator<Map.Entry<String, IResource>> it = resources.entrySet().iterator(); it.hasNext();)
            {
                res = it.next();
                // A code with no registered monitor leaves mon null; the resulting
                // NullPointerException is caught and logged, so the remaining resources still get
                // attached.
                try
                {
                    mon = monitors.get(res.getKey());
                    mon.setResource(res.getValue());
                }
                catch (Exception e)
                {
                    ctpMxLog.info("->mx", e);
                }
            }
        }
        ctpMxLog.info("->mx", "Succeeded to initialize source information");
        checkers = this.configLoad.getUsabilityInfo();
        if (checkers != null)
        {
            Map.Entry<String, IUsabilityChecker> check;
            for (Iterator<Map.Entry<String, IUsabilityChecker>> it = checkers.entrySet().iterator(); it.hasNext();)
            {
                check = it.next();
                // Each checker starts as soon as it is loaded; clear later only empties the map
                // and calls nothing on these checkers.
                check.getValue().start();
            }
        }
        ctpMxLog.info("->mx", "Succeeded to initialize available source information");

        this.armConfig = configLoad.initArmConfig(hostName);

        statisticsParams = configLoad.initStatisticsParams();
    }


    /**
     * Reads switch type "1". A missing channel gives null, and a missing type or null map throws
     * and is caught; either way the answer is false rather than an error.
     */
    public boolean isAlternationSwitchOpen(String channelType)
    {
        try
        {
            String action = monitorSwitch.get("1").get(channelType);
            if ("1".equals(action))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /**
     * Same rules, applied to switch type "2".
     */
    public boolean isCollectionSwitchOpen(String channelType)
    {
        try
        {
            String action = monitorSwitch.get("2").get(channelType);
            if ("1".equals(action))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /**
     * The value "0" acts as a wildcard: switchType "0" covers every switch type, and channelType
     * "0" covers every channel already present. Example: ("0", "A", "1") turns channel A on in
     * every switch type, adding it where absent. ("2", "0", "0") sets every existing channel of
     * type 2 to "0".
     */
    public void setMonitorSwitchValue(String switchType, String channelType, String action)
    {
        Map<String, String> tmpMap = null;
        if (monitorSwitch == null)
        {
            ctpMxLog.info("->mx", "monitorSwitch wasn't assigned correctly when system is initializing and MonitorManager.monitorSwitch is null.");
            return;
        }

        if ("0".equals(switchType))
        {
            for (Iterator<Map.Entry<String, Map<String, String>>> it = monitorSwitch.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<String, Map<String, String>> m = it.next();
                tmpMap = monitorSwitch.get(m.getKey());
                if ("0".equals(channelType))
                {
                    // tmpMap is the same map being iterated, but put only replaces values of
                    // existing keys, which is not a structural change, so the iterator does not
                    // fail.
                    for (Iterator<Map.Entry<String, String>> it1 = m.getValue().entrySet().iterator(); it1.hasNext();)
                    {
                        Map.Entry<String, String> m1 = it1.next();
                        tmpMap.put(m1.getKey(), action);
                    }
                }
                else
                {
                    tmpMap.put(channelType, action);
                }
            }
        }
        else
        {
            if ("0".equals(channelType))
            {
                tmpMap = monitorSwitch.get(switchType);
                for (Iterator<Map.Entry<String, String>> it1 = monitorSwitch.get(switchType).entrySet().iterator(); it1.hasNext();)
                {
                    Map.Entry<String, String> m1 = it1.next();
                    tmpMap.put(m1.getKey(), action);
                }
            }
            else
            {
                tmpMap = monitorSwitch.get(switchType);
                tmpMap.put(channelType, action);
            }
        }
    }


    public Map<String, Map<String, Map<Integer, String>>> getTradesMap()
    {
        return tradesMap;
    }


    public Map<String, IResource> getResources()
    {
        return resources;
    }


    /**
     * Returns null both when no resources are loaded and when the code is unknown.
     */
    public IResource getResource(String resourcecode)
    {
        if (resources != null && resources.size() > 0)
        {
            return resources.get(resourcecode);
        }

        return null;
    }


    public Map<String, IMonitor> getMonitors()
    {
        return monitors;
    }


    public void setMonitors(Map<String, IMonitor> monitors)
    {
        this.monitors = monitors;
    }


    public IMonitor getMonitor(String resourceCode)
    {
        if (monitors != null && monitors.size() > 0)
        {
            return monitors.get(resourceCode);
        }

        return null;
    }


    /**
     * The try wraps the whole loop, so an exception from one monitor stops the loop and is logged,
     * and the monitors after it keep their peak and count values.
     */
    public void resetResourceValue()
    {
        if (monitors != null)
        {
            try
            {
                IMonitor mon;
                for (Iterator<IMonitor> it = monitors.values().iterator(); it.hasNext();)
                {
                    mon = it.next();
                    if (mon != null)
                    {
                        mon.clearPeakAndTimes();
                    }
                }
            }
            catch (Exception e)
            {
                ctpMxLog.info("->mx", "Reset source information error:" + e.toString());
            }
        }
    }


    public Map<String, IUsabilityChecker> getCheckers()
    {
        return checkers;
    }


    public IUsabilityChecker getChecker(String name)
    {
        return checkers.get(name);
    }


    /**
     * Empties checkers, resources, trades and both name maps, and resets each monitor while
     * keeping it registered. It also drops the static data source and ARM settings and clears the
     * two checker singletons. monitorSwitch, statisticsParams and appDataSource are left as they
     * are.
     */
    public void clear()
    {
        if (checkers != null)
        {
            checkers.clear();
        }

        if (resources != null)
        {
            resources.clear();
        }

        if (tradesMap != null)
        {
            tradesMap.clear();
        }

        if (monitors != null)
        {
            IMonitor mon;
            for (Iterator<IMonitor> it = monitors.values().iterator(); it.hasNext();)
            {
                mon = it.next();
                if (mon != null)
                {
                    mon.reset();
                }
            }
        }

        dataSource = null;

        TransactionMonitor.getInstance().clear();

        StatOpAvgTimeMonitor.getInstance().clear();

        if (tMap != null)
        {
            tMap.clear();
        }

        if (rMap != null)
        {
            rMap.clear();
        }

        armConfig = null;
    }


    /**
     * Returns null for an unknown code, and for any code before init or after clear.
     */
    public String getEventName(String eventCode)
    {
        return tMap.get(eventCode);
    }


    public String getResourceName(String resourceCode)
    {
        return rMap.get(resourceCode);
    }

    public void setMonitorSwitch(Map<String, Map<String, String>> switchMap)
    {
        this.monitorSwitch = switchMap;
    }
}
