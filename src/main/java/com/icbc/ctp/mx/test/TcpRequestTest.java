/*
 * Opens a TCP session to a local port and, every 100 seconds without end, sends one XML request
 * framed by a fixed-width text header. switchTest builds the frame from getXml and getLength and
 * owns the send loop. checkService and setUserValve each open their own session to the same port,
 * send one XML string with no header, wait one second and close. Every session registers a
 * listener whose messageReceived does nothing, so received messages are ignored.
 */
package com.icbc.ctp.mx.test;

import java.net.InetSocketAddress;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;
import net.sf.cindy.impl.AutoCloseEventGenerator;
import net.sf.cindy.impl.ByteArrayMessage;
import net.sf.cindy.impl.SocketSession;

public class TcpRequestTest {
	
	public static void main(String[] args) {
		switchTest();
	}

	private static void switchTest(){
		SocketSession session = new SocketSession();
		session.setSocketAddress(new InetSocketAddress("127.0.0.1",12236));
		session.setEventGenerator(new AutoCloseEventGenerator());
		/* 启动 */
		session.start(true);
		session.addSessionListener(new SessionAdapter(){
			public void messageReceived(Session session, Message message){
				
			}
		});
		String xmlStr = getXml();
		String length = getLength(xmlStr);
		// The frame is a 24-character header followed by the XML. The header is the six-digit
		// length from getLength, then the literal fields 01, 0000, 00000000 and 0000. The length
		// counts only the XML, not the header, so a 320-character body gives a frame starting
		// 000320010000.
		String message = length + "01" + "0000"+"00000000"+"0000"+xmlStr;
		while(true){
			try {
				// getBytes uses the platform default charset; every character of this XML is
				// ASCII, so the byte count sent matches the character count written in the header.
				session.blockWrite(new ByteArrayMessage(message.toString().getBytes()));
				// Sleeps 100,000 ms, so a frame goes out roughly every 100 seconds; an interrupt
				// is only printed and the loop continues.
				Thread.sleep(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static String getXml(){
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb.append("<APPROOT type=\"BAMC_SWITCH\" ver=\"1.1\" from =\"F-AMC\" to=\"CTP\" mode=\"syn\">");
		sb.append("<PUBLIC>");
		sb.append("<ID>0001</ID>");
		sb.append("<APPSNAME>CTP</APPSNAME>");
		sb.append("<SWITCHTYPE>1</SWITCHTYPE>");
		sb.append("<CHANNELTYPE>0</CHANNELTYPE>");
		sb.append("<ACTION>0</ACTION>");
		sb.append("</PUBLIC>");
		sb.append("<PRIVATE>");
		sb.append("<STATUS></STATUS>");
		sb.append("<MSG></MSG>");
		sb.append("</PRIVATE>");
		sb.append("</APPROOT>");
		return sb.toString();
	}
	
	/**
	 * Left-pads the decimal character count with zeros to six digits, so 320 gives 000320. A count
	 * of a million or more makes 6 - len negative, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String getLength(String xmlContent){
		Integer i = xmlContent.length();
		String strLen = i.toString();
		int len = strLen.length();
		String strBefore = "000000".substring(0, 6 - len);
		return strBefore + strLen;
	}
	
	private static void checkService(){
		SocketSession session = new SocketSession();
		session.setSocketAddress(new InetSocketAddress("localhost",12236));
		session.setEventGenerator(new AutoCloseEventGenerator());
		/* 启动 */
		session.start(true);
		session.addSessionListener(new SessionAdapter(){
			public void messageReceived(Session session, Message message){
				
			}
		});
		
		String serviceCheck ="<?xml version='1.0' encoding='gb2312' ?><Check><checktype>监控命令类型</checktype><system>tss</system><agentno>ctp</agentno><transno>serviceStatus</transno><processno>socketClient</processno><site>localhost</site></Check>";
		// Sent as raw bytes with no length header, unlike the frame built in switchTest.
		session.blockWrite(new ByteArrayMessage(serviceCheck.getBytes()));
		/* 暂停 */
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		/* 关闭 */
		session.close();
	}
	
	private static void setUserValve(){
		SocketSession session = new SocketSession();
		session.setSocketAddress(new InetSocketAddress("localhost",12236));
		session.setEventGenerator(new AutoCloseEventGenerator());
		/* 启动 */
		session.start(true);
		session.addSessionListener(new SessionAdapter(){
			public void messageReceived(Session session, Message message){
				
			}
		});
		
		String controlCheck = "<?xml version='1.0' encoding='gb2312' ?><APPROOT from='BAMC' mode='syn'><PRIVATE><REQUEST><ID>1111</ID><SYS>tss</SYS><APP>ctp</APP><PARAM>setUserValve</PARAM><TRAN>valveSetter</TRAN><VALUE>1</VALUE></REQUEST><RESPONSE><STATUS></STATUS><MSG></MSG></RESPONSE></PRIVATE></APPROOT>";
		// Same sequence as checkService: a header-less XML request, a one-second wait for any
		// reply, then close.
		session.blockWrite(new ByteArrayMessage(controlCheck.getBytes()));
		/* 暂停 */
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		/* 关闭 */
		session.close();
	}
}
