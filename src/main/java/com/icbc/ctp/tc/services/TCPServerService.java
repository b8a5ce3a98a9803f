/*
 * Starts a receiving server of a configurable Server class on a local port, with handler objects,
 * named by class, attached before it starts. init() instantiates the server class by reflection
 * and instantiates each handler name the same way. It then binds to the port on every local
 * address, applies the character set and starts the server. The server and the character set are
 * static, so every instance shares them and a later init() stops and replaces the server built by
 * an earlier one. terminate() stops the server and clears the shared reference.
 */
package com.icbc.ctp.tc.services;

import com.icbc.cte.base.CTEException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.communicationserver.Server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class TCPServerService {
	/**
	 * log
	 */
	private static Log ctpMxLog = LogFactory.getCtpMxLog();
	
	/**
	 * server 实现类
	 */
	private String implServClassName = "com.icbc.ctp.communicationserver.CindyTCPServer";
	
	/**
	 * port
	 */
	private int port = 12236;
	
	/**
	 * charSet
	 */
	private static String charSet = "GBK";
	
	/**
	 * 对于接收到的数据服务器操作handler
	 */
	private List<String> handlers = new ArrayList<String>();
	
	/**
	 * Shared by all instances; null until createServer succeeds and again after terminate.
	 */
	private static Server server = null;


	/**
	 * 返回implServClassName
	 * @return implServClassName
	 */
	public String getImplServClassName() {
		return implServClassName;
	}

	/**
	 * 设置implServClassName
	 * @param serverClassName 名称
	 */
	public void setImplServClassName(String serverClassName) {
		// A null or blank name is ignored, so the default class name stays in effect.
		if(serverClassName != null && serverClassName.trim().length() > 0) {
			this.implServClassName = serverClassName;
		}
	}

	/**
	 * 返回port
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 设置port
	 * @param port 端口
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 返回charSet
	 * @return charSet
	 */
	public static String getCharSet() {
		return charSet;
	}

	/**
	 * 设置charSet
	 * @param charSet 字符集
	 */
	public static void setCharSet(String charSet) {
		TCPServerService.charSet = charSet;
	}

	/**
	 * 返回handlers
	 * @return handlers
	 */
	public List<String> getHandlers() {
		return handlers;
	}

	/**
	 * 设置handlers
	 * @param handlers handler类名列表
	 */
	public void setHandlers(List<String> handlers) {
		this.handlers = handlers;
	}

	
	/**
	 * initialization
	 */
	public void init() {
		createServer(implServClassName);
		if(server != null) {
			// InetSocketAddress(port) uses the wildcard address, so the server listens on all
			// local interfaces.
			InetSocketAddress address = new InetSocketAddress(port);
			addServerHandler();
			initServer(address);
		}
	}
	
	private void createServer(String serverClassName) {
		if(server != null) {
			server.stop();
			server = null;
		}
		try {
			Class<?> clazz = Class.forName(serverClassName);
			Object serverObject = clazz.newInstance();
			if(serverObject instanceof Server) {
				server = (Server)serverObject;
			} else {
				ctpMxLog.info("->mx", "TCPServerService has not implement server interface!");
			}
		} catch(Exception e) {
			ctpMxLog.info("->mx", "TCPServerService.createServer create instance failed!");
		}
	}
	
	private void addServerHandler() {
		// Handlers are added in list order; names that fail to load are logged and skipped, and
		// the rest are still added.
		for(String handlerName:handlers) {
			Object handler = getHandler(handlerName);
			if(null != handler) {
				server.addHandler(handler);
			}
		}		
	}
	
	private Object getHandler(String handlerName) {
		Object handlerObject = null;
		try {
			Class<?> clazz = Class.forName(handlerName);
			// Needs an accessible no-argument constructor; any failure leaves handlerObject null.
			handlerObject = clazz.newInstance();
		} catch(Exception e) {
		}
		if(handlerObject != null) {
			return handlerObject;
		} else {
			ctpMxLog.info("->mx", "TCPServerService create handler object("+handlerName+")failed");
			return null;
		}
	}
	
	private void initServer(InetSocketAddress address) {
		server.bind(address);
		// A null or empty charSet leaves the server's own setting untouched.
		if(charSet != null && !"".equals(charSet)) {
			server.setCharSet(charSet);
			if(ctpMxLog.isDebugEnabled()){
				ctpMxLog.debug("->mx", "CharSet of TCPServerService setting success: "+charSet);
			}
		}
		server.start();
	}
	
	public void terminate() throws CTEException { 
		try {
			server.stop();
		} finally {
			// Cleared even if stop throws, so a later init creates a new server without trying to
			// stop the old one.
			server = null;
		}
	}
	
}
