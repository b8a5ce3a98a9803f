/*
 * Decides whether an event's send should be retried: only when retries are allowed and
 * retryInterval seconds have passed since its send time.
 */
package com.icbc.ctp.engine.event.impl.send;

import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.send.IRetrySendEventPolicy;

public class DefaultRetrySendEventPolicy implements IRetrySendEventPolicy {

	@Override
	public boolean isNeedRetry(IEvent event) {
		if(event == null){
			return false;
		}
		if(event.getMaxRetryCount() <= 0){
			return false;
		}
		long sendTime = event.getSendTime().getTime();
		if(System.currentTimeMillis() > sendTime + (event.getRetryInterval() * 1000)){
			return true;
		}else{
			return false;
		}
	}

}
