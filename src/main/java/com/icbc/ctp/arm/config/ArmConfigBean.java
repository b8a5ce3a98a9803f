/*
 * Mutable holder for one name's flow-control settings. value is read according to paramType, as
 * seconds or as a fraction in hundred-thousandths. lastTime records the last send in milliseconds.
 */
package com.icbc.ctp.arm.config;

/**
 * @see 入口流量管控模块，一个名称（交易）对应的配置参数
 */
public class ArmConfigBean
{
    /**
     * 参数类型：1-统一时间间隔（秒），2-百分比（十万分之几）
     */
    private String paramType;

    /**
     * 参数值
     */
    private int value;

    /**
     * 开关：1-打开，其他-关闭
     */
    private String action;

    /**
     * 最近一次发送的时间（毫秒）
     */
    private long lastTime;

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * No synchronization, so callers that share one bean across threads must coordinate updates of
     * lastTime themselves.
     */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String toString() {
        return "ArmConfigBean[paramType=" + paramType + ", value=" + value + ", action=" + action
            + ", lastTime=" + lastTime + "]";
    }
}
