/*
 * Starts four datagram sessions bound to local ports 12237, 12235, 12238 and 12239, each with a
 * listener that ignores what it receives. main only binds and starts them; it neither sends
 * anything nor closes any session.
 */
package com.icbc.ctp.mx.test;

import java.net.InetSocketAddress;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;
import net.sf.cindy.impl.DatagramSession;

public class UdpSendTest {

	 public static void main(String[] args) {
		  DatagramSession appinfosession = new DatagramSession();
		  // An address built from a port alone binds to that port on the wildcard address, so
		  // datagrams arriving on any local interface reach this session.
		  appinfosession.setLocalAddress(new InetSocketAddress(12237));
		  appinfosession.addSessionListener(new SessionAdapter(){
			  public void messageReceived(Session session, Message message){
				  
			  }
		  });
		  
		  /* 启动 会话*/  
		  appinfosession.start();
		  
		  
		  DatagramSession eventsession = new DatagramSession();
		  eventsession.setLocalAddress(new InetSocketAddress(12235));
		  eventsession.addSessionListener(new SessionAdapter(){
			  public void messageReceived(Session session, Message message){
				  
			  }
		  });
		  
		  /* 启动 会话*/  
		  eventsession.start();
		  
		  DatagramSession usabilitysession = new DatagramSession();
		  usabilitysession.setLocalAddress(new InetSocketAddress(12238));
		  usabilitysession.addSessionListener(new SessionAdapter(){
			  public void messageReceived(Session session, Message message){
				  
			  }
		  });
		  
		  /* 启动 会话*/  
		  usabilitysession.start();
		  
		  DatagramSession statsession = new DatagramSession();
		  statsession.setLocalAddress(new InetSocketAddress(12239));
		  statsession.addSessionListener(new SessionAdapter(){
			  public void messageReceived(Session session, Message message){
				  
			  }
		  });
		  
		  /* 启动 会话*/  
		  statsession.start();
		  
	 }
}
