/*
 * Delivers one event to a subscriber; EventSendTemplate only logs an exception and keeps the event
 * pending.
 */
package com.icbc.ctp.engine.event.api.send;

import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;

public abstract interface IEventSender {

	public abstract void send(ISubscriberDetailInfo detailInfo, IEvent event) throws Exception;
}
