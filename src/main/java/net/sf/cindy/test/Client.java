/*
 * Sends one fixed XML command over TCP and then closes. main opens a socket session to localhost
 * port 12236, attaches a listener that ignores replies, fills a buffer through ex1, writes its
 * bytes with a blocking write, waits ten seconds and closes the session.
 */
package net.sf.cindy.test;

import java.net.InetSocketAddress;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;
import net.sf.cindy.impl.AutoCloseEventGenerator;
import net.sf.cindy.impl.ByteArrayMessage;
import net.sf.cindy.impl.SocketSession;

/**
 * 示例用的客户端
 *  
 */
public class Client {
	public static void main(String[] args) {
		SocketSession session=new SocketSession();
		session.setSocketAddress(new InetSocketAddress("localhost",12236));
		session.setEventGenerator(new AutoCloseEventGenerator());
		session.start(true);
		session.addSessionListener(new SessionAdapter(){	
			public void messageReceived(Session session,Message message){
			}		
		});
		StringBuffer sb=new StringBuffer();
		ex1(sb);
		// getBytes() encodes with the platform default charset, so the bytes sent for the Chinese
		// parameter name depend on the machine running this.
		session.blockWrite(new ByteArrayMessage(sb.toString().getBytes()));
		try {
			// Keeps the session open for ten seconds before close(true); an interrupt only
			// shortens the wait.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
		}
		session.close(true);
	}
	
	private static void ex(StringBuffer sb){
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb
				.append("<APPROOT type=\"BAMC_CONTROL\" from =\"").append(
						"F-CTP").append("\" to=\"F-BAMC\"  mode=\"syn\">");		
		sb.append("<PUBLIC>").
				append("<ID>cmd001</ID>").
				append("<APPSNAME>CTP</APPSNAME>").
				append("<CMDTYPE>2</CMDTYPE>").
				append("<PARAMNAME>SuccessOPAmount</PARAMNAME>").
				append("<VALUE>0</VALUE>").
				append("</PUBLIC>");
		sb.append("<PRIVATE>").
				append("<STATUS></STATUS>").
				append("<MSG></MSG>").
				append("</PRIVATE>");
	
		sb.append("</APPROOT>");
		
	}
	
	/**
	 * Builds the text that main sends: a fixed digit prefix followed directly by an XML command
	 * document.
	 */
	private static void ex1(StringBuffer sb){
		sb.append("000324010000000000000000<?xml  version=\"1.0\" encoding=\"GBK\" ?><APPROOT from=\"F-BAMC\" mode=\"syn\" " +
				"to=\"*\" type=\"BAMC_CONTROL\" ver=\"1.0\"><PUBLIC><ID>291</ID><APPSNAME>F-CTP</APPSNAME><CMDTYPE>1</CMDTYPE>" +
				"<PARAMNAME>可用性事件上送间隔</PARAMNAME><VALUE>180</VALUE></PUBLIC><PRIVATE><STATUS></STATUS>" +
				"<MSG></MSG></PRIVATE></APPROOT>");
	}
}
