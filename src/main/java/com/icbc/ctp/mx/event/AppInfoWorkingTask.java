/*
 * Sends one XML log message over UDP to the port configured under the key appinfo. doTask accepts
 * only a LogBean and fetches the UDPSendDataService bean from the IOC context. It sends the
 * message bytes, encoded in the service's charset, to the service's IP. A missing service or
 * server ends the task without logging.
 */
package com.icbc.ctp.mx.event;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogBean;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.communicationserver.Server;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.tc.services.UDPSendDataService;

import java.io.UnsupportedEncodingException;

/**
 * UDP客户端发送日志的工作类
 */

public class AppInfoWorkingTask implements IWorkingTask {

	/**
	 * ctpMxLog 监控日志
	 */
	private static Log ctpMxLog = LogFactory.getCtpMxLog();

	/**
	 * 执行任务
	 * @param attachment 附件
	 */
	@Override
	public void doTask(Object attachment) {
		// 判断附件是否为LogBean类型
		LogBean logBean = null;
		if (attachment instanceof LogBean){
			logBean = (LogBean) attachment;
		}

		// 附件无法识别
		if (logBean == null) {
			ctpMxLog
					.error("->mx","The events with this type cannot be recognised.");
			return;
		}
		// 附件的message是XML格式的日志信息报文
		String sendMsg = (String) logBean.getMessage();

		// The String cast of the message sits before this try, so a non-String message throws
		// ClassCastException to the caller. A null message instead fails at getBytes below and is
		// logged by the catch.
		try {

			// UDP客户端，发送时使用
			Server udpServer = null;

			// 从IOC中得到配置好的发送服务
			UDPSendDataService service = null;
			Object o = FileSystemXmlApplicationContext.get("UDPSendDataService");

			if (o instanceof UDPSendDataService) {
				service = (UDPSendDataService) o;
			}

			// 获取UDP服务
			if (null != service) {
				udpServer = service.getServer();
			}

			if(null == udpServer){
				return;
			}

			// 获取端口号
			int port = service.getPort("appinfo");
			// A zero or negative port is treated as a configuration error and logged instead of
			// sent.
			if (port > 0) {
				udpServer.send(service.getIp(), port, sendMsg
						.getBytes(service.getCharSet()));
				if (ctpMxLog.isDebugEnabled()) {
					ctpMxLog.debug("->mx",sendMsg);
				}
			} else {
				ctpMxLog.error("->mx","AppInfoWorkingTask.doTask:"
						+ "AppInfo Event Port Config Error.");
			}
		} catch (UnsupportedEncodingException e) {
			ctpMxLog.error("->mx",e);

		} catch (Exception e) {
			ctpMxLog.error("->mx",e);

		}
	}


	@Override
	public void doWithProcess() {

	}

}
