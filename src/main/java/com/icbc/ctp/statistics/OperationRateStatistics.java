/*
 * Reports how many times per second each operation type executed during the period, logging
 * EVENT0018 for a type whose rate exceeds its threshold. Counting works as in
 * OperationNumStatistics: onBeforeExecuted increments a per-type counter and the timer's reset
 * zeroes it.
 */
package com.icbc.ctp.statistics;

import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class OperationRateStatistics extends AbstractStatistics{

    private Hashtable<String, AtomicLong> executeTimes = new Hashtable<String, AtomicLong>();
    private static OperationRateStatistics instance = new OperationRateStatistics();

    private OperationRateStatistics()
    {
        this.name = operationRate;
    }

    public static OperationRateStatistics getInstance()
    {
        return instance;
    }

    /**
     * Types without a threshold or with no executions this period are skipped.
     */
    protected void doStatistics() {
        HashMap<String,String> results = new HashMap<String,String>();//保存交易类型和每秒执行次数
        for(Enumeration e =executeTimes.keys(); e.hasMoreElements();)
        {
            String opName = (String)e.nextElement();

            String valveStr = StatisticsUtil.getValve(getName(), opName);
            if(valveStr==null || valveStr.equals("")){
                continue;
            }
            long totaltimes = executeTimes.get(opName).get();
            if(totaltimes==0){
                continue;
            }
            // Integer division by the period in seconds truncates: 450 executions over 300 seconds
            // give 1, and 299 give 0, which is still reported. The period is nonzero on timer runs
            // because start schedules a timer only in that case.
            long rate = totaltimes/period;
            results.put(opName, String.valueOf(rate));
            long limit = Long.parseLong(valveStr);
            if(rate>limit)
            {
                if(monLog!=null){
                    monLog.error("EVENT0018",opName,null);
                }
            }

        }
        String msg = getMessage(operationRateType,results);
        //记监控日志
        monLog.capability("cap",msg);
    }

    public void onBeforeExecuted(IOperationEvent ose) throws EventHandledException
    {
        Operation op = (Operation)ose.getOperation();
        String operationName = op.getType();
        // Check and insert under the map's lock keep concurrent first executions from creating two
        // counters.
        synchronized(executeTimes)
        {
            if(!executeTimes.containsKey(operationName))
            {
                AtomicLong data = new AtomicLong();
                executeTimes.put(operationName, data);
            }
        }
        executeTimes.get(operationName).addAndGet(1L);
    }

    public void reset()
    {
        // Keys survive reset; only the counts return to 0.
        for(Enumeration e = executeTimes.elements();e.hasMoreElements();)
        {
            AtomicLong data = (AtomicLong)e.nextElement();
            data.set(0L);
        }
    }

    public String getEventListenerName()
    {
        return "OperationRateStatistics";
    }
}
