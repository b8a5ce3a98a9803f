package net.sf.fentalor.test;

import java.net.InetSocketAddress;

import net.sf.fentalor.Message;
import net.sf.fentalor.Session;
import net.sf.fentalor.SessionAdapter;
import net.sf.fentalor.impl.DatagramSession;

public class UDPServer1 {
	public static void main(String[] args) {
		DatagramSession session=new DatagramSession();
		// InetSocketAddress(port) binds the wildcard address, so datagrams to port 12239 on any
		// local interface arrive here.
		session.setLocalAddress(new InetSocketAddress(12239));
		session.addSessionListener(new SessionAdapter(){	
			public void messageReceived(Session session,Message message){
			}		
		});
		session.start();
	}
}
