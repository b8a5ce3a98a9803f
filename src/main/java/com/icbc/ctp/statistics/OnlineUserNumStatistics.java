/*
 * Tracks the number of users online through session create and destroy events and reports the peak
 * reached during each period. EVENT0014 is logged when that peak exceeds the default threshold.
 */
package com.icbc.ctp.statistics;

import com.icbc.ctp.channel.event.IChannelSessionEvent;
import com.icbc.ctp.event.exception.EventHandledException;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OnlineUserNumStatistics extends AbstractStatistics {

    AtomicLong maxUserNum   = new AtomicLong();
    AtomicLong currentUserNum = new AtomicLong();
    private static OnlineUserNumStatistics instance = new OnlineUserNumStatistics();

    private OnlineUserNumStatistics()
    {
        this.name = onlineUserNum;
    }

    public static OnlineUserNumStatistics getInstance()
    {
        return instance;
    }


    protected void doStatistics() {
        // Without a default threshold nothing is reported at all, not even the count.
        String valveStr = StatisticsUtil.getDefaultValve(getName());
        if(valveStr==null || valveStr.equals("")){
            return;
        }
        HashMap<String,String> results = new HashMap<String,String>();
        long count = maxUserNum.get();
        results.put("online_user_num", String.valueOf(count));
        long limit = Long.parseLong(StatisticsUtil.getDefaultValve(getName()));
        if(count>limit)
        {
            if(monLog!=null)
                monLog.error("EVENT0014",null);
        }
        String msg = getMessage(onlineUserNumType,results);
        //记监控日志
        monLog.capability("cap", msg);
    }

    public String getEventListenerName() {
        return "OnlineUserNumStatistics";
    }

    public void onSessionCreated(IChannelSessionEvent se) throws EventHandledException
    {
        long usercount=currentUserNum.addAndGet(1L);
        long max = maxUserNum.get();
        // Raises the peak without a lock: the loop retries only while the peak is still below this
        // count, so a larger concurrent update is never lowered.
        while(max<usercount && !maxUserNum.compareAndSet(max, usercount))
        {
            max = maxUserNum.get();
        }
    }

    public void onSessionDestroyed(IChannelSessionEvent se) throws EventHandledException
    {
        currentUserNum.addAndGet(-1L);
    }

    public void reset() {
        // The next period's peak starts from the users still online. Example: with 5 online, two
        // sessions open (peak 7) and three close (4 online); after the report of 7 the peak
        // becomes 4.
        maxUserNum.set(currentUserNum.get());
    }
}
