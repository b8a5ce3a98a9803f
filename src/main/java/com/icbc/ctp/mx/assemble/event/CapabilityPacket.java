/*
 * Assembles a performance report as one XML string. The constructor captures the current time
 * once. Callers then fill flag, index type, type, message type and rows, either through the
 * setters or by adding to the list from getRowSet. getCapabilityXmlPacket writes a fixed PUBLIC
 * header followed by a PRIVATE block of numbered rows. Application name and server IP are not
 * stored; they are read from AppInfo system info each time the XML is built.
 */
package com.icbc.ctp.mx.assemble.event;

import com.icbc.cte.mc.util.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 性能监控XML报文CapabilityMsg<br>
 * 报文由PUBLIC公共信息和PRIVATE具体性能数据组成
 */
public class CapabilityPacket {
	/**
	 * simpleDateFormat 时间格式
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss Z");

	/**
	 * date 当前时间
	 */
	private String date;

	/**
	 * version 报文版本
	 */
	private String version = "1.0";


	/**
	 * monType 报文类型
	 */
	private String monType = "02";

	/**
	 * flag 当前时相的CPU百分比或当前堆栈值或当前响应时间
	 */
	private String flag;

	/**
	 * indexType 指定的指标类型
	 */
	private String indexType;

	/**
	 * type 选填字段 默认为0
	 */
	private String type = "0";

	/**
	 * rowSet 性能数据
	 */
	private List<Row> rowSet = new ArrayList<Row>();

	/**
	 * 类型
	 *
	 * @param monType String
	 */
	public void setMonType(String monType) {
		this.monType = monType;
	}

	/**
	 * 标志
	 *
	 * @param flag String
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * 类型
	 *
	 * @param type String
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 指定指标类型
	 *
	 * @param indexType String
	 */
	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	/**
	 * 性能行集
	 *
	 * @return List
	 */
	public List<Row> getRowSet() {
		return rowSet;
	}

	/**
	 * 行集数据
	 *
	 * @param rowSet List
	 */
	public void setRowSet(List<Row> rowSet) {
		// Replacing the list with null makes getCapabilityXmlPacket throw NullPointerException at
		// the size check.
		this.rowSet = rowSet;
	}

	/**
	 * 构造此时间戳
	 */
	public CapabilityPacket() {
		// The timestamp is taken once here, so building the XML later or repeatedly still reports
		// the construction time, formatted as yyyy-MM-dd HH:mm:ss plus zone offset.
		date = simpleDateFormat.format(new Date());
	}

	/**
	 * 生成性能XML报文
	 *
	 * @return String
	 */
	public String getCapabilityXmlPacket() {
		//线程安全的可变字符序列
		StringBuffer sb = new StringBuffer();
		//XML 版本号
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		//报文类型
		sb.append("<APPROOT type=\"BAMC_CAPABILITY_REPORT\"");
		//版本号
		sb.append(" ver=\"");
		sb.append(version);
		sb.append("\"");
		//报文来源
		sb.append(" from =\"");
		sb.append(AppInfo.getSysInfo("appsName"));
		sb.append("\"");
		//接收目标
		sb.append(" to=\"");
		sb.append("F-AMC");
		sb.append("\"");
		sb.append(" mode=\"asy\"");
		sb.append(">");
		sb.append("<PUBLIC>");
		sb.append("<DATE>");
		sb.append(date);
		sb.append("</DATE>");
		sb.append("<APPSNAME>");
		sb.append(AppInfo.getSysInfo("appsName"));
		sb.append("</APPSNAME>");
		sb.append("<MONTYPE>");
		sb.append(monType);
		sb.append("</MONTYPE>");
		sb.append("<FLAG>");
		// A flag or index type that was never set is appended by StringBuffer as the text null.
		sb.append(flag);
		sb.append("</FLAG>");
		sb.append("<TYPE>");
		sb.append(type);
		sb.append("</TYPE>");
		sb.append("<SERVERIP>");
		// 从配置文件中获取Server Ip
		sb.append(AppInfo.getSysInfo("servip"));
		sb.append("</SERVERIP>");
		sb.append("<INDEXTYPE>");
		sb.append(indexType);
		sb.append("</INDEXTYPE>");
		sb.append("</PUBLIC>");
		sb.append("<PRIVATE>");
		// With no rows the ROWSET element is omitted entirely and PRIVATE stays empty.
		if (rowSet.size() > 0) {
			sb.append("<ROWSET rows=\"");
			sb.append(rowSet.size());
			sb.append("\">");

			for (int i = 0; i < rowSet.size(); i++) {
				Row r = rowSet.get(i);
				// Row numbers are 1-based, so a three-row list yields rows="3" and ROW num 1, 2
				// and 3 in list order.
				sb.append("<ROW num=\"").append(i + 1).append("\">");
				sb.append("<NAME>").append(r.getName()).append("</NAME>");
				sb.append("<INFO>").append(r.getInfo()).append("</INFO>");
				sb.append("</ROW>");
			}
			sb.append("</ROWSET>");
		}
		sb.append("</PRIVATE>");
		sb.append("</APPROOT>");

		return sb.toString();
	}
}
