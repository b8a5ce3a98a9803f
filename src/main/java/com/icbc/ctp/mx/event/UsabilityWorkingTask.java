/*
 * Sends usability information from a LogBean to the UDP service's "usability" port. doTask first
 * rejects an attachment that is not a LogBean, then sends only while alternation switch "2" is
 * open. sendMess looks up the service by name on each call, skips the send if no service or server
 * is found, and logs failures without rethrowing them.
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
 * 可用性监控任务
 */
public class UsabilityWorkingTask implements IWorkingTask {
	private static Log ctpMxLog = LogFactory.getCtpMxLog();

	@Override
	public void doWithProcess() {
	}

	@Override
	public void doTask(Object attachment) {

		LogBean logBean = null;
		if (attachment instanceof LogBean)
			logBean = (LogBean) attachment;
		// The attachment is checked before the switch, so a bad attachment is logged even while
		// sending is turned off.
		if (null == logBean) {
			ctpMxLog.error("->mx", "The attachments of task UsabilityWorkingTask is null or not LogBean");
			return;
		}
		if(MonitorManager.getInstance().isAlternationSwitchOpen("2")) {
			sendMess(logBean);
		}
		
	}
	
	/**
	 * 发送信息
	 * @param logBean
	 */
	private void sendMess(LogBean logBean) {

		String sendMsg = (String)logBean.getMessage();
		// A LogBean with no message produces no send and no log entry.
		if(null == sendMsg) {
			return ;
		}
		try {
			/*
			 * 发送信息
			 * 要求：
			 * ===================
			 * 加载配置文件中，发送信息所需配置
			 */
			Server udpServer = null;
			UDPSendDataService service = null;
			Object o =FileSystemXmlApplicationContext.get("UDPSendDataService");
			if (o instanceof UDPSendDataService) {
				service = (UDPSendDataService) o;
			}
			// If the service is missing or of another type, nothing is sent and nothing is logged.
			if(null == service) {
				return;
			}
			udpServer = service.getServer();
			String ip = service.getIp();
			// Usability data has its own port key, separate from "event" and "stat".
			int port = service.getPort("usability");
			if(null != udpServer) {
			    try {
                    udpServer.send(ip, port, sendMsg.getBytes(service.getCharSet()));
                    if(ctpMxLog.isDebugEnabled()) {
                        ctpMxLog.debug("->mx", sendMsg);//输出到日志文件
                    }                    
                } catch (Exception e) {
                    // A failed send is logged with its destination and not rethrown.
                    ctpMxLog.error("->mx", "UsabilityWorkingTask sendMess error ip(" + ip + ") port(" + port + ")");
                }
			}
		} catch (Exception e) {
			// Covers failures in the lookup and in reading the service settings.
			ctpMxLog.error("->mx,Error occurred during sending available information to monitored applications",e.toString());
		}
	}		

}
