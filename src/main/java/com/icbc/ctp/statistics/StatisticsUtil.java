/*
 * Shared helpers for the statistics classes. They map message ids to statistic names, read a
 * statistic's configuration from the monitor manager, and pick the threshold value that applies to
 * an operation type at the current time of day. getValve tries the type's own threshold windows
 * first and then the "*" default windows. decimalFormat renders rates to four decimal places.
 */
package com.icbc.ctp.statistics;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.MonitorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计模块工具类
 *
 */
public class StatisticsUtil {
	private static Log ctpLog = LogFactory.getCtpLog();

	/**
	 * Several ids map to one statistic; e.g. "0003" and "0024" both give "overtimeRate".
	 * getNameById returns null for an unmapped id.
	 */
	private static Map<String, String> id_name = new HashMap<String, String>();

	static {
		id_name.put("0003", "overtimeRate"); //交易超时率输出
		id_name.put("0023", "overtimeRateTime"); //用于超时的对比, 没有直接的输出
		id_name.put("0024", "overtimeRate"); //超时判断
		id_name.put("0008", "onlineUserNum"); //一定周期内不同的用户总数
		id_name.put("0028", "onlineUserNum"); //如果同一用户账户分别在不同的ip上登录, 则给出系统安全警告
		id_name.put("0010", "parallelNum"); //每个操作的并发数
		id_name.put("0030", "parallelNum"); //并发报警
	}

	public static String getNameById(String id) {
		return id_name.get(id);
	}
	
	/**
	 * 获取配置文件中的参数
	 * @param statisticsName
	 * @return
	 */
	public static StatisticsParam getParam(String statisticsName) {
		return MonitorManager.getInstance().getStatisticsParam(statisticsName);
	}

	/**
	 * 获取阀值
	 * @param statisticsName
	 * @param tranCode
	 * @return
	 */
	public static String getValve(String statisticsName, String tranCode) {
		// The per-type lookup is tried first; when it returns null, the "*" entry is used. That
		// can still return null, which callers treat as "do not evaluate".
		return (getValveByTranCode(statisticsName, tranCode) != null) ?
					getValveByTranCode(statisticsName, tranCode) : getDefaultValve(statisticsName);
	}
	
	/**
	 * 根据交易码和当前时间, 获取阀值
	 * @param statisticsName
	 * @param tranCode
	 * @return
	 */
	public static String getValveByTranCode(String statisticsName, String tranCode) {
		StatisticsParam sp = getParam(statisticsName);
		if (sp == null) {
			return null;
		}
		List<Valve> valves = (List<Valve>) sp.getValve().get(tranCode);
		if (valves == null || valves.size() == 0) {
			return null;
		}
		// The clock time becomes a number so windows compare numerically; e.g. 14:05:09 gives
		// 140509, and 09:00:00 gives 90000, which matches parseInt of a window bound like
		// "090000".
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		String timeStr = sdf.format(new Date());
		int time = Integer.parseInt(timeStr);
		for (Valve valve : valves) {
			int begin = Integer.parseInt(valve.getBeginTime());
			int end = Integer.parseInt(valve.getEndTime());
			// Both bounds are inclusive, and the first matching window in list order wins.
			if (time >= begin && time <= end) {
				return valve.getValue();
			}
			else if (begin > end) {
				ctpLog.error("StatisticsUtil.getValveByTranCode::", "getValveByTranCode error, cross day is not supported, begin time is [" + begin + "], end time is [" + end + "]");
			}
		}
		return null;
	}
	
	/**
	 * 从默认valves中获取阀值
	 * @param statisticsName
	 * @return
	 */
	public static String getDefaultValve(String statisticsName) {
		// "*" is the key for the default windows that apply to every operation type.
		return getValveByTranCode(statisticsName, "*");
	}
	
	/**
	 * 格式化
	 * @param d
	 * @return
	 */
	public static String decimalFormat(double d) {
		// Rounds to four places; e.g. 1/3 gives "0.3333" and 2/3 gives "0.6667".
		String result = String.format("%.4f", d);
		return result;
	}
}
