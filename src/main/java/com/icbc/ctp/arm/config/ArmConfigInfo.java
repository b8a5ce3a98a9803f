/*
 * Decides, per name, whether an ARM info record should be sent, using settings kept in a
 * concurrent map keyed by lowercased name, with "*" as the fallback entry. setConfig writes
 * entries and clamps the value by mode, and a later call for the same key updates the existing
 * bean in place. isSendArmInfo reads the entry for a name, or the "*" entry if the name has none.
 * It then either rate-limits by elapsed seconds (mode "1") or samples at random (mode "2").
 * isSwitchOpen reads the same map to report whether a name's switch is on.
 */
package com.icbc.ctp.arm.config;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @see 入口流量管控模块，配置参数实体类 
 */
public class ArmConfigInfo
{
    private static Log log = LogFactory.getCtpMxLog();
    
    /**
     * 配置中，用于标示为默认配置的名称
     */
    private static final String ALL_NAME = "*";
    
    /**
     * 参数设置为1时（统一时间间隔设置），时间间隔的最大值
     */
    private static final int MAX_TIME_VALUE = 86399;
    
    /**
     * 参数设置为2时（百分比设置），百分比参数最大值
     */
    private static final int MAX_RATE_VALUE = 100000;

    /**
     * HashMap中，key为配置的名称，value为配置的属性对应的实体类
     */
    private ConcurrentHashMap<String, ArmConfigBean> config =
            new ConcurrentHashMap<String, ArmConfigBean>();

    /**
     * @see 判断配置中是否有指定的key
     * @param key 需要判断的key
     * @return true - 存在 false - 不存在
     */
    public boolean containsKey(String key)
    {
        // The key is lowercased before the check, so it must not be null, and lookups ignore case
        // against the lowercased keys that setConfig stores.
        return config.containsKey(key.toLowerCase());
    }

    /**
     * @see 通过key获取value的具体值，如果无指定的key，则返回null
     * @param key 需要获取值的具体key
     * @return 具体key对应的value值，如果无指定的key，则返回null
     */
    public ArmConfigBean getConfig(String key) {
        if (containsKey(key)) {
            return config.get(key.toLowerCase());
        } else {
            return null;
        }
    }

    /**
     * @see 如果配置中有默认值，则返回对应的配置值，如果无默认值，则返回null
     * @return 默认配置的值
     */
    public ArmConfigBean getDefaultConfig() {
        if (containsKey(ALL_NAME)) {
            return config.get(ALL_NAME);
        } else {
            return null;
        }
    }

    /**
     * @see 判断是否需要发送armInfo数据<br/>
     *      本方法为核心方法，根据传入的名称获取对应的配置，然后根据配置的参数做出是否发送处理。
     *      配置中如果无当前请求的配置，则获取默认的配置进行处理，如果默认的配置也没有，则始终不发送数据<br/>
     *      如果配置的参数为1，则根据时间间隔的配置，按照时间间隔发数，返回true，其他情况返回false<br/>
     *      如果配置的参数为2，则根据百分比参数的配置，使用随机数进行发送，如果发送则返回true，其他情况返回false<br/>
     * @param ftpSN 配置的名称
     * @return true-发送 false-不发送
     */
    public boolean isSendArmInfo(String ftpSN) {
        boolean flag = false;
        // A name with no entry of its own uses the "*" entry; if that is absent too, bean stays
        // null and the method returns false.
        ArmConfigBean bean = getConfig(ftpSN);
        if (bean == null) {
            bean = getDefaultConfig();
        }
        ArmConfigBean tBean = null;
        String paramType = null;
        long lastTime = 0;
        long currentTime = 0;
        int value = 0;
        if (bean != null) {
            paramType = bean.getParamType();
            // A bean with no mode borrows both mode and value from the "*" entry, but the last
            // send time below is still this bean's own; e.g. "abc" with a null mode and "*" at
            // mode "1", value 30, is throttled every 30 seconds on its own clock.
            if (paramType == null) {
                tBean = getDefaultConfig();
                if (tBean != null) {
                    paramType = tBean.getParamType();
                    value = tBean.getValue();
                }
            } else {
                value = bean.getValue();
            }

            if ("1".equals(paramType)) {
                // Locking the bean makes the read, compare and write of the last send time one
                // step, so of several threads arriving together only one sees the interval
                // expired.
                synchronized (bean) {
                    lastTime = bean.getLastTime();
                    currentTime = System.currentTimeMillis();
                    if (value != 0) {
                        // The value is in seconds and the test is strict: with value 60, a call
                        // 60000 ms after the last send returns false, one at 60001 ms returns true
                        // and restarts the clock, and value 0 never sends.
                        if (currentTime - lastTime > (value * 1 * 1000)) {
                            flag = true;
                            bean.setLastTime(currentTime);
                        }
                    }
                }
            } else if ("2".equals(paramType)) {
                Random rand = new Random();
                int rate = rand.nextInt(MAX_RATE_VALUE);
                if (log.isDebugEnabled()) {
                    log.debug("=========", "随机生成的rate：" + rate + " 设置的频率：" + value
                            + " 是否发送：" + ((rate + 1) <= value));
                }
                // Sends with probability value/100000, since rate runs 0 to 99999: with value
                // 25000, rates 0 to 24999 send (25 percent), 0 never sends and 100000 always does.
                if ((rate + 1) <= value) {
                    flag = true;
                    bean.setLastTime(currentTime);
                }
            }
        }
        return flag;
    }

    /**
     * @see 设置指定名称的配置参数，名称为空时设置默认配置
     * @param key
     * @param paramType
     * @param value
     */
    public void setConfig(String key, String paramType, int value) {
        ArmConfigBean bean = null;
        // Null or blank names go to the "*" entry; other names are lowercased and trimmed so they
        // match the lookups.
        if (key == null || "".equals(key.trim())) {
            key = ALL_NAME;
        }else{
            key=key.toLowerCase().trim();
        }
        // Negative values become 0, which stops sending in either mode.
        if (value <= 0) {
            value = 0;
        }
        if ("1".equals(paramType)) {
            //统一时间间隔,最大不超过24小时
            if (value > MAX_TIME_VALUE) {
                value = MAX_TIME_VALUE;
            }
        } else {
            //百分比方式
            if (value > MAX_RATE_VALUE) {
                value = MAX_RATE_VALUE;
            }
        }
        if (containsKey(key)) {
            bean = config.get(key);
            bean.setParamType(paramType);
            bean.setValue(value);
        } else {
            key = key.trim();
            bean = new ArmConfigBean();
            bean.setParamType(paramType);
            bean.setValue(value);
            bean.setAction("1");
            // If another thread adds the same key between the check and here, putIfAbsent keeps
            // that thread's bean and this call's values are not applied.
            config.putIfAbsent(key, bean);
        }
    }

    /**
     * @see 方法重载，多传递一个action参数值
     * @param key
     * @param paramType
     * @param value
     * @param action
     */
    public void setConfig(String key, String paramType, int value, String action) {
        ArmConfigBean bean = null;
        if (key == null || "".equals(key.trim())) {
            key = ALL_NAME;
        }else{
            key=key.toLowerCase().trim();
        }
        if (value <= 0) {
            value = 0;
        }
        if ("1".equals(paramType)) {
            //统一时间间隔,最大不超过24小时
            if (value > MAX_TIME_VALUE) {
                value = MAX_TIME_VALUE;
            }
        } else {
            //百分比方式
            if (value > MAX_RATE_VALUE) {
                value = MAX_RATE_VALUE;
            }
        }
        if (containsKey(key)) {
            bean = config.get(key);
            bean.setParamType(paramType);
            bean.setValue(value);
            // Unlike the three-argument overload, this one also replaces the action of an existing
            // entry.
            bean.setAction(action);
        } else {
            key = key.trim();
            bean = new ArmConfigBean();
            bean.setParamType(paramType);
            bean.setValue(value);
            bean.setAction(action);
            config.putIfAbsent(key, bean);
        }
    }
    
    /**
     * @see 根据serialNo判断是否开启入口arm开关
     * @param serialNo:不能为null，不能为空
     * @return true-开关打开，false-开关关闭
     */
    public boolean isSwitchOpen(String serialNo) {
        // There is no fallback to "*" here, so an unknown name counts as open; any other action
        // but "1", null included, counts as closed.
        ArmConfigBean bean = getConfig(serialNo);
        if (bean == null) {
            return true;
        }
        
        return "1".equals(bean.getAction());
    }
}
