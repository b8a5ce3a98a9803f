/*
 * Moves per-request tracking data (transaction id, user id, client IP, flow action stack and async
 * debug id) between a context and the current SystemRuntimeDataHelper instance, under five fixed
 * context keys. setMuoObjectToContext copies all five from the helper into the context.
 * setContextToMuoObject moves them back and resets the context keys to null as it goes.
 */
package com.icbc.cte.util;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.logging.FlowActionBean;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;

import java.util.Stack;

/**
 * 检索MuoObject
 */
public class MuoObjectUtil {

    /**
     * 将上下文中的MuoObject设置到MUO中
     */
    public static void setContextToMuoObject(IContext context) throws ContextEvaluateException {
        // Each cast assumes the value under the key has that type; a value of another type fails
        // with ClassCastException before any key is cleared.
        String transactionId = (String) context.get("_transactionId");
        String userId = (String) context.get("_userId");
        String clientIp = (String) context.get("_clientIP");

        Stack<FlowActionBean> flowActionStack = (Stack<FlowActionBean>) context.get("_flowActionStack");

        String asynDebugId = (String) context.get("_asynDebugId");

        //清除后再设置
        context.put("_transactionId", null);
        // All five keys are reset to null even when their value was already null, so the context
        // no longer carries these values after the call.
        context.put("_userId", null);
        context.put("_clientIP", null);
        context.put("_flowActionStack", null);

        context.put("_asynDebugId", null);

        SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();

        // A null value leaves whatever the helper already held for that field unchanged, rather
        // than overwriting it with null.
        if (transactionId != null)
            srdh.setTransactionId(transactionId);

        if (userId != null)
            srdh.setUserId(userId);

        if (clientIp != null)
            srdh.setClientIp(clientIp);

        if (flowActionStack != null)
            srdh.setFlowActionInfo(flowActionStack);

        if (asynDebugId != null)
            srdh.setAsynDebugId(asynDebugId);
    }

    /**
     * 将MUO中的数据设置到上下文中
     */
    public static void setMuoObjectToContext(IContext context) throws ContextEvaluateException {
        SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
        // Unlike the reverse method, nulls from the helper are written too, so every one of the
        // five keys is overwritten.
        context.put("_transactionId", srdh.getTransactionId());
        context.put("_userId", srdh.getUserId());
        context.put("_clientIP", srdh.getClientIp());
        context.put("_flowActionStack", srdh.getFlowActionInfo());

        context.put("_asynDebugId", srdh.getAsynDebugId());
    }
}
