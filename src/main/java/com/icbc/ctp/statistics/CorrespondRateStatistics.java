/*
 * Reports, for each operation type, the share of executions that finished within a configured
 * time. onBeforeExecuted creates both counters for a type and counts the execution.
 * onAfterExecuted measures the elapsed time from a start timestamp in the context and counts the
 * execution as in time when it is within the correspondRateTime threshold. doStatistics divides
 * the two counts and compares the ratio with the correspondRate threshold.
 */
package com.icbc.ctp.statistics;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.OperationEvent;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class CorrespondRateStatistics extends AbstractStatistics
{
    private static final String OP_START_TIME="_op_start_time";
    /**
     * Executions per type that finished within the time threshold, set back to 0 each period.
     */
    private Hashtable<String, AtomicLong> correspondTimes = new Hashtable<String, AtomicLong>();
    private Hashtable<String, AtomicLong> executeTimes = new Hashtable<String, AtomicLong>();
    private static CorrespondRateStatistics instance = new CorrespondRateStatistics();

    private CorrespondRateStatistics()
    {
        this.name = correspondRate;
    }

    public static CorrespondRateStatistics getInstance()
    {
        return instance;
    }
    /**
     * Types without a rate threshold, or with no executions this period, are left out. Example: 8
     * in-time executions out of 10 give 0.8 before formatting, and with a threshold of 0.9
     * EVENT0017 is logged.
     */
    protected void doStatistics()
    {
        HashMap<String,String> results = new HashMap<String,String>();//保存交易类型和响应率
        for(Enumeration e =executeTimes.keys(); e.hasMoreElements();)
        {
            String opName = (String)e.nextElement();
            String valveStr = StatisticsUtil.getValve(getName(), opName);
            if(valveStr==null || valveStr.equals("")){
                continue;
            }
            long totaltimes = executeTimes.get(opName).get();
            if(totaltimes==0)
                continue;
            // Present whenever totaltimes is nonzero, because onBeforeExecuted creates this
            // counter before it increments executeTimes.
            long count = correspondTimes.get(opName).get();
            String correspondrate = StatisticsUtil.decimalFormat((double)count/totaltimes);
            results.put(opName, correspondrate);
            double limit = Double.parseDouble(valveStr);
            if(Double.parseDouble(correspondrate)<limit)
            {
                if(monLog!=null)
                    monLog.error("EVENT0017",opName,null);
            }
        }
        String msg = getMessage(correspondRateType,results);
        //记监控日志
        monLog.capability("cap",msg);

    }



    public String getEventListenerName()
    {
        return "CorrespondRateStatistics";
    }
    public void onAfterExecuted(IOperationEvent ose) throws EventHandledException
    {
        Operation op = (Operation)ose.getOperation();
        IContext context = ((OperationEvent)ose).getContext();
        long endTime = System.currentTimeMillis();
        long startTime = 0l;
        try
        {
            startTime = (Long)context.get(OP_START_TIME);
        }catch(Exception e)
        {
            // no start time recorded: leave startTime at 0
        }
        long costTime = -1l;
        // Without a start time, costTime stays -1, which is within any non-negative threshold, so
        // the execution counts as in time.
        if(startTime!=0)
        {
            costTime = endTime - startTime;
        }

        String operationName = op.getType();
        String valveStr = StatisticsUtil.getValve(correspondRateTime, operationName);
        if(valveStr==null || valveStr.equals("")){
            return;
        }
        long valve = Long.parseLong(valveStr);
        // The threshold is in seconds: with "3", an execution of 2500 ms counts and one of 3500 ms
        // does not. The counter must already exist from onBeforeExecuted.
        if(costTime<=valve*1000)
            correspondTimes.get(operationName).addAndGet(1L);
    }

    public void onBeforeExecuted(IOperationEvent ose) throws EventHandledException
    {
        Operation op = (Operation)ose.getOperation();
        String operationName = op.getType();
        // Check and insert happen under the map's lock so that two threads cannot each install a
        // counter and lose increments.
        synchronized(executeTimes)
        {
            if(!executeTimes.containsKey(operationName))
            {
                AtomicLong data = new AtomicLong();
                executeTimes.put(operationName, data);
            }
        }
        synchronized(correspondTimes)
        {
            if(!correspondTimes.containsKey(operationName))
            {
                AtomicLong data = new AtomicLong();
                correspondTimes.put(operationName, data);
            }
        }
        executeTimes.get(operationName).addAndGet(1L);
    }


    /**
     * Zeroes counters but keeps every key, so types seen once stay in the maps and are skipped in
     * reports while their count is 0.
     */
    public void reset()
    {
        for(Enumeration e = correspondTimes.elements();e.hasMoreElements();)
        {
            AtomicLong data = (AtomicLong)e.nextElement();
            data.set(0L);
        }
        for(Enumeration e = executeTimes.elements();e.hasMoreElements();)
        {
            AtomicLong data = (AtomicLong)e.nextElement();
            data.set(0L);
        }
    }
}
