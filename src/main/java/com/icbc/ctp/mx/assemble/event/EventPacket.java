package com.icbc.ctp.mx.assemble.event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.RowSet;

/**
 * Holds the event report fields. Subclasses such as TransactionPacket build the XML. Its rows are
 * javax.sql.RowSet, not the Row type the other packets use.
 */
public class EventPacket  {
    /**
     * simpleDateFormat 时间格式
     */
	public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * version ID
	 */
	private String version = "1.1";

	/**
	 * date 当前时间
	 */
	private String date;

	/**
	 * appsName 系统名称
	 */
	private String appsName;

	/**
	 * type ID
	 */
	private String type;

	/**
	 * eventsCount 事件数量
	 */
	private String eventsCount;

	/**
	 * eventLevel 事件的级别
	 */
	private String eventLevel;

	/**
	 * occurPlace 事件发生地址
	 */
	private String occurPlace;

	/**
	 * rowSet 行集数据
	 */
	private List<RowSet> rowSet = new ArrayList<RowSet>();

	/**
	 * 构造函数
	 */
	public EventPacket() {
		// The date is 14 digits with no separators or zone, in the form yyyyMMddHHmmss. This
		// differs from the capability packet format. setDate replaces it.
		date = simpleDateFormat.format(new Date());
	}

	/**
	 * Version
	 *
	 * @return String
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * AppsName
	 *
	 * @return String
	 */
	public String getAppsName() {
		return appsName;
	}

	/**
	 * AppsName
	 *
	 * @param appsName String
	 */
	public void setAppsName(String appsName) {
		this.appsName = appsName;
	}

	/**
	 * Date
	 *
	 * @return String
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Date
	 *
	 * @param date String
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * eventsCount eventsCount
	 *
	 * @return String
	 */
	public String getEventsCount() {
		return eventsCount;
	}

	/**
	 * eventsCount
	 *
	 * @param eventsCount String
	 */
	public void setEventsCount(String eventsCount) {
		this.eventsCount = eventsCount;
	}

	public String getEventLevel() {
		return eventLevel;
	}

	public void setEventLevel(String eventLevel) {
		this.eventLevel = eventLevel;
	}

	public String getOccurPlace() {
		return occurPlace;
	}

	public void setOccurPlace(String occurPlace) {
		this.occurPlace = occurPlace;
	}

	public List<RowSet> getRowSet() {
		return rowSet;
	}

	public void setRowSet(List<RowSet> rowSet) {
		this.rowSet = rowSet;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
