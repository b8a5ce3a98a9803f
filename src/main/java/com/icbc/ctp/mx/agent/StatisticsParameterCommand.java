/*
 * Applies statistics-parameter changes (period values and per-transaction-code thresholds) for one
 * application, then reports each change's outcome as an XML reply. Callers queue changes with
 * addValve and then call execute. execute runs update, which changes the in-memory parameters held
 * by MonitorManager and the running IStatistics objects. update then calls updateDb, which mirrors
 * the changes into the MX tables and records a status and message per id. getXmlResult then builds
 * the reply from these.
 */
package com.icbc.ctp.mx.agent;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.statistics.IStatistics;
import com.icbc.ctp.statistics.StatisticsManager;
import com.icbc.ctp.statistics.StatisticsParam;
import com.icbc.ctp.statistics.StatisticsUtil;
import com.icbc.ctp.statistics.Valve;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 做统计参数的下发。
 */
public class StatisticsParameterCommand implements ICommand {
	private static Log ctpMxLog = LogFactory.getCtpMxLog();//MC日志
	// 数据成员
	private String appsName;

	// 增加的统计参数
	private List<StatisticsParam> addSp = new ArrayList<StatisticsParam>();
	// 删除的统计参数
	private List<StatisticsParam> delSp = new ArrayList<StatisticsParam>();
	/**
	 * Each list runs parallel to addSp or delSp: position i of every list belongs to the same
	 * queued change.
	 */
	private List<String> addParamId = new ArrayList<String>();
	private List<String> delParamId = new ArrayList<String>();
	private List<String> addParamType = new ArrayList<String>();
	private List<String> delParamType = new ArrayList<String>();
	private List<String> addID = new ArrayList<String>();
	private List<String> delID = new ArrayList<String>();
	/**
	 * Status and message maps are keyed by id. "0" means success and "1" means failure, so a
	 * repeated id shares one entry and the later result overwrites it.
	 */
	private Map<String, String> addStatus = new HashMap<String, String>();
	private Map<String, String> delStatus = new HashMap<String, String>();
	private Map<String, String> addMsg = new HashMap<String, String>();
	private Map<String, String> delMsg = new HashMap<String, String>();

	private String interfaceversion = "1.1";// 接口版本号

	public StatisticsParameterCommand() {

	}

	/**
	 * @return the appsName
	 */
	public String getAppsName() {
		return appsName;
	}

	/**
	 * @param appsName
	 *            the appsName to set
	 */
	public void setAppsName(String appsName) {
		this.appsName = appsName;
	}

	/**
	 * 增加阈值
	 */
	public void addValve(String id, String paramtype, String paramid, String tranCode,
			String value1, String beginTime1, String endTime1, String value2,
			String beginTime2, String endTime2, String value3,
			String beginTime3, String endTime3, String value4,
			String beginTime4, String endTime4, String value5,
			String beginTime5, String endTime5, String workFlag) {
		// A null name from this lookup still queues the change. Both update passes skip it, and
		// updateDb reports it as "no such param".
		String paramName = StatisticsUtil.getNameById(paramid);
		StatisticsParam sp = new StatisticsParam();
		sp.setName(paramName);
		if (paramtype.equals("001")) {// 阀值
			Map<String, List<Valve>> valves = new HashMap<String, List<Valve>>();
			List<Valve> valveList = new ArrayList<Valve>();
			// Each non-empty value slot becomes one Valve. For example, value1="10" and
			// value3="20" with the rest empty give a list of two Valves, in slot order, stored
			// under a single transaction code.
			if(value1!=null && !value1.equals("")){
				Valve valve = new Valve();
				valve.setValue(value1);
				valve.setBeginTime(beginTime1);
				valve.setEndTime(endTime1);
				valveList.add(valve);
			}
			if(value2!=null && !value2.equals("")){
			Valve valve = new Valve();
			valve.setValue(value2);
			valve.setBeginTime(beginTime2);
			valve.setEndTime(endTime2);
			valveList.add(valve);
			}
			if(value3!=null && !value3.equals("")){
			Valve valve = new Valve();
			valve.setValue(value3);
			valve.setBeginTime(beginTime3);
			valve.setEndTime(endTime3);
			valveList.add(valve);
			}
			if(value4!=null && !value4.equals("")){
			Valve valve = new Valve();
			valve.setValue(value4);
			valve.setBeginTime(beginTime4);
			valve.setEndTime(endTime4);
			valveList.add(valve);
			}
			if(value5!=null && !value5.equals("")){
			Valve valve = new Valve();
			valve.setValue(value5);
			valve.setBeginTime(beginTime5);
			valve.setEndTime(endTime5);
			valveList.add(valve);
			}
			// An empty transaction code is stored under the key "*".
			if (tranCode.equals(""))
				tranCode = "*";
			valves.put(tranCode, valveList);
			sp.setValve(valves);
		} else if (paramtype.equals("002")) {// 周期
			// A period change carries only value1. Any other paramtype leaves both period and
			// valve null, so update and updateDb do nothing for it beyond marking it successful.
			sp.setPeriod(value1);
		}

		// Any workFlag other than "1" or "0" drops the change entirely, so it produces no row in
		// the reply.
		if (workFlag.equals("1")) {
			addSp.add(sp);
			addParamId.add(paramid);
			addParamType.add(paramtype);
			addID.add(id);
			addStatus.put(id, "1");// 默认是失败状态
			addMsg.put(id, "");
		} else if (workFlag.equals("0")) {
			delSp.add(sp);
			delParamId.add(paramid);
			delParamType.add(paramtype);
			delID.add(id);
			delStatus.put(id, "1");// 默认是失败状态
			delMsg.put(id, "");
		}
	}

	/**
	 * 执行统计参数下发
	 */
	public String execute() {
		// update must run first, because getXmlResult reads the statuses and messages that
		// updateDb fills in.
		update();
		return getXmlResult();
	}

	/**
	 * 做实际的更新操作
	 */
	private void update() {
		// 确认是否需要更新
		if (!appsName.equals(AppInfo.getSysInfo("appsName"))) {
			// appsName must be set before execute. When it differs from this application's name,
			// nothing changes in memory or the database, and every row reports the preset status
			// "1" with an empty message.
			return;
		}

		// Deletions run before additions, so an id that is both removed and added ends with the
		// added value.
		for (StatisticsParam sp : delSp) {
			if (sp.getName() == null)
				continue;
			if (sp.getPeriod() != null) {
				String statisticName = sp.getName();
				StatisticsParam oldsp = MonitorManager.getInstance()
						.getStatisticsParam(statisticName);
				if (oldsp == null) {
					continue;
				}

				IStatistics statics = StatisticsManager.getInstance()
						.getStatisticse(statisticName);
				if (statics == null)
					continue;
				// The period is reset to "0" before the statistics object is stopped. If either
				// the registered parameter or the statistics object is missing, the in-memory step
				// is skipped, but updateDb still writes the database.
				oldsp.setPeriod("0");
				statics.stop();
			}
			if (sp.getValve() != null) {
				String statisticName = sp.getName();
				StatisticsParam oldsp = MonitorManager.getInstance()
						.getStatisticsParam(statisticName);
				if (oldsp == null) {
					continue;
				}
				// Only the transaction codes named in the change are removed, and the other
				// thresholds of the parameter stay in place.
				for (String tranCode : sp.getValve().keySet()) {
					if (oldsp.getValve().containsKey(tranCode))
						oldsp.getValve().remove(tranCode);
				}
			}
		}
		for (StatisticsParam sp : addSp) {
			if (sp.getName() == null)
				continue;
			if (sp.getPeriod() != null) {
				String statisticName = sp.getName();
				StatisticsParam oldsp = MonitorManager.getInstance()
						.getStatisticsParam(statisticName);
				if (oldsp == null) {
					continue;
				}

				IStatistics statics = StatisticsManager.getInstance()
						.getStatisticse(statisticName);
				if (statics == null)
					continue;
				oldsp.setPeriod(sp.getPeriod());
				// restart runs after the new period is stored on the shared parameter object.
				statics.restart();
			}
			if (sp.getValve() != null) {
				String statisticName = sp.getName();
				StatisticsParam oldsp = MonitorManager.getInstance()
						.getStatisticsParam(statisticName);
				if (oldsp == null) {
					// A parameter with no registered entry gets a new empty one in
					// MonitorManager's map. updateDb later looks this entry up, so it only writes
					// threshold rows once the entry exists.
					oldsp = new StatisticsParam();
					Map<String, List<Valve>> valves = new HashMap<String, List<Valve>>();
					oldsp.setValve(valves);
					MonitorManager.getInstance().getStatisticsParams()
							.put(statisticName, oldsp);
				}
				for (String tranCode : sp.getValve().keySet()) {
					oldsp.getValve().put(tranCode,
							sp.getValve().get(tranCode));
				}
			}
		}

		// 更新数据库
		// 统计参数所有操作先删除原来的再更新
		updateDb();

	}

	/**
	 * 更新MX监控数据表
	 */
	private void updateDb() {
		// 删除操作
		int index = 0;
		// index advances together with the loop so that it points at the matching entry in delID.
		for (StatisticsParam sp : delSp) {
			if (sp.getName() == null) {
				String id = delID.get(index);
				delStatus.put(id, "1");
				delMsg.put(id, "no such param");
				index++;
				continue;
			}
			if (sp.getPeriod() != null) {
				String statisticName = sp.getName();
				// A deleted period is kept as a row with period "0" rather than removed.
				updateDb_period(statisticName, "0");
			}
			if (sp.getValve() != null) {
				String statisticName = sp.getName();
				for (String tranCode : sp.getValve().keySet()) {
					delDb_valve(statisticName,tranCode);
				}
			}
			String id = delID.get(index);
			delStatus.put(id, "0");
			delMsg.put(id, "success");
			index++;
		}
		// 插入操作
		index = 0;
		// index is reset so it walks addID in step with addSp.
		for (StatisticsParam sp : addSp) {
			if (sp.getName() == null) {
				String id = addID.get(index);
				addStatus.put(id, "1");
				addMsg.put(id, "no such param");
				index++;
				continue;
			}
			if (sp.getPeriod() != null) {
				String statisticName = sp.getName();
				updateDb_period(statisticName, sp.getPeriod());
			}
			if (sp.getValve() != null) {
				String statisticName = sp.getName();
				StatisticsParam oldsp = MonitorManager.getInstance()
						.getStatisticsParam(statisticName);
				if (oldsp == null) {
					continue;
				}
				for (String tranCode : sp.getValve().keySet()) {
					// For each transaction code, existing rows are deleted first and then one row
					// is inserted per Valve, so the database ends up holding exactly the new list.
					delDb_valve(statisticName,tranCode);
					List<Valve> valves = sp.getValve().get(tranCode);
					for(Valve valve:valves){
						updateDb_valve(statisticName,tranCode,valve);
					}
				}
			}

			String id = addID.get(index);
			addStatus.put(id, "0");
			addMsg.put(id, "success");
			index++;
		}
	}

	/**
	 * Inserts one threshold row using its own pooled connection and commit.
	 */
	private void updateDb_valve(String name,String trancode,Valve valve) {
		String strSql_insertValve = "insert into CTP_MX_STATISTICS_VALVE (name,trancode,valve,begintime,endtime) values (?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "can't get connect");
				return;
			}
			ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC start");

			pstmt = conn.prepareStatement(strSql_insertValve);
			int index = 1;

			pstmt.setString(index++, name);
			pstmt.setString(index++, trancode);
			pstmt.setString(index++, valve.getValue());
			pstmt.setString(index++, valve.getBeginTime());
			pstmt.setString(index++, valve.getEndTime());
			pstmt.execute();
			// Each statement commits on its own, so a failure later in the batch does not undo the
			// rows already written.
			conn.commit();

			ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC success");
		} catch (Exception e) {
			// Errors are logged and rolled back here. Nothing is thrown or returned to the caller,
			// and updateDb marks the id as successful either way.
			ctpMxLog.error("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC failed", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx", "ParameterCommand.updateDb rollback error", e1);
				}
			}
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			// The connection goes back to MonitorManager's pool rather than being closed.
			if (conn != null)
				MonitorManager.releaseMxConnection(conn);

		}
	}
	/**
	 * Removes every threshold row for the name and transaction code pair, committing on its own
	 * connection.
	 */
	private void delDb_valve(String name,String trancode) {
		String strSql_delValve = "delete from CTP_MX_STATISTICS_VALVE where name=? and trancode=?";
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "can't get connect");
				return;
			}
			ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC start");

			pstmt = conn.prepareStatement(strSql_delValve);

			pstmt.setString(1, name);
			pstmt.setString(2, trancode);

			pstmt.execute();
			conn.commit();

			ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC success");
		} catch (Exception e) {
			ctpMxLog.error("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC failed", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx", "ParameterCommand.updateDb rollback error", e1);
				}
			}
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			if (conn != null)
				MonitorManager.releaseMxConnection(conn);

		}
	}

	/**
	 * This only updates an existing row, so a name with no period row changes nothing and raises
	 * no error.
	 */
	private void updateDb_period(String name, String period) {
		String strSql_updPeriod = "update CTP_MX_STATISTICS_PERIOD set period=? where name=?";
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "can't get connect");
				return;
			}
			ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC start");

				pstmt = conn.prepareStatement(strSql_updPeriod);

				pstmt.setString(1, period);
				pstmt.setString(2, name);
				pstmt.execute();
				conn.commit();

			ctpMxLog.info("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC success");
		} catch (Exception e) {
			ctpMxLog.error("->mx", "F-AMC:update BAMC_SINGLEPARAM_SYNC failed", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx", "ParameterCommand.updateDb rollback error", e1);
				}
			}
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			if (conn != null)
				MonitorManager.releaseMxConnection(conn);

		}
	}

	/**
	 * 组xml
	 */
	private String getXmlResult() {
		// xml结果
		StringBuffer sb = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb.append("<APPROOT type=\"BAMC_PARAM_SYNC\" ver=\"").append(
				interfaceversion);

		sb.append("\" from=\"");
		sb.append(AppInfo.getSysInfo("appsName"));
		sb.append("\" to=\"");
		sb.append("F-AMC");
		sb.append("\" mode=\"syn\">");

		sb.append("<PUBLIC>");
		sb.append("<APPSNAME>").append(appsName).append("</APPSNAME>");
		sb.append("</PUBLIC>");

		sb.append("<PRIVATE>");
		// rows is the total of deletions and additions. Deletion rows are written first, followed
		// by addition rows.
		int count = addSp.size() + delSp.size();
		int index = 0;
		sb.append("<ROWSET rows=\"").append(count).append("\">");

		for (StatisticsParam sp : delSp) {
			String id = delID.get(index);
			sb.append("<ROW>");
			sb.append("<ID>").append(id).append("</ID>");

			sb.append("<TYPE>").append(delParamType.get(index)).append("</TYPE>");
			sb.append("<PARAMID>").append(delParamId.get(index)).append(
					"</PARAMID>");

			sb.append("<STATUS>").append(delStatus.get(id)).append("</STATUS>");
			sb.append("<MSG>").append(delMsg.get(id)).append("</MSG>");

			sb.append("</ROW>");
			index++;
		}
		for (StatisticsParam sp : addSp) {
			// index keeps counting across both loops, so subtracting delSp.size() gives the
			// position in the add lists. With 2 deletions, the first addition has index 2 and
			// therefore index2 0.
			int index2 = index - delSp.size();
			String id = addID.get(index2);
			sb.append("<ROW>");
			sb.append("<ID>").append(id).append("</ID>");

			sb.append("<TYPE>").append(addParamType.get(index2)).append("</TYPE>");
			sb.append("<PARAMID>").append(addParamId.get(index2)).append(
					"</PARAMID>");

			sb.append("<STATUS>").append(addStatus.get(id)).append("</STATUS>");
			sb.append("<MSG>").append(addMsg.get(id)).append("</MSG>");

			sb.append("</ROW>");
			index++;
		}

		sb.append("</ROWSET>");
		sb.append("</PRIVATE>");

		sb.append("</APPROOT>");
		return sb.toString();
	}
}
