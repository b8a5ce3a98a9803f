/*
 * Loads monitoring configuration into in-memory maps and objects by calling stored procedures in
 * the CTP_MX_PCKG_INIT package. Each public method that calls a procedure borrows a connection
 * from MonitorManager, executes one call whose cursor out parameter is read as a ResultSet, and
 * builds its result from the rows. In finally it closes the cursor and statement, commits, and
 * releases the connection. On a missing connection or any exception the method logs and returns
 * what it has built so far, and initAppInfo returns false. The switch, trade-level and resource
 * loaders fold consecutive rows that share a key into nested maps, so they rely on the procedure
 * returning rows grouped by that key; initStatisticsParams merges two loaders' results.
 */
package com.icbc.cte.mc.util;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.IResource;
import com.icbc.cte.mc.IUsabilityChecker;
import com.icbc.cte.mc.resource.Resource;
import com.icbc.ctp.arm.config.ArmConfigInfo;
import com.icbc.ctp.statistics.StatisticsParam;
import com.icbc.ctp.statistics.Valve;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * 加载运行监控时需要预加载的共享数据
 */
public class MonitorConfigLoad {

	/**
	 * Shared by every method; failures are logged here and never rethrown, so callers only see
	 * empty or partial results, or false from initAppInfo.
	 */
	private static Log ctpMxLog = LogFactory.getCtpMxLog();

	/** 应用信息初始化 */
	public boolean initAppInfo(String hostName) {

		// Builds the Properties passed to AppInfo.init from the app_info row plus this host's
		// server address. Returns true only when the whole try block completes; returns false when
		// there is no connection, no app row, or any exception.
		Properties prop = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			String callStr = "{call CTP_MX_PCKG_INIT.proc_get_appinfo(?)}";
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.initAppInfo:获取数据库连接失败.");
				return false;
			}
			stmt = conn.prepareCall(callStr);
			// -10: Oracle 游标类型
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(1);
			String appShortName = "", appVersion = "", type = "";
			// Only the first row is used. A null version or type gets its default, but a null
			// appname_en is not defaulted; Properties, being a Hashtable, rejects null values, so
			// putting it throws and the method returns false.
			if (rs.next()) {
				appShortName = rs.getString("appname_en");
				// 如果appVersion为空,设为默认"v3.2"
				appVersion = (rs.getString("version") != null ? rs.getString("version") : "v3.2");
				// 如果type为空,设为默认"02"
				type = (rs.getString("type") != null ? rs.getString("type") : "02");
			} else {
				// 没有appsName返回,不再加载服务器IP地址和端口信息
				ctpMxLog.info("->mx", "MonitorConfigLoad.initAppInfo:加载应用信息表(app_info)失败:原因:未设置.");
				return false;
			}
			prop = new Properties();
			prop.put("appsName", appShortName);
			prop.put("version", appVersion);
			prop.put("hostName", hostName);
			prop.put("type", type);
			// 获取服务器地址ip
			prop.put("servip", "");
			prop.put("servports", "");
			// Runs on the same open connection, so it must happen inside the try, before finally
			// releases it. The returned map has at most one entry, IP to comma-joined ports.
			Map<String, String> address = this.getServerInfo(conn, hostName);
			if (address != null && address.size() > 0) {
				for (Iterator iterator = address.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> ent = (Map.Entry<String, String>) iterator.next();
					prop.put("servip", ent.getKey());
					prop.put("servports", ent.getValue());
					break;// 只取第一对记录
				}
			}
			// Reached only after both lookups; if init throws, the catch rolls back and the method
			// returns false.
			AppInfo.init(prop);
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.initAppInfo:", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->MonitorConfigLoad.initAppInfo rollback出错", e1.toString());
				}
			}
			return false;
		} finally {
			// The finally block runs on every exit, including the early returns. It closes the
			// cursor and statement, commits once more (also after a rollback in the catch), and
			// hands the connection, null if none was obtained, to releaseMxConnection. The other
			// loaders end the same way.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initAppInfo:", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initAppInfo:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initAppInfo:", e);
				}
			}

			MonitorManager.releaseMxConnection(conn);
		}
		return true;
	}

	/** 服务器地址信息初始化 */
	private Map<String, String> getServerInfo(Connection conn, String hostName) {
		// Reads every row for hostName, keeping the IP of the last row read and appending each
		// positive port followed by a comma. For example, rows (A,8080), (A,0), (A,8081) log the 0
		// and give {A: "8080,8081"}; rows with different IPs still put all ports under the last
		// IP. The caller owns conn, so this method closes only its cursor and statement and
		// neither commits nor releases.
		String callStr = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		Map<String, String> address = new HashMap<String, String>();
		try {
			callStr = "{call CTP_MX_PCKG_INIT.proc_get_servinfo(?,?)}";
			stmt = conn.prepareCall(callStr);
			stmt.setString(1, hostName);
			stmt.registerOutParameter(2, -10);
			stmt.execute();
			rs = (ResultSet) stmt.getObject(2);
			String hostIp = "";
			StringBuffer ports = new StringBuffer();
			int hostPort = 0;
			while (rs.next()) {
				// A null ip becomes empty, so if the last row's ip is null no entry is made even
				// when earlier rows had one.
				hostIp = rs.getString("ip") != null ? rs.getString("ip") : "";
				hostPort = rs.getInt("port");
				// Zero, negative, or NULL ports (getInt returns 0 for NULL) are logged and
				// skipped, but hostIp has already been updated from the skipped row.
				if (hostPort <= 0) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getServerInfo:IP[" + hostIp + "," + hostName
													+ "]对应记录端口[" + hostPort + "]设置错误");
					continue;
				}
				ports.append(hostPort + ",");
			}
			// When the IP is known but every port was skipped, an empty ports string is still
			// stored.
			if (hostIp.length() > 0) {
				String temp = ports.toString();
				if (temp.endsWith(",")) {
					temp = temp.substring(0, temp.length() - 1);
				}
				address.put(hostIp, temp);
			} else {// 没有ip返回
				String message = "MonitorConfigLoad.getServerInfo:加载服务器IP地址和端口失败(server_ip, server_port):原因:未设置"
									+ hostName + "对应记录";
				ctpMxLog.info("->mx", message);
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.getServerInfo:", e);
			// The map is still empty here, because the entry is only added after the loop
			// finishes.
			return address;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getServerInfo:", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getServerInfo:", e);
				}
			}
		}
		return address;
	}

	/**
	 * 加载所有监控开关
	 * 
	 * @param hostName
	 * @return map:key:switchType,value:map(key:channelType, value:action)
	 */
	public Map<String, Map<String, String>> getMonitorSwitch(String hostName) {
		// Groups rows into switchtype to (channeltype to action). Consecutive rows with the same
		// switch type are folded into one group, so a switch type that reappears after another
		// group replaces its earlier group. Example: (S1,C1,a), (S1,C2,b), (S2,C1,c) give
		// {S1:{C1:a, C2:b}, S2:{C1:c}}.
		String callStr = "{call CTP_MX_PCKG_INIT.proc_get_monitor_switch(?,?)}";
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<String, Map<String, String>> monitorSwitches = new HashMap<String, Map<String, String>>();
		try {
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.getMonitorSwitch:获取数据库连接失败.");
				return monitorSwitches;
			}
			stmt = conn.prepareCall(callStr);
			stmt.setString(1, hostName);
			stmt.registerOutParameter(2, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(2);
			// The first row seeds the current group before the loop; an empty cursor leaves the
			// map empty and the warning below is logged.
			if (rs.next()) {
				String switchtype = "";
				String channeltype = "";
				String action = "";
				Map<String, String> channels = new HashMap<String, String>();
				switchtype = rs.getString("switchtype") != null ? rs.getString("switchtype") : "";
				channeltype = rs.getString("channeltype") != null ? rs.getString("channeltype") : "";
				action = rs.getString("action") != null ? rs.getString("action") : "";
				channels.put(channeltype, action); // 放置开关值
				while (rs.next()) {
					// The group test reads column 1 by position while other reads use names, so it
					// holds only if switchtype is the cursor's first column. A NULL there never
					// equals the current type and starts a new group stored under the empty key,
					// replacing any earlier one.
					if (switchtype.equals(rs.getString(1))) {
						channeltype = rs.getString("channeltype") != null ? rs.getString("channeltype") : "";
						action = rs.getString("action") != null ? rs.getString("action") : "";
						// A repeated channeltype within one group keeps the last action.
						channels.put(channeltype, action);
					} else {
						// The finished group is stored before the current row starts the next one.
						monitorSwitches.put(switchtype, channels);
						switchtype = rs.getString("switchtype") != null ? rs.getString("switchtype") : "";
						channeltype = rs.getString("channeltype") != null ? rs.getString("channeltype") : "";
						action = rs.getString("action") != null ? rs.getString("action") : "";
						channels = new HashMap<String, String>();
						channels.put(channeltype, action); // 放置开关值
					}
				}
				// 放置MonitorSwitch
				monitorSwitches.put(switchtype, channels);
			}
			// Also reached when the cursor has no rows; the empty map is still returned.
			if (monitorSwitches.size() == 0) {
				String message = "MonitorConfigLoad.getMonitorSwitch:加载监控开关(monitor_flag)失败,原因是未在该表设置数据.";
				ctpMxLog.info("->mx", message);
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.getMonitorSwitch:", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->MonitorConfigLoad.getMonitorSwitch rollback出错", e1.toString());
				}
			}
			return monitorSwitches;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getMonitorSwitch:", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getMonitorSwitch:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getMonitorSwitch:", e);
				}
			}

			MonitorManager.releaseMxConnection(conn);
		}
		return monitorSwitches;
	}

	/**
	 * 加载可用性信息
	 * 
	 * @return map(key:name, value:checker)
	 */
	public Map<String, IUsabilityChecker> getUsabilityInfo() {
		// Each row names a checker class that is loaded by name and created with its no-argument
		// constructor. Only IUsabilityChecker instances are configured from the row and kept,
		// keyed by name, and a later duplicate name replaces the earlier checker.
		String callStr = "{call CTP_MX_PCKG_INIT.proc_get_useablity_info(?)}";
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<String, IUsabilityChecker> checkerMap = new HashMap<String, IUsabilityChecker>();
		try {
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.getUsabilityInfo:获取数据库连接失败.");
				return checkerMap;
			}
			stmt = conn.prepareCall(callStr);
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();

			rs = (ResultSet) stmt.getObject(1);
			String name = "", modulecode = "", submodulecode = "", checker = "", status = "", msg = "";
			while (rs.next()) {
				name = rs.getString("name") != null ? rs.getString("name") : "";
				modulecode = rs.getString("modulecode") != null ? rs.getString("modulecode") : "";
				submodulecode = rs.getString("submodulecode") != null ? rs.getString("submodulecode") : "";
				checker = rs.getString("checker") != null ? rs.getString("checker") : "";
				status = rs.getString("status") != null ? rs.getString("status") : "";
				msg = rs.getString("msg") != null ? rs.getString("msg") : "";
				Class<?> c = null;
				try {
					// Loading or construction failures are caught per row, so one bad row is
					// logged and skipped while the remaining rows are still processed.
					c = Class.forName(checker);
					Object o = c.newInstance();
					if (o instanceof IUsabilityChecker) {
						IUsabilityChecker oneInstance = (IUsabilityChecker) o;
						oneInstance.setName(name);
						oneInstance.setModuleCode(modulecode);
						oneInstance.setSubModuleCode(submodulecode);
						oneInstance.setStatus(status);
						oneInstance.setMessage(msg);
						checkerMap.put(name, oneInstance);
					} else {
						String message = "MonitorConfigLoad.getUsabilityInfo:failure to create instance:"
											+ checker;
						ctpMxLog.info("->mx", message);
					}
				} catch (Exception e) {
					ctpMxLog.info("->mx", e);
				}
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.getUsabilityInfo:", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->MonitorConfigLoad.getUsabilityInfo rollback出错", e1.toString());
				}
			}
			return checkerMap;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getUsabilityInfo:", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getUsabilityInfo:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getUsabilityInfo:", e);
				}
			}

			MonitorManager.releaseMxConnection(conn);
		}
		return checkerMap;
	}

	/**
	 * 获取事件->交易->(发生次数->事件级别)信息
	 * 
	 * @return Map(key:eventCode,value:(key:tradeCode, value:(key:occurtime, value:level)))
	 */
	public Map<String, Map<String, Map<Integer, String>>> getTradeErrAndLevelInfo() {
		// Builds eventCode to tradeCode to (occurtime to eventlevel) from rows grouped by event
		// and, within an event, by trade code. A key met again after its group closed replaces the
		// earlier group. Example: (E1,T1,1,L1), (E1,T1,3,L2), (E1,T2,1,L3), (E2,T1,2,L4) give
		// {E1:{T1:{1:L1, 3:L2}, T2:{1:L3}}, E2:{T1:{2:L4}}}.
		String callStr = "{call CTP_MX_PCKG_INIT.proc_get_trade_define(?)}";
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		// 事件->交易->(发生次数->事件级别)信息
		Map<String, Map<String, Map<Integer, String>>> eventMap = new HashMap<String, Map<String, Map<Integer, String>>>();
		try {
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.getTradeErrAndLevelInfo:获取数据库连接失败.");
				return eventMap;
			}
			stmt = conn.prepareCall(callStr);
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(1);
			// Counts rows read; it is used only by the check made when the event code changes.
			int rows = 0;
			if (rs.next()) {
				// map(key:tranCode,value:(key:occurtime, value:level))
				Map<String, Map<Integer, String>> tradeMap = new HashMap<String, Map<Integer, String>>();
				// map(key:occurtime, value:level)
				Map<Integer, String> levelAndOccurTimeMap = new HashMap<Integer, String>();
				// event->trancode->[occurtime,level]
				String eventCode = rs.getString("eventCode") != null ? rs
									.getString("eventCode") : "";
				String eventLevel = rs.getString("eventlevel") != null ? rs
									.getString("eventlevel") : "";
				String oldLevel = "";
				String tranCode = rs.getString("trancode") != null ? rs
									.getString("trancode") : "";
				// getInt reads a NULL occurtime as 0.
				int occurTime = rs.getInt("occurtime");
				int oldOccurTime = 0;
				levelAndOccurTimeMap.put(occurTime, eventLevel);
				rows++;
				while (rs.next()) {
					rows++;
					eventLevel = rs.getString("eventlevel") != null ? rs
										.getString("eventlevel") : "";
					// Level and occurtime are read first because every branch below stores them
					// into the map that is current for this row.
					occurTime = rs.getInt("occurtime");
					if (eventCode.equals(rs.getString("eventCode"))) {
						// A new trade code within the same event stores the previous trade's map
						// in tradeMap and starts a fresh one for this row.
						if (!tranCode.equals(rs.getString("trancode"))) {
							tradeMap.put(tranCode, levelAndOccurTimeMap);
							levelAndOccurTimeMap = new HashMap<Integer, String>();
						}
						levelAndOccurTimeMap.put(occurTime, eventLevel);
					} else {
						// Before the event is closed, the previous row's pair is written again
						// into the map being closed. On the second row oldOccurTime and oldLevel
						// still hold their initial values, which this check keeps out.
						if (rows != 2) {
							levelAndOccurTimeMap.put(oldOccurTime, oldLevel);
						}
						tradeMap.put(tranCode, levelAndOccurTimeMap);
						eventMap.put(eventCode, tradeMap);
						levelAndOccurTimeMap = new HashMap<Integer, String>();
						levelAndOccurTimeMap.put(occurTime, eventLevel);
						tradeMap = new HashMap<String, Map<Integer, String>>();
					}
					// The current codes and pair are carried forward for comparison with the next
					// row.
					eventCode = rs.getString("eventCode") != null ? rs
										.getString("eventCode") : "";
					tranCode = rs.getString("trancode") != null ? rs
										.getString("trancode") : "";
					oldLevel = eventLevel;
					oldOccurTime = occurTime;
				}
				// 分别存放levelAndOccurTimeMap、tradeMap
				tradeMap.put(tranCode, levelAndOccurTimeMap);
				// The last trade and event are never closed inside the loop, so they are stored
				// here.
				eventMap.put(eventCode, tradeMap);
			}
			// The tree dump walks every entry, so it is built only when debug logging is on.
			if (ctpMxLog.isDebugEnabled()) {
				ctpMxLog.debug("->mx", this.debugTradeErrAndLevel(eventMap));
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.getTradeErrAndLevelInfo:", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info(
											"->MonitorConfigLoad.getTradeErrAndLevelInfo rollback出错",
											e1.toString());
				}
			}
			return eventMap;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getTradeErrAndLevelInfo:", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getTradeErrAndLevelInfo:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getTradeErrAndLevelInfo:", e);
				}
			}

			MonitorManager.releaseMxConnection(conn);
		}
		return eventMap;
	}

	/** 获取资源定义别信息 */
	public Map<String, IResource> getResouceDefine() {
		// Builds one Resource per resourcecode from rows grouped by that code. Each row adds an
		// occurtime to eventlevel pair to a TreeMap ordered by occurtime. Example: (R1, rate 5, 1,
		// L1), (R1, 5, 3, L2), then R2 rows give R1 with {1:L1, 3:L2}, followed by R2.
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<String, IResource> resourceMap = new HashMap<String, IResource>();
		try {
			String callStr = "{call CTP_MX_PCKG_INIT.proc_get_resource_define(?)}";
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.getResouceDefine:获取数据库连接失败.");
				return resourceMap;
			}
			stmt = conn.prepareCall(callStr);
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(1);
			String resCode = "";
			String resType = "";
			String monitorClass = "";
			String eventLevel = "";
			int rateValue = 0;
			int occurtime = 0;
			TreeMap<Integer, String> levelAndOccurTimes = null;
			IResource res = null;
			if (rs.next()) {
				resCode = rs.getString("resourcecode");
				rateValue = rs.getInt("resourcerate");
				resType = rs.getString("type");
				monitorClass = rs.getString("monitor");
				occurtime = rs.getInt("occurtime");
				eventLevel = rs.getString("eventlevel");
				levelAndOccurTimes = new TreeMap<Integer, String>();
				levelAndOccurTimes.put(occurtime, eventLevel);
				res = makeResource(resCode, resType, monitorClass, rateValue,
									levelAndOccurTimes);
				res.setMaxOccTime(occurtime);
				resourceMap.put(resCode, res);// 每个资源只会添加一次
				while (rs.next()) {
					// A null resourcecode in the current group makes this equals throw, and the
					// catch returns the resources built so far.
					if (resCode.equals(rs.getString("resourcecode"))) {
						eventLevel = rs.getString("eventlevel");
						occurtime = rs.getInt("occurtime");
						// Later rows of a group only add level pairs; rate, type and monitor class
						// come from the group's first row.
						levelAndOccurTimes.put(occurtime, eventLevel);
						res.setMaxOccTime(occurtime);
					} else {
						// A new code starts a new resource. Because the map is keyed by code, a
						// code that reappears after another group replaces its earlier resource.
						resCode = rs.getString("resourcecode");
						rateValue = rs.getInt("resourcerate");
						resType = rs.getString("type");
						monitorClass = rs.getString("monitor");
						occurtime = rs.getInt("occurtime");
						eventLevel = rs.getString("eventlevel");
						levelAndOccurTimes = new TreeMap<Integer, String>();
						levelAndOccurTimes.put(occurtime, eventLevel);
						res = makeResource(resCode, resType, monitorClass,
											rateValue, levelAndOccurTimes);
						res.setMaxOccTime(occurtime);
						resourceMap.put(resCode, res);// 每个资源只会添加一次
					}
				}
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.getResouceDefine:", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->MonitorConfigLoad.getResouceDefine rollback出错", e1
										.toString());
				}
			}
			return resourceMap;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getResouceDefine:", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getResouceDefine:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getResouceDefine:", e);
				}
			}

			MonitorManager.releaseMxConnection(conn);
		}
		return resourceMap;
	}

	/** 构建Resource对象 */
	private IResource makeResource(String resCode, String resType,
										String monitorClass, int rateValue, TreeMap<Integer, String> levelAndOccurTimes) {
		// Copies the row fields into a new Resource. If setLimitType throws NumberFormatException
		// for the type string, the exception is ignored and the resource is still returned with
		// its other fields set.
		Resource res = new Resource();
		res.setLimit(rateValue);
		res.setResourceCode(resCode);
		try {
			res.setLimitType(resType);
		} catch (NumberFormatException e) {
		}
		res.setMonitorClass(monitorClass);
		res.setLevelAndOccurTimesMap(levelAndOccurTimes);
		return res;
	}

	/**
	 * 获取事件定义信息
	 * 
	 * @return map(key:eventCode,value:eventName)
	 */
	public Map<String, String> getEventInfo() {
		// Maps eventCode to eventName for every row; a repeated code keeps the last name read.
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<String, String> eventMap = new HashMap<String, String>();
		try {
			String callStr = "{call CTP_MX_PCKG_INIT.proc_get_trade_info(?)}";
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.getEventInfo:获取数据库连接失败.");
				return eventMap;
			}
			stmt = conn.prepareCall(callStr);
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(1);// 执行存储过程后，直接通过getObject(1)获取参数
			String eventCode = null;
			String eventName = null;
			while (rs.next()) {
				eventCode = rs.getString("eventCode");
				eventName = rs.getString("eventName");
				eventMap.put(eventCode, eventName);
			}
			if (ctpMxLog.isDebugEnabled()) {
				ctpMxLog.debug("->mx", eventMap);
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.getEventInfo:", e);
			return eventMap;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getEventInfo:", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getEventInfo:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getEventInfo:", e);
				}
			}
			MonitorManager.releaseMxConnection(conn);
		}
		return eventMap;
	}

	/**
	 * 获取资源定义信息
	 * 
	 * @return map(key:resourceCode,value:resourceName)
	 */
	public Map<String, String> getResourceInfo() {
		// Works like getEventInfo but maps resourceCode to resourceName; a repeated code keeps the
		// last name read.
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<String, String> resourceInfoMap = new HashMap<String, String>();
		try {
			String callStr = "{call CTP_MX_PCKG_INIT.proc_get_resource_info(?)}";
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.getResourceInfo:获取数据库连接失败.");
				return resourceInfoMap;
			}
			stmt = conn.prepareCall(callStr);
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(1);// 执行存储过程后，直接通过getObject(1)获取参数
			String resourceCode = null;
			String resourceName = null;
			while (rs.next()) {
				resourceCode = rs.getString("resourceCode");
				resourceName = rs.getString("resourceName");
				resourceInfoMap.put(resourceCode, resourceName);
			}
			if (ctpMxLog.isDebugEnabled()) {
				ctpMxLog.debug("->mx", resourceInfoMap);
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.getResourceInfo:", e);
			return resourceInfoMap;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getResourceInfo:", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getResourceInfo:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.getResourceInfo:", e);
				}
			}

			MonitorManager.releaseMxConnection(conn);
		}
		return resourceInfoMap;
	}

	/**
	 * Renders the event map as an indented tree for the debug log, copying each level into a
	 * TreeMap so events, trades and occurtimes print in sorted order. The total counts leaf pairs
	 * and is written before the tree, so the tree is first built in a separate buffer. Example:
	 * {E1:{T1:{1:L1, 3:L2}}} gives the header, 总记录数=2, then E1, "  |--T1", "    |--[1,L1]" and "
	 * |--[3,L2]".
	 */
	private String debugTradeErrAndLevel(
										Map<String, Map<String, Map<Integer, String>>> eventMap) {
		StringBuffer sbuff = new StringBuffer();
		StringBuffer cont = new StringBuffer();
		int cnt = 0;
		sbuff.append("事件、发生次数、级别对应关系:\n");
		sbuff.append("总记录数=");
		// A null or empty map prints the header with a total of 0 and no tree.
		if (eventMap == null || eventMap.isEmpty()) {
			sbuff.append("0");
			return sbuff.toString();
		}
		Map<String, Map<String, Map<Integer, String>>> localMap = 
											new TreeMap<String, Map<String, Map<Integer, String>>>(
																eventMap);
		for (Map.Entry<String, Map<String, Map<Integer, String>>> evt : localMap
											.entrySet()) {
			cont.append(evt.getKey() + "\n");
			Map<String, Map<Integer, String>> tradeMap = new TreeMap<String, Map<Integer, String>>(
																evt.getValue());
			for (Map.Entry<String, Map<Integer, String>> trade : tradeMap.entrySet()) {
				cont.append("  |--" + trade.getKey() + "\n");
				Map<Integer, String> levelAndOccurTimeMap = new TreeMap<Integer, String>(
																	trade.getValue());
				for (Map.Entry<Integer, String> level : levelAndOccurTimeMap.entrySet()) {
					cont.append("    |--[").append(level.getKey()).append(",").append(
										level.getValue()).append("]").append("\n");
					cnt++;
				}
			}
		}
		sbuff.append(cnt + "\n");
		sbuff.append(cont.toString());
		return sbuff.toString();
	}

	/**
	 * 加载ARM配置
	 * 
	 * @param hostName
	 * @return ArmConfigInfo
	 */
	public ArmConfigInfo initArmConfig(String hostName) {
		// Passes each row for hostName to ArmConfigInfo.setConfig in cursor order. The config
		// object is created before any connection is taken, so every return, including the failure
		// paths, hands back that object.
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		ArmConfigInfo config = new ArmConfigInfo();
		try {
			String callStr = "{call CTP_MX_PCKG_INIT.proc_get_arm_config(?,?)}";
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.error("->mx", "MonitorConfigLoad.initArmConfig:get connection failed.");
				return config;
			}
			stmt = conn.prepareCall(callStr);
			stmt.setString(1, hostName);
			stmt.registerOutParameter(2, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(2);
			String name = null;
			String paramType = null;
			int value = 0;
			String action = "1";
			while (rs.next()) {
				name = rs.getString("OPNAME");
				paramType = rs.getString("paramType");
				// getInt yields 0 when paramvalue is NULL.
				value = rs.getInt("paramvalue");
				action = rs.getString("action");
				config.setConfig(name, paramType, value, action);
			}
		} catch (Exception e) {
			ctpMxLog.error("->mx", "MonitorConfigLoad.initArmConfig:", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.error("->MonitorConfigLoad.initArmConfig rollback error",
										e1.toString());
				}
			}
			return config;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.error("->mx", "MonitorConfigLoad.initArmConfig:", e);
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.error("->mx", "MonitorConfigLoad.initArmConfig:", e);
				}
			}

			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.error("->mx", "MonitorConfigLoad.initArmConfig:", e);
				}
			}

			MonitorManager.releaseMxConnection(conn);
		}
		return config;
	}

	/**
	 * Merges two loads into one name-keyed map, starting from the valve map. A name in both loads
	 * gets the period from the period load, and a name found only in the period load is added with
	 * its empty valve map. Example: period {A:p1, B:p2} and valve {A, C} give A with p1 and its
	 * valves, B with p2 and no valves, and C as loaded. Each loader borrows and releases its own
	 * connection.
	 */
	public Map<String, StatisticsParam> initStatisticsParams() {
		Map<String, StatisticsParam> periodMap = getStatisticsParams_period();
		Map<String, StatisticsParam> valveMap = getStatisticsParams_valve();
		for (String name : periodMap.keySet()) {
			if (valveMap.containsKey(name)) {
				valveMap.get(name).setPeriod(periodMap.get(name).getPeriod()); // 将statistics_period中的period更新到valveMap中
			} else {
				valveMap.put(name, periodMap.get(name)); // 将statistics_period放到valveMap中
			}
		}
		return valveMap;
	}

	/**
	 * Creates one StatisticsParam per row and gives it an empty valve map for valves to be added
	 * to later; a repeated name replaces the earlier entry.
	 */
	public Map<String, StatisticsParam> getStatisticsParams_period() {
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<String, StatisticsParam> map = new HashMap<String, StatisticsParam>();
		try {
			String callStr = "{call CTP_MX_PCKG_INIT.proc_get_staticsparma_period(?)}";
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:获取数据库连接失败.");
				return map;
			}
			stmt = conn.prepareCall(callStr);
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(1);
			String name = null;
			String period = null;
			while (rs.next()) {
				name = rs.getString("name");
				period = rs.getString("period");
				StatisticsParam sp = new StatisticsParam();
				sp.setName(name);
				sp.setPeriod(period);
				Map<String, List<Valve>> valves = new HashMap<String, List<Valve>>();
				sp.setValve(valves);
				map.put(name, sp);
			}
			if (ctpMxLog.isDebugEnabled()) {
				ctpMxLog.debug("->mx", map);
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
			return map;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
				}
			}
			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
				}
			}
			MonitorManager.releaseMxConnection(conn);
		}
		return map;
	}

	/**
	 * Groups rows by name and then by tranCode into lists of Valve kept in cursor order. Keys are
	 * looked up in the map, so unlike the folding loaders the rows need not be grouped. Example:
	 * (N,T1,v1), (M,T2,v2), (N,T1,v3) give N:{T1:[v1, v3]} and M:{T2:[v2]}.
	 */
	public Map<String, StatisticsParam> getStatisticsParams_valve() {
		CallableStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<String, StatisticsParam> map = new HashMap<String, StatisticsParam>();
		try {
			String callStr = "{call CTP_MX_PCKG_INIT.proc_get_staticsparma_valve(?)}";
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:获取数据库连接失败.");
				return map;
			}
			stmt = conn.prepareCall(callStr);
			stmt.registerOutParameter(1, -10);
			stmt.execute();
			conn.commit();
			rs = (ResultSet) stmt.getObject(1);
			String name = null;
			String tranCode = null;
			String valve = null;
			String beginTime = null;
			String endTime = null;
			while (rs.next()) {
				name = rs.getString("name");
				tranCode = rs.getString("tranCode");
				valve = rs.getString("valve");
				beginTime = rs.getString("beginTime");
				endTime = rs.getString("endTime");
				// A fresh StatisticsParam is made for every row but is replaced by the stored one
				// when the name is already present, so that one is extended.
				StatisticsParam sp = new StatisticsParam();
				if (map.containsKey(name)) { // map中已存在相同name的对象
					sp = map.get(name);
				}
				sp.setName(name);

				if (sp.getValve() == null) {
					Map<String, List<Valve>> valves = new HashMap<String, List<Valve>>();
					sp.setValve(valves);
				}
				List<Valve> valves = new ArrayList<Valve>();
				// Valves for a known tranCode are appended to its stored list. The put below
				// re-registers that same list, or registers the new list for a first tranCode.
				if (sp.getValve().containsKey(tranCode)) {// map中已存在相同tranCode的对象
					valves = sp.getValve().get(tranCode);
				}
				Valve v = new Valve();
				v.setValue(valve);
				v.setBeginTime(beginTime);
				v.setEndTime(endTime);
				valves.add(v);
				sp.getValve().put(tranCode, valves);
				map.put(name, sp);
			}
			if (ctpMxLog.isDebugEnabled()) {
				ctpMxLog.debug("->mx", map);
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
			return map;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
				}
			}
			if (conn != null) {
				try {
					conn.commit();
				} catch (Exception e) {
					ctpMxLog.info("->mx", "MonitorConfigLoad.initStatisticsParams:", e);
				}
			}
			MonitorManager.releaseMxConnection(conn);
		}
		return map;
	}
}
