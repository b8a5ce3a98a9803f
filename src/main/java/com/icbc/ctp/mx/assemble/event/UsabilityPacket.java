/*
 * Builds an XML availability report declared as GBK from four values set through setters (module
 * code, sub-module code, status and message), plus the creation timestamp and application data
 * read from AppInfo. getUsabilityXmlPacket, which toString also returns, assembles the whole
 * string by hand. Only the four caller-set values are escaped, and the PRIVATE section is always
 * empty.
 */
package com.icbc.ctp.mx.assemble.event;

import com.icbc.cte.mc.util.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可用性检查XML报文<br>
 * 报文由PUBLIC公共信息组成：模块编号、子模块编号、状态（0 为正常）和说明
 */
public class UsabilityPacket {

	/**
	 * simpleDateFormat 时间格式
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * version 报文版本
	 */
	private String version = "1.0";

	/**
	 * date 当前时间
	 */
	private String date;

	/**
	 * moduleCode 模块编号
	 */
	private String moduleCode;

	/**
	 * subModuleCode 子模块编号
	 */
	private String subModuleCode;

	/**
	 * status 状态，0 为正常
	 */
	private String status;

	/**
	 * msg 状态说明
	 */
	private String msg;

	/**
	 * 构造此时间戳
	 */
	public UsabilityPacket() {
		// The timestamp is fixed at construction as 14 digits (yyyyMMddHHmmss), so every later
		// call reports the same time.
		date = simpleDateFormat.format(new Date());
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public void setSubModuleCode(String subModuleCode) {
		this.subModuleCode = subModuleCode;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 生成可用性XML报文
	 *
	 * @return String
	 */
	public String getUsabilityXmlPacket() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb.append("<APPROOT type=\"BAMC_USABILITY_REPORT\"");
		sb.append(" ver=\"");
		sb.append(version);
		sb.append("\"");
		sb.append(" from =\"");
		// The application name is read from AppInfo on each call and inserted unescaped, both here
		// and in APPSNAME.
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
		sb.append("<SERVERIP>");
		sb.append(AppInfo.getSysInfo("servip"));
		sb.append("</SERVERIP>");
		sb.append("<MODULECODE>");
		sb.append(escapeXml(moduleCode));
		sb.append("</MODULECODE>");
		sb.append("<SUBMODULECODE>");
		sb.append(escapeXml(subModuleCode));
		sb.append("</SUBMODULECODE>");
		sb.append("<STATUS>");
		sb.append(escapeXml(status));
		sb.append("</STATUS>");
		sb.append("<MSG>");
		sb.append(escapeXml(msg));
		sb.append("</MSG>");
		sb.append("</PUBLIC>");

		sb.append("<PRIVATE>");
		sb.append("</PRIVATE>");

		sb.append("</APPROOT>");
		return sb.toString();
	}

	/**
	 * 转义XML元素内容中的特殊字符
	 *
	 * @param s 原始文本
	 * @return 转义后的文本
	 */
	private static String escapeXml(String s) {
		// Null passes through, and append then writes the text null into the element.
		if (s == null) {
			return null;
		}
		// The ampersand is replaced first, so the ampersands that the later replacements introduce
		// are not escaped twice; quotes are left alone, which element content allows.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 重写toString方法
	 *
	 * @return getUsabilityXmlPacket
	 */
	@Override
	public String toString() {
		return getUsabilityXmlPacket();
	}
}
