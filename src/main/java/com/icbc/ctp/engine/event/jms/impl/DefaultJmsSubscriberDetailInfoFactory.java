/*
 * Default factory, whose name JmsSubscriberDetailInfoFactory.getInstance passes to FactoryFinder;
 * each newDetailInfo call returns a fresh JmsSubscriberDetailInfo, so callers never share one.
 */
package com.icbc.ctp.engine.event.jms.impl;

import com.icbc.ctp.engine.event.jms.api.IJmsSubscriberDetailInfo;
import com.icbc.ctp.engine.event.jms.api.JmsSubscriberDetailInfoFactory;

/**
 * 功能描述 ：返回JmsSubscriberDetailInfo对象
 */
public class DefaultJmsSubscriberDetailInfoFactory extends JmsSubscriberDetailInfoFactory {

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.jms.api.JmsSubscriberDetailInfoFactory#newDetailInfo()
	 */
	@Override
	public IJmsSubscriberDetailInfo newDetailInfo() {
		return new JmsSubscriberDetailInfo();
	}
}
