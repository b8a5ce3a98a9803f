/*
 * Collects string keys for naming entries: controller and viewer slots, session and flow
 * identifiers, the flow, session and server context prefixes, token, locale, encoding and
 * exception fields, plus request tracking values such as client IP and transaction id. Every
 * member is a compile-time String constant, so code keyed by these exact texts stays in step with
 * them.
 */
package com.icbc.cte.base;

public class ChannelConstance {
	/**
	 * Default Controller.
	 */
	public static final String DEFAULT_CONTROLLER = "default_controller";
	/**
	 * Context.
	 */
	public static final String CHANNEL_CONTEXT = "context";
	/**
	 * Return viewer.
	 */
	public static final String RETURN_VIEWER = "return_viewer";
	/**
	 * Session ID.
	 */
	public static final String SESSION_ID = "dse_sessionId";
	/**
	 * Current running flow name.
	 */
	public static final String CURRENT_FLOW_NAME = "current_flow_name";
	/**
	 * Flow Action Name.
	 */
	public static final String FLOW_ACTION_NAME = "flowActionName";
	/**
	 * Flow context string.
	 */
	public static final String FLOW_CONTEXT_STR = "_flow_context_string";
	/**
	 * Flow Context prefix.
	 */
	public static final String FLOW_CONTEXT_PREFIX = "flowCtx";
	/**
	 * Session Context prefix.
	 */
	public static final String SESSION_CONTEXT_PREFIX = "sessCtx";
	/**
	 * Server Context prefix.
	 */
	public static final String SERVER_CONTEXT_PREFIX = "servCtx";
	/**
	 * Page token.
	 */
	public static final String PAGE_TOKEN = "_token";
	/**
	 * Locale field.
	 */
	public static final String LOCALE_FIELD = "Language";
	public static final String EXCEPTION_FIELD = "CTPException";
	public static final String LAST_VIEWER_ID = "_last_viewer_id";
	public static final String ENCODING = "encoding";

	public static final String SSIC_DATAMAP_NAME = "_ssic_data_map";
	/**
	 * OPERATION_NAME carries the "dse_" prefix and OLDOPERATION_NAME the bare name, so both
	 * spellings of the same field can be looked up.
	 */
	public static final String OPERATION_NAME = "dse_operationName";
	public static final String OLDOPERATION_NAME = "operationName";

	public static final String USER_ID = "userId";
	/**
	 * Differs from USER_ID only by the leading underscore, so the two name separate entries.
	 */
	public static final String MUO_USER_ID = "_userId";
	public static final String FLOW_CONTEXT_UTIL = "flow_context_util";

	/**
	 * Built as SESSION_CONTEXT_PREFIX, a dot, then the field name; this one and the next must be
	 * changed along with that prefix.
	 */
	public static final String SESSION_CONTEXT_DYNAMICOPID = "sessCtx.dynamicOpId";
	public static final String SESSION_CONTEXT_DYNAMICOPDATA = "sessCtx.dynamicOpData";
	public static final String MULTI_PROC_EXEC_INDEX = "dse_multi_procedure_execute_index";
	public static final String OLD_OPERATION = "old_operation";
	public static final String CLIENT_IP = "_clientIP";
	public static final String TRANSACTION_ID = "_transactionId";

	public static final String FLOW_ACTION_STACK = "_flowActionStack";

	public static final String ASYN_DEBUG_ID = "_asynDebugId";
}
