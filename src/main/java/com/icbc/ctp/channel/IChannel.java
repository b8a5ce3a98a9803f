/*
 * Declares a channel's start/stop lifecycle and its name, plus shared string keys. As interface
 * fields they are implicitly public static final compile-time constants, so their values are
 * inlined into the classes that use them, and changing a value requires recompiling those classes.
 */
package com.icbc.ctp.channel;

/**
 * Channel接口定义
 */
public interface IChannel {
    /**
     * Channel初始化
     */
    public void start();

    /**
     * Channel销毁
     */
    public void stop();

    /**
     * 获取Channel名称
     */
    public String getChannelName();

    public static final String DEFAULT_CONTROLLER = "default_controller";//默认控制器名称
    public static final String CHANNEL_CONTEXT = "context";
    public static final String RETURN_VIEWER = "return_viewer";
    /**
     * SESSION_ID, OPERATION_NAME, MULTI_PROC_EXEC_INDEX and CLIENTIP all carry a "dse_" value
     * prefix, while OLDOPERATION_NAME is the same key without it.
     */
    public static final String SESSION_ID = "dse_sessionId";
    public static final String CURRENT_FLOW_NAME = "current_flow_name";
    public static final String FLOW_ACTION_NAME = "flowActionName";
    public static final String FLOW_CONTEXT_STR = "_flow_context_string";
    public static final String FLOW_CONTEXT_PREFIX = "flowCtx";
    public static final String SESSION_CONTEXT_PREFIX = "sessCtx";
    public static final String SERVER_CONTEXT_PREFIX = "servCtx";
    public static final String PAGE_TOKEN = "_token";//前端隐藏域的token信息
    public static final String LOCALE_FIELD = "Language";//国际化设置信息
    public static final String EXCEPTION_FIELD = "CTPException";//异常信息
    public static final String LAST_VIEWER_ID = "_last_viewer_id";
    public static final String ENCODING = "encoding";
    public static final String SSIC_DATAMAP_NAME = "_ssic_data_map";
    public static final String OPERATION_NAME = "dse_operationName";
    public static final String OLDOPERATION_NAME = "operationName";
    public static final String USER_ID = "userId";
    public static final String FLOW_CONTEXT_UTIL = "flow_context_util";

    /**
     * These two keys write out the SESSION_CONTEXT_PREFIX value plus a dot as literals, so
     * changing that prefix leaves them unchanged.
     */
    public static final String SESSION_CONTEXT_DYNAMICOPID = "sessCtx.dynamicOpId";
    public static final String SESSION_CONTEXT_DYNAMICOPDATA = "sessCtx.dynamicOpData";


    public static final String MULTI_PROC_EXEC_INDEX = "dse_multi_procedure_execute_index";
    public static final String MULTI_PROC_EXCEPTION_LIST = "multi_proc_exception_list";
    public static final String OLD_OPERATION = "old_operation";
    public static final String CLIENTIP = "dse_clientip";
}
