/*
 * Sends one event to a UDP multicast subscriber. doSend takes the group address and port from the
 * subscriber info and opens a socket bound to that port. It joins the group, sends the
 * toMessageData text as a single datagram, and leaves the group. The socket is closed in every
 * case.
 */
package com.icbc.ctp.engine.event.udp.api;

import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.spi.send.AbstractEventSender;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * UDP协议的事件发送对象。
 * 
 */
public class UdpEventSender extends AbstractEventSender
{
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.spi.send.AbstractEventSender#doSend(com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo, com.icbc.ctp.engine.event.api.IEvent)
	 */
	@Override
	protected void doSend(ISubscriberDetailInfo detailInfo, IEvent event)
			throws Exception
	{
		if (!(detailInfo instanceof IUdpSubscriberDetailInfo))
		{
			throw new IllegalArgumentException("SubscriberDetailInfo is not Udp!");
		}
		IUdpSubscriberDetailInfo udp = (IUdpSubscriberDetailInfo)detailInfo;
		
		MulticastSocket socket = null;
		try
		{
			InetAddress group = InetAddress.getByName(udp.getMulticastAddress());
			socket = new MulticastSocket(udp.getMulticastPort());
			
			//加入目标地址组
			socket.joinGroup(group);
			socket.setLoopbackMode(false);
			
			// getBytes uses the platform default charset, so receivers must decode with the same
			// charset.
			byte[] message = toMessageData(event).getBytes();
			DatagramPacket outPacket = new DatagramPacket(message, message.length,
					group, udp.getMulticastPort());
			
			//发送消息
			socket.send(outPacket);
			
			//离开组。
			socket.leaveGroup(group);
		} catch (Throwable e)
		{
			// Every failure, including UnknownHostException for a bad address, is rethrown as a
			// plain Exception. Its text includes the subscriber's toString.
			throw new Exception("UDP send event [" + detailInfo + "] error,", e);
		} finally
		{
			if (socket != null)
			{
				socket.close();
			}
		}
	}
}
