/*
 * Holds a map from data-type keys, such as the constants below, to port numbers and turns it into
 * one destination address per key, all on the same ip. init() builds those addresses, instantiates
 * the configured Server class by reflection, binds it to the whole address map and starts it. The
 * server runs in blocking or non-blocking mode according to block. init() then logs each key's
 * address and the character set. The same block flag is passed when the server is stopped, either
 * in terminate() or when createServer replaces an existing server.
 */
package com.icbc.ctp.tc.services;

import com.icbc.cte.base.CTEException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.communicationserver.Server;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class UDPSendDataService {
	/**
	 * log
	 */
	private static Log ctpMxLog = LogFactory.getCtpMxLog();
	
	/**
	 * server 实现类
	 */
	private String implServClassName = "";

	/**
	 * 本地IP地址
	 */
	private String ip = "127.0.0.1";
	
	/**
	 * 端口,根据数据类型配置
	 */
	private Map<String, Integer> ports;

	/**
	 * charSet
	 */
	private String charSet = "GBK";
	
	/**
	 * 存放等待发送的数据地址
	 */
	private Map<String, InetSocketAddress> addresses = new HashMap<String, InetSocketAddress>();


	/**
	 * server implement
	 */
	private Server server = null;

	/**
	 * 是否使用阻塞模式 true:是 blocking模式;false:否 nonBlocking模式
	 */
	private boolean block = true;

	/**
	 * 数据类型常量:event
	 */
	public static final String EVENT = "event";
	/**
	 * 数据类型常量:usability
	 */
	public static final String USABILITY = "usability";
	/**
	 * 数据类型常量:appinfo
	 */
	public static final String APPINFO = "appinfo";
	/**
	 * 数据类型常量:stat
	 */
	public static final String STAT = "stat";
	/**
	 * 数据类型常量:appParam
	 */
	public static final String APPPARAM = "appParam";
	/**
	 * 数据类型常量:batch
	 */
	public static final String BATCH = "batch";
	
	/**
	 * 数据类型常量:capability
	 */
	public static final String CAPABILITY = "capability";

	/**
	 * 设置implServClassName
	 * @param implServClassName 名称
	 */
	public void setImplServClassName(String implServClassName) {
		this.implServClassName = implServClassName;
	}
	
	/**
	 * 返回implServClassName
	 * @return implServClassName
	 */
	public String getImplServClassName() {
		return implServClassName;
	}

	/**
	 * 设置ip
	 * @param ip IP地址
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * 返回ip
	 * @return ip
	 */
	public String getIp() {
		return ip;
	}
	
	/**
	 * 返回ports
	 * @return ports
	 */
	public Map<String, Integer> getPorts() {
		return ports;
	}

	/**
	 * 设置ports
	 * @param ports 端口
	 */
	public void setPorts(Map<String, String> ports) {
		// Values are parsed as integers, and an entry that fails is logged and dropped. For
		// example, {"event":"9001","stat":"x"} leaves {"event":9001}. A null map yields an empty
		// map rather than null.
		if (ports != null) {
			this.ports = new HashMap<String, Integer>();
			for (Map.Entry<String, String> entry : ports.entrySet()) {
				try {
					Integer port = Integer.valueOf(entry.getValue());
					this.ports.put(entry.getKey(), port);
				} catch (Exception e) {
					ctpMxLog.info("->mx", e);
				}
			}
		} else {
			this.ports = new HashMap<String, Integer>();
		}
	}
	
	/**
	 * 返回charSet
	 * @return charSet
	 */
	public String getCharSet() {
		return charSet;
	}

	/**
	 * 设置charSet
	 * @param charSet 字符集
	 */
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	/**
	 * 查看是否阻塞
	 * @return block 是否阻塞
	 */
	public boolean isBlock() {
		return block;
	}

	/**
	 * 设置阻塞或者非阻塞
	 * @param block 是否阻塞
	 */
	public void setBlock(boolean block) {
		this.block = block;
	}
	
	/**
	 * 设置目的地址
	 */
	private void setAddresses() {
		if (ports != null && ports.size() > 0) {
			for (Map.Entry<String, Integer> entry : ports.entrySet()) {
				// Every key shares the same ip; each port must lie in 0 to 65535, because
				// InetSocketAddress rejects others with IllegalArgumentException.
				addresses.put(entry.getKey(), new InetSocketAddress(ip, entry
						.getValue()));
			}
		}
	}

	/**
	 * 返回目的地址
	 * @return addresses 目的地址
	 */
	public Map<String, InetSocketAddress> getAddresses() {
		return addresses;
	}

	/**
	 * 获取实际使用的server
	 * @return server
	 */
	public Server getServer() {
		return server;
	}

	/**
	 * 获取端口值
	 * @param key 数据类型
	 * @return port
	 */
	public int getPort(String key) {
		// Returns 0 for a key with no configured port, or when ports is unset.
		int port = 0;
		if (ports != null && ports.containsKey(key)) {
			port = ports.get(key);
		}
		return port;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Addresses are built before the server is created, so startServer can bind the complete
		// map.
		setAddresses();
		createServer(implServClassName);
		if(server != null) {
			startServer();
		}
		if (ports != null) {
			for(Map.Entry<String, Integer> entry : ports.entrySet()) {
				InetSocketAddress address = addresses.get(entry.getKey());
				// Shows the literal host name when resolution failed, otherwise the resolved
				// numeric address.
				String host = address.isUnresolved() ? address.getHostName() : address.getAddress().getHostAddress();
				ctpMxLog.info("->mx", "UDPSendDataService server("+ entry.getKey() +")bind address:"+ host +":" + address.getPort());
			}
		}
		ctpMxLog.info("->mx","UDPSendDataService server use charset: "+charSet);
	}

	/**
	 * 新建server
	 * @param serverClassName server类名
	 */
	private void createServer(String serverClassName) {
		if(server != null) {
			server.stop(block);
			server = null;
		}
		try {
			Class clazz = Class.forName(serverClassName);
			Object serverObject = clazz.newInstance();
			if(serverObject instanceof Server) {
				server = (Server)serverObject;
			} else {
				ctpMxLog.info("->mx", "UDPSendDataService has not implement server interface");
			}
		} catch(Exception e) {
			ctpMxLog.info("->mx", "UDPSendDataService.createServer create instance failed!");
		}
	}

	/**
	 * 启动server
	 */
	private void startServer() {
		// The server is bound to all destination addresses at once, then started in the mode given
		// by block.
		server.bind(addresses);
		server.start(block);
	}

	/**
	 * 停止server
	 * @throws CTEException
	 */
	public void terminate() throws CTEException {
		try {
			server.stop(block);
		} finally {
			// Cleared even if stop throws.
			server = null;
		}
	}
	
}
