/*
 * Extends the event packet with a transaction code and an event code and renders them as an event
 * report XML string declared GBK. Version, date, event level and event count come from the
 * inherited fields. The sender, type and occurrence place are read from AppInfo at build time, and
 * the event code is translated to a name through MonitorManager. The PRIVATE block is always
 * empty.
 */
package com.icbc.ctp.mx.assemble.event;

import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;

/**
 * 交易量XML报文
 */
public class TransactionPacket extends EventPacket {

	/**
	 * tranCode 交易码
	 */
	private String tranCode;

	/**
	 * eventCode 事件码
	 */
	private String eventCode;

	/**
	 * 获取事件码
	 *
	 * @return String
	 */
	public String getEventCode() {
		return eventCode;
	}

	/**
	 * 设置事件码
	 *
	 * @param eventCode String
	 */
	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	/**
	 * 获取交易码
	 *
	 * @return String
	 */
	public String getTranCode() {
		return tranCode;
	}

	/**
	 * 设置交易码
	 *
	 * @param tranCode String
	 */
	public void setTranCode(String tranCode) {
		this.tranCode = tranCode;
	}

	/**
	 * 获取事件包
	 *
	 * @return String
	 */
	public String getTransXmlPacket() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb.append("<APPROOT type=\"BAMC_EVENT_REPORT\"");
		sb.append(" ver=\"");
		sb.append(this.getVersion());
		sb.append("\"");
		sb.append(" from =\"");
		sb.append(AppInfo.getSysInfo("appsName"));
		sb.append("\"");
		sb.append(" to=\"");
		sb.append("F-AMC");
		sb.append("\"");
		sb.append("  mode=\"asy\">");

		sb.append("<PUBLIC>");
		sb.append("<DATE>");
		// The date comes from the inherited constructor in yyyyMMddHHmmss form unless setDate
		// replaced it.
		sb.append(this.getDate());
		sb.append("</DATE>");
		sb.append("<APPSNAME>");
		sb.append(AppInfo.getSysInfo("appsName"));
		sb.append("</APPSNAME>");
		sb.append("<TYPE>");
		sb.append(AppInfo.getSysInfo("type"));
		sb.append("</TYPE>");
		sb.append("<TRANCODE>");
		sb.append(this.tranCode);
		sb.append("</TRANCODE>");
		sb.append("<RESOURCECODE></RESOURCECODE>");
		sb.append("<EVENTCODE>");
		// The stored code is passed to MonitorManager's getEventName, so the element holds the
		// looked-up name rather than the raw code.
		sb.append(MonitorManager.getInstance().getEventName(this.eventCode));
		sb.append("</EVENTCODE>");
		sb.append("<EVENTLEVEL>");
		sb.append(this.getEventLevel());
		sb.append("</EVENTLEVEL>");
		sb.append("<RESOURCERATE></RESOURCERATE>");
		sb.append("<EVENTSCOUNT>");
		sb.append(this.getEventsCount());
		sb.append("</EVENTSCOUNT>");
		sb.append("<OCCURPLACE>");
		sb.append(AppInfo.getSysInfo("servip"));
		sb.append("</OCCURPLACE>");
		sb.append("</PUBLIC>");

		sb.append("<PRIVATE>");
		sb.append("</PRIVATE>");

		sb.append("</APPROOT>");
		return sb.toString();
	}

}
