/*
 * Builds a Server implementation by reflection from a configured class name, binds it to one ip
 * and port, and forwards outgoing strings to it. Configuration comes either from the setters
 * followed by init() or from the attributes of an XML node passed to initializeFrom. Both paths
 * run createServer and then initServer, and each call first stops and discards any server built
 * before. The server field stays null when the class cannot be loaded or does not implement
 * Server, and then nothing is bound.
 */
package com.icbc.ctp.tc.services;

import com.icbc.cte.base.CTEException;
import com.icbc.cte.base.Service;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.communicationserver.Server;

import java.net.InetSocketAddress;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TCPSendDataService extends Service {
	/**
	 * log
	 */
	private static Log ctpLog = LogFactory.getCtpLog();

	/**
	 * ip
	 */
	private String ip = "127.0.0.1";

	/**
	 * port
	 */
	private int port;

	/**
	 * server 实现类
	 */
	private String implServClassName = "";
	
	/**
	 * server 
	 */
	private Server server = null;
	
	public Server getServer() {
		return server;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	public void setImplServClassName(String implServClassName) {
		this.implServClassName = implServClassName;
	}

	public String getImplServClassName() {
		return implServClassName;
	}
	
	public void init() {
		createServer(implServClassName);
		if(server != null) {
			initServer();
		}
	}

	@Override
	public Object initializeFrom(Node aNode) {
				// Each attribute is read in its own try, so a missing one leaves the earlier value
				// in place. No "ip" keeps the current ip, and an absent or non-numeric "port"
				// keeps the current port and is logged. No "serverClassName" leaves the name null,
				// which createServer then reports as a failed instantiation.
				NamedNodeMap attrMap = aNode.getAttributes();
				String serverClassName = null;
				try {
					ip = attrMap.getNamedItem("ip").getNodeValue().trim();
				} catch (Exception e) {
				}
				try {
					serverClassName = attrMap.getNamedItem("serverClassName").getNodeValue().trim(); 
				} catch (Exception e) { 
				}
				try {
					port = Integer.parseInt(attrMap.getNamedItem("port").getNodeValue().trim());
				} catch (Exception e) {
					ctpLog.info("->mx", e);
				}
				ctpLog.info("->communication","TCP send to IP:"+ip+"=====port:"+port+"server");
				createServer(serverClassName);
				if(server != null) {
					initServer();
				}
			return null;
	}
	
	/**
	 * Sends the message through the server built at init.
	 */
	public void send(String message) {
		// server is null until init or initializeFrom has created one.
		server.send(message);
	}

	private void initServer() {
		ctpLog.info("->mx", "TCPSendDataService->initServer:start server");
		// Binds to the address resolved from ip and port, then starts the server.
		server.bind(new InetSocketAddress(ip, port));
		server.start();
		ctpLog.info("->mx", "TCPSendDataService->initServer:end of starting server");
		}

	@Override
	public void terminate() throws CTEException { 
		// Exceptions from stop are ignored; only Errors get past the inner catch and are rethrown
		// by the outer one.
		try{
			try { 
				server.stop();
			} catch(Exception e) {
			}
		} catch(Throwable e) {
			throw e;
		} 
	}
	
	private void createServer(String serverClassName) {
		// Stops the previous server before replacing it.
		if(server != null) {
			server.stop();
			server = null;
		}
		try {
			Class clazz = Class.forName(serverClassName);
			Object serverObject = clazz.newInstance();
			if(serverObject instanceof Server) {
				server = (Server)serverObject;
			} else {
				ctpLog.error("->communication", "server object deploy has not implement server interface!");
			}
		} catch(Exception e) {
			ctpLog.error("->communication", "instantiated server object"+serverClassName+"failed!");
		}
	}

}
