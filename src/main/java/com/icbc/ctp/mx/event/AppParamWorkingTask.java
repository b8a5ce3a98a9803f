/*
 * Sends a LogBean's XML message over UDP to the port configured under the key appParam, using the
 * IP, server and charset of the UDPSendDataService bean from the IOC context. A missing service is
 * logged together with the message text. A missing server ends the task without logging, and a
 * send failure is logged with the target IP and port.
 */
package com.icbc.ctp.mx.event;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogBean;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.communicationserver.Server;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.tc.services.UDPSendDataService;

/**
 * UDP客户端操作需要用到的工作实现接口
 */
public class AppParamWorkingTask implements IWorkingTask {

	/**
	 * ctpLog 监控日志
	 */
	private static Log ctpLog = LogFactory.getCtpMxLog();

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

		if (logBean == null) {
			ctpLog.error("->mx","The enents with this type cannot be recognised");
			return;
		}

		// The cast runs before the try block, so a message that is not a String propagates
		// ClassCastException to the caller.
		String sendMsg = (String) logBean.getMessage();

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
			} else {
				ctpLog.error("->mx","UDPSendDataService is not available, message not sent: " + sendMsg);
				return;
			}

			// 获取ip地址
			String ip = service.getIp();

			// 获取端口号
			int port = service.getPort("appParam");

			if (null != udpServer) {
				// A null message throws NullPointerException at getBytes and is caught just below,
				// where it is logged with the target IP and port.
				try {
					// 向UDP客户端发送消息
					udpServer.send(ip, port, sendMsg.getBytes(service
							.getCharSet()));
					if (ctpLog.isDebugEnabled()) {
						ctpLog.debug("->mx",sendMsg);
					}
				} catch (Exception e) {
					ctpLog.error("->mx","AppParamWorkingTask doTask error ip("
							+ ip + ") port(" + port + ")");
				}
			}
		} catch (Exception e) {
			ctpLog.error("->mx",e.toString());
		}
	}


	@Override
	public void doWithProcess() {

	}

}
