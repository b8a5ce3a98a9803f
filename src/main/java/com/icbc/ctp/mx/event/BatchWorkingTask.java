/*
 * Sends batch XML messages from a LogBean over UDP to the port configured under the key batch.
 * doTask checks the attachment type and hands the bean to sendMess. sendMess looks up the
 * UDPSendDataService bean in the IOC context and sends the message bytes, encoded in the service's
 * charset, to the service's IP.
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
public class BatchWorkingTask implements IWorkingTask {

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
			ctpLog.error("->mx","The attachments of task UsabilityWorkingTask is null or not LogBean");
			return;
		}
		sendMess(logBean);
	}

	/**
	 * 向UDP服务器端发送批量数据
	 * @param logBean 日志
	 */
	private void sendMess(LogBean logBean) {
		// UDP服务器
		Server udpServer = null;
		// 从IOC中得到配置好的发送服务
		UDPSendDataService service = null;
		String sendMsg = null;

		sendMsg = (String) logBean.getMessage();
		// A null message returns before any service lookup, and nothing is logged.
		if (sendMsg == null) {
			return;
		}

		try {
			Object o = FileSystemXmlApplicationContext.get("UDPSendDataService");

			if (o instanceof UDPSendDataService) {
				service = (UDPSendDataService) o;
			}

			// 获取UDP服务
			if (null == service) {
				// Unlike a missing server, a missing or wrongly typed service bean is logged.
				ctpLog.error("->mx","The UDPSendDataService bean is null or not UDPSendDataService");
				return;
			}
			udpServer = service.getServer();

			String ip = service.getIp();
			// 获取端口号
			int port = service.getPort("batch");

			if (null != udpServer) {
				try {
					// 向UDP客户端发送消息
					udpServer.send(ip, port, sendMsg.getBytes(service
							.getCharSet()));
					if (ctpLog.isDebugEnabled()) {
						ctpLog.debug("->mx",sendMsg);
					}
				} catch (Exception e) {
					// Failures while sending are caught here, so only the destination is logged
					// and doTask returns normally.
					ctpLog.error("->mx","BatchWorkingTask doTask error ip is ("
							+ ip + ") port is (" + port + ")");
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
