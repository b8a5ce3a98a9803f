/*
 * Defines string codes for monitor switch types, monitoring channels and on/off actions, and tests
 * whether a value belongs to each set. The three sets reuse the same digits ("0", "1", "2" appear
 * in all or most), so a code means something only with the validator chosen for it. Each validator
 * calls equals on the array element, so a null argument returns false rather than throwing.
 */
package com.icbc.cte.mc;

public class AppMonitorSwitch {
    /**
     * 全部
     */
    public static final String  ALL_SWITCH          = "0";
    /**
     * 交替
     */
    public static final String  ALTERNATION_SWITCH  = "1";
    /**
     * 采集
     */
    public static final String  COLLECTION_SWITCH   = "2";

    /**
     * 全部通道
     */
    public static final String  ALL_CHANNEL         = "0";
    /**
     * 事件
     */
    public static final String  EVENT_CHANNEL       = "1";
    /**
     * 可用性
     */
    public static final String  USABILITY_CHANNEL   = "2";
    /**
     * 统计
     */
    public static final String  STAT_CHANNEL        = "3";
    /**
     * 批量器
     */
    public static final String  BATCH_CHANNEL       = "4";
    /**
     * 性能管理
     */
    public static final String  ARM_CHANNEL         = "5";
    /**
     * 能力图
     */
    public static final String  CAPABILITY_CHANNEL  = "6";

    /**
     * 关闭
     */
    public static final String  ACT_CLOSE           = "0";
    /**
     * 开启
     */
    public static final String  ACT_START           = "1";

    /**
     * Valid switch codes "0" to "2", scanned by isValidateSwitch.
     */
    private static final String[] SWITCH_ARRAY  = new String[] { ALL_SWITCH,
        ALTERNATION_SWITCH, COLLECTION_SWITCH };


    /**
     * Valid channel codes "0" to "6"; ARM_CHANNEL is the one the ARM listeners query.
     */
    private static final String[] CHANNEL_ARRAY = new String[] { ALL_CHANNEL,
        EVENT_CHANNEL, USABILITY_CHANNEL, STAT_CHANNEL, BATCH_CHANNEL,
        ARM_CHANNEL, CAPABILITY_CHANNEL };
    
    /**
     * Only close and start are valid actions.
     */
    private static final String[] ACT_ARRAY = new String[] { ACT_CLOSE,
        ACT_START };


    /**
     * Exact string match only, so " 1" or "01" is rejected.
     */
    public static boolean isValidateSwitch(String switchType) {
        boolean flag = false;
        for (String value : SWITCH_ARRAY) {
            if (value.equals(switchType)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    public static boolean isValidateChannel(String channelType) {
        boolean flag = false;
        for (String value : CHANNEL_ARRAY) {
            if (value.equals(channelType)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    
    public static boolean isValidateAction(String action){
        boolean flag = false;
        for (String value : ACT_ARRAY) {
            if (value.equals(action)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
