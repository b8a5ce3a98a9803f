/*
 * Adds per-call diagnostics for stored procedures. Before a call it puts the procedure id and name
 * into the slf4j MDC so that log lines carry them. After the call it logs the inputs at debug
 * level and removes those keys. On a timing event it logs an error when the elapsed time exceeds
 * procedureTimeOut.
 */
package com.icbc.ctp.persistence.event.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.jdbc.CTPCallableStatementCallback;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import org.slf4j.MDC;

public class MultiProcListener extends com.icbc.ctp.event.impl.AbstractMultiProcListener {

    /* 定义统计对象中日志记录规范中的 OpStep 域*/
    private static Log procedureLog = LogFactory.getProcedureLog();

    /* 定义存储过程的执行超时时间，默认50秒*/
    private int procedureTimeOut = 50000;

    public static Log getProcedureLog() {
        return procedureLog;
    }
    /**
     * The log is static, so replacing it affects every instance.
     */
    public static void setProcedureLog(Log procedureLog) {
        MultiProcListener.procedureLog = procedureLog;
    }
    public int getProcedureTimeOut() {
        return procedureTimeOut;
    }
    public void setProcedureTimeOut(int procedureTimeOut) {
        this.procedureTimeOut = procedureTimeOut;
    }

    public void onAfterExecuted(MultiProcEvent me)throws EventHandledException {
        if (procedureLog.isDebugEnabled()) {
            try {
                procedureLog.debug("->OpStep:MultiProcedureStatListener", CTPCallableStatementCallback.showInput(me.getNewList(),me.getContext()));
            } catch (Exception e) {
                // Formatting failures are printed and swallowed so that the MDC keys below are
                // still removed.
                e.printStackTrace();
            }
        }
        // MDC is thread-local, so this must run on the thread that ran onBeforeExecuted; otherwise
        // the keys remain on later log lines of that thread.
        MDC.remove("procedureDef");
        MDC.remove("procedureName");
    }

    public void onBeforeExecuted(MultiProcEvent me)throws EventHandledException {
        ProcedureDefinition pd = me.getProcedured();
        // Throws NullPointerException if the event carries no procedure definition.
        MDC.put("procedureDef", pd.getId());
        MDC.put("procedureName", pd.getProcedureName());
    }

    public void onExecuteTimeCheck(MultiProcEvent me) throws EventHandledException {
        //执行时长超过配置的超时时间，记错误日志
        if(procedureLog.isErrorEnabled() && me.getTime()>procedureTimeOut) {
            try {
                procedureLog.error("->OpStep:MultiProcedureStatListener", "execute time-consuming：|" + me.getTime() + "|" + CTPCallableStatementCallback.showInput(me.getNewList(), me.getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getEventListenerName() {
        return "存储过程每次执行拦截器";
    }


}
