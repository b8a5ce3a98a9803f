/*
 * Adds string key names on top of the inherited key class: five names used in cache manager
 * signatures, a group of request-level names, and CSKeys, a set gathering nine of those request
 * names.
 */
package com.icbc.cte.base;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CTPKey extends com.icbc.ctp.util.key.CTPKey {
	/**
	 * cache的key manager使用的用户id
	 */
	public static final String MD_USERID = "userId";

	/**
	 * cache中manager使用的复杂签名（公式参数）
	 */
	public static final String MD_PROCEDURE_DEF = "procedureDef";

	/**
	 * cache中manager使用的复杂签名（存储过程名）
	 */
	public static final String MD_PROCEDURE_NAME = "procedureName";

	/**
	 * cache中manager使用的复杂签名（公式值）
	 */
	public static final String MD_ID = "ID";

	/**
	 * cache中manager使用的复杂签名（操作名称）
	 */
	public static final String MD_OPERATIONNAME = "operationName";

	/**
	 * Same text as ChannelConstance.SESSION_ID, so either constant names the same entry.
	 */
	public static final String SESSIONID = "dse_sessionId";

	public static final String VIEW_TYPE = "dse_viewType";

	public static final String CTE_EXCEPTION = "CTEException";

	/**
	 * Same text as ChannelConstance.OPERATION_NAME, while MD_OPERATIONNAME matches the plain
	 * "operationName" form.
	 */
	public static final String OPERATIONNAME = "dse_operationName";

	public static final String RESPTYPE = "respType";

	public static final String XMLREQUEST = "xmlRequest";

	public static final String AutoUpdateQuartz = "autoUpdateQuartz";

	/**
	 * Arrays.asList is copied into the HashSet, so lookups are hash based; dse_replyPage, netType
	 * and pageInclude exist only as literals here.
	 */
	public static final Set<String> CSKeys = new HashSet<String>(Arrays
			.asList(new String[] { SESSIONID, "dse_replyPage",
					CTE_EXCEPTION, XMLREQUEST, RESPTYPE, VIEW_TYPE,
					OPERATIONNAME,
					"netType", "pageInclude" }));

}
