/*
 * Sends performance statistics carried in a LogBean to the UDP service's "stat" port. doTask
 * checks only the attachment type and then calls sendMess. It checks no monitor switch, so every
 * valid LogBean gets a send attempt. sendMess turns the message into text, finds the service in
 * the XML application context, and logs any failure instead of throwing it.
 */
package com.icbc.ctp.mx.event;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogBean;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.communicationserver.Server;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.tc.services.UDPSendDataService;

/**
 * 性能监控任务
 */
public class StatWorkingTask implements IWorkingTask {
    private static Log ctpMxLog = LogFactory.getCtpMxLog();

    @Override
    public void doWithProcess() {

    }

    @Override
    public void doTask(Object attachment) {

        LogBean logBean = null;
        if (attachment instanceof LogBean)
            logBean = (LogBean) attachment;
        // A null attachment or one of another type is logged and dropped.
        if (null == logBean) {
            ctpMxLog.error("->mx", "The attachments of task StatWorkingTask is null or not LogBean");
            return;
        }

        sendMess(logBean);

    }


    /**
     * 发送信息
     *
     * @param logBean
     */
    private void sendMess(LogBean logBean) {

        Object message = logBean.getMessage();
        if (null == message) {
            return;
        }
        // toString accepts a message of any type, unlike the String casts in the other tasks.
        String sendMsg = message.toString();
        try {
            /*
             * 发送信息 要求：
             * ===================
             * 加载配置文件中，发送信息所需配置
             */
            Server udpServer = null;
            UDPSendDataService service = null;
            // The service is looked up on each send; if it is missing or of another type, the
            // method returns without logging.
            Object o = FileSystemXmlApplicationContext.get("UDPSendDataService");
            if (o instanceof UDPSendDataService) {
                service = (UDPSendDataService) o;
            }
            if (null != service) {
                udpServer = service.getServer();
            } else {
                return;
            }
            String ip = service.getIp();
            // Statistics go to their own "stat" port, separate from the event and usability ports.
            int port = service.getPort("stat");
            if (null != udpServer) {
                try {
                    udpServer.send(ip, port, sendMsg.getBytes(service.getCharSet()));
                    if (ctpMxLog.isDebugEnabled()) {
                        ctpMxLog.debug("->mx", sendMsg);//输出到日志文件
                    }
                } catch (Exception e) {
                    // Only the destination is logged; the exception is not rethrown, so the
                    // calling thread carries on.
                    ctpMxLog.error("->mx", "StatWorkingTask sendMess error ip(" + ip + ") port(" + port + ")");
                }
            }

        } catch (Exception e) {
            // Covers failures in the service lookup and in reading its settings.
            ctpMxLog.error("->mx,Error occurred during sending statistics information to monitored applications", e.toString());
        }

    }
}
