/*
 * Sends an event to its subscribers and drives the resending of pending ones. sendEvent builds one
 * event for each interested subscriber and gives it a serial number the tracer does not already
 * hold. It records the event as sending (0) and passes it to the sender registered for the
 * subscriber's protocol. resendEvent, called by the retry monitor, reloads an event from the
 * tracer. It either resends the event, marks it failed (-1) on expiry or at the retry limit, or
 * records it unchanged when the retry policy declines. Both paths read and write the tracer as
 * their shared store.
 */
package com.icbc.ctp.engine.event.api.send;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.EventFactory;
import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.IEventDefinition;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.engine.event.api.subscribe.EventSubscribeFactory;
import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.engine.event.api.trace.EventTracerFactory;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;
import com.icbc.ctp.utility.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventSendTemplate {
	private static Log log = LogFactory.getLog(EventSendTemplate.class);

	public static final int RESULT_SENDING = 0;
	public static final int RESULT_OK = 100;
	public static final int RESULT_FAIL = -1;

	private EventFactory eventFactory = EventFactory.getInstance();
	private IEventSubscribe subscribeService = EventSubscribeFactory.getInstance().getEventSubscribe();
	private IEventTracer tracer = EventTracerFactory.getInstance().getEventTracer();

	public String[] sendEvent(IEventServiceDefinition eventServiceDef, IEventDefinition eventDef, Serializable eventData) {
		if (eventDef == null) {
			throw new IllegalArgumentException("EventDefinition is null!");
		}
		if (eventData == null) {
			throw new IllegalArgumentException("EventData is null!");
		}
		SubscriberInfo[] infos = this.subscribeService.queryAll();
		// 没有定义消息订阅者
		if (infos == null || infos.length == 0) {
			return new String[0];
		}
		List<String> eventSerialNOList = new ArrayList<String>();
		for (SubscriberInfo info : infos) {
			if (info != null) {
				// An IllegalArgumentException from the serial-number check leaves this loop, so
				// subscribers after that one get no event.
				String eventSerialNO = sendEvent(info, eventServiceDef, eventDef, eventData);
				if (eventSerialNO != null) {
					eventSerialNOList.add(eventSerialNO);
				}
			}
		}
		return eventSerialNOList.toArray(new String[eventSerialNOList.size()]);
	}

	private String sendEvent(SubscriberInfo info, IEventServiceDefinition eventServiceDef, IEventDefinition eventDef, Serializable eventData) {
		// 判断该订阅者是否对该事件定义感兴趣
		// 当该订阅者对事件定义不感兴趣时，不发送该事件
		if (!isInterest(info, eventDef)) {
			return null;
		}

		IEvent event = buildEvent(info, eventServiceDef, eventDef, eventData);

		// 确保事件序列号不重复
		int maxBuildCount = 0;

		// Up to 11 rebuilds are allowed: the check runs with maxBuildCount from 0 through 11, and
		// the twelfth collision in a row, seen when it is 11, throws.
		while (this.tracer.isExist(event.getSerialNO())) {
			// 超过10次仍无法生成不重复的序列号，则抛出异常
			if (maxBuildCount > 10) {
				throw new IllegalArgumentException("Cannot generate different uuid!");
			}

			event = buildEvent(info, eventServiceDef, eventDef, eventData);
			maxBuildCount++;
		}
		// Retry count starts at zero so the retry limit counts only resends.
		event.setRetryCount(0);

		// 发送事件
		String eventSerialNO = doSendEvent(info, event);

		// 记录追踪 (an event sent was recorded before sending; this records one without sender)
		if (eventSerialNO == null) {
			try {
				this.tracer.record(event);
			} catch (RuntimeException e) {
				log.error("Record event[{0}] fail!", new Object[] { event.getSerialNO() }, e);
			}
		}

		return eventSerialNO;
	}

	/**
	 * A send that throws is only logged and still marked sending (0), so the monitor retries it;
	 * only a missing sender marks it failed. The event is recorded as sending before it is sent,
	 * so that a receipt coming back at once finds it and is not overwritten; a record that fails is
	 * logged, and the event is sent all the same.
	 */
	private String doSendEvent(SubscriberInfo info, IEvent event) {
		log.debug("Send event[eventSerialNO={0}][eventServiceId={1}][eventId={2}][subscribeId={3}][retryCount={4}]",
				new Object[] { event.getSerialNO(), event.getEventServiceId(), event.getEventId(), event.getSubscriberId(), Integer.valueOf(event.getRetryCount()) });

		// Protocol lookup is case-insensitive. A subscriber without detail info (or one removed
		// since) has no protocol, so no sender.
		String protocol = info == null || info.getDetailInfo() == null ? null : info.getDetailInfo().getProtocol();
		IEventSender sender = EventSenderManager.getInstance().getSender(protocol);
		if (sender == null) {
			log.error("Sender[{0}] have no implementation class!", new Object[] { protocol });
			event.setResult(-1);
			return null;
		}
		// 标记为发送中并记录发送的时间
		event.setResult(0);
		event.setSendTime(new Date());
		try {
			this.tracer.record(event);
		} catch (RuntimeException e) {
			log.error("Record event[{0}] fail!", new Object[] { event.getSerialNO() }, e);
		}
		try {
			// Reaching this line means protocol was non-null, so info and its detail info are both
			// non-null.
			sender.send(info.getDetailInfo(), event);
		} catch (Exception e) {
			log.error("Send event[{0}] fail!", new Object[] { event.getSerialNO() }, e);
		}
		return event.getSerialNO();
	}

	private boolean isInterest(SubscriberInfo info, IEventDefinition eventDef) {
		if (info == null || eventDef == null) {
			return false;
		}
		if (info.getSubscriberId() == null || info.getIncludeEvents() == null || eventDef.getId() == null) {
			return false;
		}
		// Exclusion wins, so an id that matches both lists is not of interest. A subscriber with
		// no include patterns gets nothing.
		if (isMatch(eventDef.getId(), info.getIncludeEvents()) && !isMatch(eventDef.getId(), info.getExcludeEvents())) {
			return true;
		}
		return false;
	}

	private boolean isMatch(String token, String[] patterns) {
		if (StringUtil.isNullOrBlank(token)) {
			return false;
		}
		if ((patterns == null) || (patterns.length == 0)) {
			return false;
		}
		for (String pattern : patterns) {
			// Blank patterns are skipped, never matched.
			if (!StringUtil.isNullOrBlank(pattern) && StringUtil.isWildcardMatch(token, pattern)) {
				return true;
			}
		}
		return false;
	}

	private IEvent buildEvent(SubscriberInfo info, IEventServiceDefinition eventServiceDef, IEventDefinition eventDef, Serializable eventData) {
		return this.eventFactory.newEvent(info, eventServiceDef, eventDef, eventData);
	}

	// 对于追踪表中的事件，如果满足重发条件，则进行重发
	public void resendEvent(String eventSerialNO) {
		if (eventSerialNO == null) {
			throw new IllegalArgumentException("EventSerialNO is null!");
		}

		IEvent event = this.tracer.query(eventSerialNO);
		if (event == null) {
			throw new IllegalArgumentException("EventSerialNO[" + eventSerialNO + "] is not existed!");
		}

		// 当事件已经为发送成功或发送失败时，则不再重复发送
		if (event.getResult() != 0) {
			log.warn("ReSend event[{0}] is not need, because result is {1}!",
					new Object[] { event.getSerialNO(), Integer.valueOf(event.getResult()) });
			return;
		}

		doResendEvent(event);
	}

	private void doResendEvent(IEvent event) {
		if (isExceedValidTime(event)) {
			event.setResult(-1);

			// 结果更新，需要记录追踪
			this.tracer.record(event);

			return;
		}

		// 当不进行自动重发或已达到最大重发次数时，则标记为失败并结束
		if (event.getMaxRetryCount() <= 0 || event.getMaxRetryCount() > 0 && event.getRetryCount() >= event.getMaxRetryCount()) {
			event.setResult(-1);
			this.tracer.record(event);
			return;
		}

		// 根据重发策略进行判断，以决定是否进行重发
		IRetrySendEventPolicy policy = RetrySendEventPolicyManager.getInstance().getRetrySendEventPolicy(event.getPolicyClass());

		// When the policy declines, only the record below runs, so the event stays at 0 and is
		// offered again on the next monitor pass.
		if (policy.isNeedRetry(event)) {
			event.setRetryCount(event.getRetryCount() + 1);

			// If this returns null, doSendEvent finds no protocol, sets -1 and returns null, and
			// the record below stores the failure.
			SubscriberInfo info = this.subscribeService.query(event.getSubscriberId());

			if (doSendEvent(info, event) != null) {
				// recorded before it was sent
				return;
			}
		}

		// 无论是否重发，都需要记录追踪
		this.tracer.record(event);
	}

	private boolean isExceedValidTime(IEvent event) {
		if (event.getValidTime() <= 0) {
			return false;
		}

		// validTime counts seconds from createTime. With validTime 60, the event expires once more
		// than 60000 ms have passed; zero or less never expires.
		if (System.currentTimeMillis() > event.getCreateTime().getTime() + event.getValidTime() * 1000) {
			return true;
		}

		return false;
	}
}
