/*
 * Supplies the default detail-info object: each newDetailInfo call returns a fresh
 * SubscriberDetailInfo, so callers never share one instance.
 */
package com.icbc.ctp.engine.event.impl.subscribe;

import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberDetailInfoFactory;
import com.icbc.ctp.engine.event.spi.subscribe.SubscriberDetailInfo;

public class DefaultSubscriberDetailInfoFactory extends
		SubscriberDetailInfoFactory {

	@Override
	public ISubscriberDetailInfo newDetailInfo() {
		return new SubscriberDetailInfo();
	}

}
