/*
 * Runs one configured operation each time a java.util.Timer fires this task, building it from
 * opFactory by opName and executing it against a new context. Both setters must be called before
 * the task is scheduled. Every exception is logged rather than thrown, because an exception
 * escaping a TimerTask's run ends the timer thread and cancels all later runs.
 */
package com.icbc.ctp.user.control.services;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;

import java.util.TimerTask;

public class InvalidUserSessionTask extends TimerTask {
    private static Log ctpLog = LogFactory.getCtpLog();

    private OpAssemblyFactory opFactory;
    private String opName;

    public void setOpFactory(OpAssemblyFactory opFactory) {
        this.opFactory = opFactory;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void run() {
        Operation op = null;
        try {
            IContext ctx = ContextUtil.create();
            op = opFactory.createOperation(opName);
            op.doExecute(ctx);
        } catch (Exception e) {
            ctpLog.error("->InvalidUserSessionTask", "excute operation: " +
                    opName
                            + " error",e);

        }finally{
            // Close runs even when execution failed, and its own failure is logged so it cannot
            // escape run either.
            if(op!=null){
                try {
                    op.close();
                } catch (Exception e) {
                    ctpLog.error("->InvalidUserSessionTask", "excute operation: " +
                            opName
                                    + " error",e);
                }
            }
        }
    }
}
