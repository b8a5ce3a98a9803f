/*
 * Builds the daily application statistics report as an XML string declared GBK. The constructor
 * stamps today's date as yyyyMMdd, which setDate can override. Flag defaults to 1 and version to
 * 1.0. getStatXmlPacket, also used by toString, writes a PUBLIC header from these fields and
 * AppInfo's application name, then a PRIVATE ROWSET listing each Row's name and info.
 */
package com.icbc.ctp.mx.assemble.event;

import com.icbc.cte.mc.util.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用统计XML报文StatMsg<br>
 * 报文由PUBLIC公共信息和PRIVATE具体统计数据组成
 */
public class StatPacket {

	/**
	 * date 当前时间
	 */
	private String date;

	/**
	 * appsName 系统名称
	 */
	private String appsName;

	/**
	 * flag  ID
	 */
	private String flag = "1";

	/**
	 * version ID
	 */
	private String version = "1.0";

	/**
	 * 指标类型
	 */
	private String indexType;

	/**
	 * rowSet 行集数据
	 */
	private List<Row> rowSet = new ArrayList<Row>();

	/**
	 * format 日期格式化
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 构造函数
	 */
	public StatPacket() {
		date = format.format(new Date());
	}

	public String getAppsName() {
		return appsName;
	}

	public void setAppsName(String appsName) {
		this.appsName = appsName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List<Row> getRowSet() {
		return rowSet;
	}

	public void setRowSet(List<Row> rowSet) {
		this.rowSet = rowSet;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	/**
	 * 获取统计报文
	 *
	 * @return String
	 */
	public String getStatXmlPacket() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb.append("<APPROOT type=\"BAMC_APPSTATIC_REPORT\"");
		sb.append(" ver=\"");
		sb.append(version);
		sb.append("\"");
		sb.append(" from =\"");
		// The sender name is looked up from AppInfo each time the XML is built.
		sb.append(AppInfo.getSysInfo("appsName"));
		sb.append("\"");
		sb.append(" to=\"");
		sb.append("F-AMC");
		sb.append("\"");
		sb.append("  mode=\"asy\">");

		sb.append("<PUBLIC>");
		sb.append("<DATE>");
		sb.append(date);
		sb.append("</DATE>");
		sb.append("<APPSNAME>");
		sb.append(AppInfo.getSysInfo("appsName"));
		sb.append("</APPSNAME>");
		sb.append("<FLAG>");
		sb.append(flag);
		sb.append("</FLAG>");
		sb.append("<INDEXTYPE>");
		sb.append(indexType);
		sb.append("</INDEXTYPE>");
		sb.append("</PUBLIC>");

		sb.append("<PRIVATE>");
		// Unlike the performance packet, ROWSET is always written, so an empty list gives rows="0"
		// with no ROW children.
		sb.append("<ROWSET rows=\"").append(rowSet.size()).append("\">");
		Row row = null;
		for (int i = 0; i < rowSet.size(); i++) {
			row = rowSet.get(i);
			// num counts from 1 while i counts from 0, so the second Row becomes num="2".
			sb.append("<ROW num=\"").append((i + 1)).append("\">");
			sb.append("<NAME>").append(row.getName()).append("</NAME>");
			sb.append("<INFO>").append(row.getInfo()).append("</INFO>");
			sb.append("</ROW>");
		}
		sb.append("</ROWSET>");
		sb.append("</PRIVATE>");

		sb.append("</APPROOT>");

		return sb.toString();
	}

	/**
	 * 重写toString方法
	 *
	 * @return getStatXmlPacket
	 */
	@Override
	public String toString() {
		// toString produces the full XML, so logging or concatenating a StatPacket builds the
		// whole report.
		return getStatXmlPacket();
	}
}
