/*
 * Holds the UDP part of a subscriber's details, a multicast address and port on top of the
 * inherited subscriber data, and reports its protocol as a fixed string. The values are plain
 * fields that the interface accessors set and read without any checks.
 */
package com.icbc.ctp.engine.event.udp.impl;

import com.icbc.ctp.engine.event.spi.subscribe.SubscriberDetailInfo;
import com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo;

public class UdpSubscriberDetailInfo extends SubscriberDetailInfo implements
		IUdpSubscriberDetailInfo {

	private static final long serialVersionUID = -2954598007702111233L;
	
	private String multicastAddress;
	
	/**
	 * Stays 0 until setMulticastPort is called; there is no range check, so a value outside
	 * 0-65535 is stored exactly as given.
	 */
	private int multicastPort;

	@Override
	public String getProtocol() {
		// The same for every instance, whatever address or port has been set.
		return "udp";
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo#getMulticastAddress()
	 */
	
	@Override
	public String getMulticastAddress() {
		return multicastAddress;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo#setMulticastAddress(java.lang.String)
	 */
	
	@Override
	public void setMulticastAddress(String multicastAddress) {
		this.multicastAddress = multicastAddress;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo#getMulticastPort()
	 */
	
	@Override
	public int getMulticastPort() {
		return multicastPort;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo#setMulticastPort(int)
	 */
	
	@Override
	public void setMulticastPort(int multicastPort) {
		this.multicastPort = multicastPort;
	}

}
