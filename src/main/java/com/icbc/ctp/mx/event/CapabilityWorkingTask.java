/*
 * Sends performance report messages over UDP to the port configured under the key capability,
 * using the IP, server and charset of the UDPSendDataService bean from the IOC context.
 * Attachments that are not a LogBean are logged and dropped. A missing service or server ends the
 * task without logging.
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
public class CapabilityWorkingTask implements IWorkingTask {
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
		LogBean logBean = null;

		// 判断附件是否为LogBean类型
		if (attachment instanceof LogBean){
			logBean = (LogBean) attachment;
		}

		if (logBean == null) {
			ctpMxLog
					.error("->mx","The attachments of task CapabilityWorkingTask is null or not LogBean");
			return;
		}
		// toString accepts any message object, but a null message throws NullPointerException
		// here, outside the try block.
		String sendMsg = logBean.getMessage().toString();

		try {
			// UDP服务器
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
				return;
			}

			// 获取ip地址
			String ip = service.getIp();
			// 获取端口号
			int port = service.getPort("capability");

			if (null != udpServer) {
				try {
					// 向UDP客户端发送消息
					udpServer.send(ip, port, sendMsg.getBytes(service
							.getCharSet()));
					// 调试模式
					if (ctpMxLog.isDebugEnabled()) {
						ctpMxLog.debug("->mx",sendMsg);
					}
				} catch (Exception e) {
					ctpMxLog
							.error("->mx","CapabilityWorkingTask sendMess error ip("
									+ ip + ") port(" + port + ")");
				}
			}
		} catch (Exception e) {
			// This outer catch covers the bean lookup and any getServer, getIp or getPort failure,
			// and it logs the exception itself.
			ctpMxLog.error("->mx","Error occurred during sending performance information",e);
		}

	}

	@Override
	public void doWithProcess() {

	}

}
