/*
 * Supplies the UDP kind of subscriber detail object: each call to the factory method returns a
 * new, empty UdpSubscriberDetailInfo for the caller to fill in.
 */
package com.icbc.ctp.engine.event.udp.impl;

import com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo;
import com.icbc.ctp.engine.event.udp.api.UdpSubscriberDetailInfoFactory;

public class DefaultUdpSubscriberDetailInfoFactory extends UdpSubscriberDetailInfoFactory {

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.udp.api.UdpSubscriberDetailInfoFactory#newDetailInfo()
	 */
	
	@Override
	public IUdpSubscriberDetailInfo newDetailInfo() {
		return new UdpSubscriberDetailInfo();
	}

}
