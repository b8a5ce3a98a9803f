/*
 * Holds the process-wide JmsSubscriberDetailInfoFactory, resolved once on first use through
 * FactoryFinder with DefaultJmsSubscriberDetailInfoFactory's name passed as the default.
 * JmsSubscriberDetailInfoResolver calls newDetailInfo for each parsed subscriber.
 */
package com.icbc.ctp.engine.event.jms.api;

import com.icbc.ctp.engine.event.jms.impl.DefaultJmsSubscriberDetailInfoFactory;
import com.icbc.ctp.engine.event.spi.FactoryFinder;

/**
 * 功能描述 ：根据规范，实例化一个IJmsSubscriberDetailInfo对象
 */
public abstract class JmsSubscriberDetailInfoFactory {

	private static volatile JmsSubscriberDetailInfoFactory instance;

	/**
	 * 返回JmsSubscriberDetailInfoFactory实例
	 */
	public static JmsSubscriberDetailInfoFactory getInstance() {
		// Double-checked locking: the volatile field makes the published instance visible to
		// threads that skip the lock.
		if (instance == null) {
			synchronized (JmsSubscriberDetailInfoFactory.class) {
				if (instance == null) {
					instance = (JmsSubscriberDetailInfoFactory) FactoryFinder.find(
							JmsSubscriberDetailInfoFactory.class.getName(),
							DefaultJmsSubscriberDetailInfoFactory.class.getName(),
							JmsSubscriberDetailInfoFactory.class.getClassLoader());
				}
			}
		}
		return instance;
	}

	public abstract IJmsSubscriberDetailInfo newDetailInfo();
}
