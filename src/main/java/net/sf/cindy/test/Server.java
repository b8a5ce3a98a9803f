/*
 * Runs a TCP server on port 13214 that answers every received message with the same fixed XML
 * document. The listener is attached before start(true) is called.
 */
package net.sf.cindy.test;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;
import net.sf.cindy.impl.AutoCloseEventGenerator;
import net.sf.cindy.impl.ByteArrayMessage;
import net.sf.cindy.impl.SimpleServerSocketSession;

public class Server {

	public static void main(String[] args) {
		SimpleServerSocketSession session=new SimpleServerSocketSession();
		session.setEventGenerator(new AutoCloseEventGenerator());
		session.setListenPort(13214);
		session.addSocketSessionListener(new SessionAdapter(){	
			public void messageReceived(Session session,Message message){
				
				try {
					// Pauses 10 ms before each reply; the content of the received message is never
					// read.
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}				
				String xml="<?xml version='1.0' encoding='gb2312'?><Check><checktype>03</checktype><system>15</system><agentno>1501</agentno><transno>1001</transno><processno>NULL</processno><site>203.0.113.17</site><status>0</status><msg>监控返回信息</msg></Check>";
				session.blockWrite(new ByteArrayMessage(xml.getBytes()));		
			}		
		});
		session.start(true);
	}
}
