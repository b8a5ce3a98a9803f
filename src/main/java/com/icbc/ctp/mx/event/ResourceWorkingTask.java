/*
 * Forwards a LogBean's message unchanged over UDP to the service's "event" port, but only while
 * alternation switch "1" is open. The UDP service is looked up by name on each call, and any
 * exception is logged instead of being thrown.
 */
package com.icbc.ctp.mx.event;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogBean;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.communicationserver.Server;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.tc.services.UDPSendDataService;

/**
 * 资源使用及运行状态任务
 */
public class ResourceWorkingTask implements IWorkingTask {
	private static Log ctpMxLog = LogFactory.getCtpMxLog();

	@Override
	public void doWithProcess() {
		
	}

	@Override
	public void doTask(Object attachment) {
		// The switch is checked before the attachment, so a bad attachment is not logged while the
		// switch is closed.
		if(MonitorManager.getInstance().isAlternationSwitchOpen("1")) {
			LogBean logBean = null;
			if (attachment instanceof LogBean)
				logBean = (LogBean) attachment;
			if (null == logBean) {
				ctpMxLog.error("->mx", "The attachments of task ProcessErrorWorkingTask is null or not LogBean");
				return;
			}

			String sendMsg = (String) logBean.getMessage();
			try {
				Server udpServer = null;
				UDPSendDataService service = null;
				Object o = FileSystemXmlApplicationContext.get("UDPSendDataService");
				if (o instanceof UDPSendDataService) {
					service = (UDPSendDataService) o;
				}
				// With no service, udpServer stays null and the send below is skipped without a
				// log entry.
				if (null != service) {
					udpServer = service.getServer();
				}
				if (null != udpServer) {

					// Uses the same "event" port that ErrorWorkingTask uses.
					int port = service.getPort("event");
					// 发送信息到目标机器
					udpServer.send(service.getIp(), port, sendMsg.getBytes(service.getCharSet()));
					if (ctpMxLog.isDebugEnabled()) {
						ctpMxLog.debug("->mx", sendMsg);//输出到日志文件
					}
				}

			} catch (Exception e) {
				// Logs the exception itself rather than its text.
				ctpMxLog.error("->mx", e);
			}
		}
	}

}
