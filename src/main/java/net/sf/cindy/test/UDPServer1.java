/*
 * Binds a UDP session to local port 12239 and starts it with a listener that discards every
 * received message.
 */
package net.sf.cindy.test;

import java.net.InetSocketAddress;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;
import net.sf.cindy.impl.DatagramSession;

public class UDPServer1 {
	public static void main(String[] args) {
		DatagramSession session=new DatagramSession();
		session.setLocalAddress(new InetSocketAddress(12239));
		session.addSessionListener(new SessionAdapter(){	
			public void messageReceived(Session session,Message message){
			}		
		});
		session.start();
	}
}
