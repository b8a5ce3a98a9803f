/*
 * Counts repeated error events for each event code and transaction code pair, and sends an XML
 * event packet over UDP when the monitor settings allow it. doTask reads the type and operation
 * name from a LogBean attachment and looks up the matching TransBean. It bumps that bean's count
 * and asks the bean whether the new count calls for a message. If so, getTransactionPacket builds
 * the packet, which is stored in the LogBean and passed to sendMess. sendImmediately sends the
 * current count without counting. sendMess finds the UDP service in the XML application context
 * and sends to its "event" port, logging failures rather than throwing them.
 */
package com.icbc.ctp.mx.event;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogBean;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.checker.TransBean;
import com.icbc.cte.mc.checker.TransactionMonitor;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.communicationserver.Server;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.mx.assemble.event.TransactionPacket;
import com.icbc.ctp.tc.services.UDPSendDataService;

/**
 * 事件监控任务
 */
public class ErrorWorkingTask implements IWorkingTask {
    private static Log ctpMxLog = LogFactory.getCtpMxLog();

    /**
     * Nothing needs to happen after a task ends; the method exists only to meet the interface.
     */
    @Override
    public void doWithProcess() {

    }

    @Override
    public void doTask(Object attachment) {

        // When collection switch "1" is closed, the whole task is skipped, including the
        // attachment check.
        if(MonitorManager.getInstance().isCollectionSwitchOpen("1")) {
            LogBean logBean = null;
            if (attachment instanceof LogBean)
                logBean = (LogBean) attachment;
            // Reached both for a null attachment and for an attachment of any other type; either
            // is logged and dropped.
            if (null == logBean) {
                ctpMxLog.error("->mx", "The attachments of task ProcessErrorWorkingTask is null or not LogBean");
                return;
            }

            String eventcode = logBean.getType();
            String transcode = logBean.getOpName();
            /*
             * 得到bean
             */
            TransBean tBean = TransactionMonitor.getInstance().getTransBean(eventcode, transcode);
            // A pair with no registered bean is neither counted nor reported.
            if (tBean != null) {
                int i = tBean.getCount();
                // At the cap, addCount is not called, so i keeps the value from getCount; for
                // example, a count of Integer.MAX_VALUE is reported as Integer.MAX_VALUE on every
                // later event.
                if (i < Integer.MAX_VALUE) {
                    i = tBean.addCount();
                }
                // Counting depends only on the collection switch, but sending also needs
                // alternation switch "1" and a yes from isSendMsg for the updated count.
                if (MonitorManager.getInstance().isAlternationSwitchOpen("1") && tBean.isSendMsg(i)) {
                    String curLevel = tBean.getCurLevel(i);
                    String XMLpacket = getTransactionPacket(eventcode, transcode, i, curLevel);
                    // The packet replaces the bean's original message because sendMess sends
                    // whatever message the bean holds.
                    logBean.setMessage(XMLpacket);
                    sendMess(logBean);
                }
            }
        }
    }

    /**
     * Reports the pair's current count at once, without calling addCount or isSendMsg; it does
     * nothing if no bean is registered or alternation switch "1" is closed.
     */
    public void sendImmediately(String eventcode, String transcode) {
        /*
         * 得到bean
         */
        TransBean tBean = TransactionMonitor.getInstance().getTransBean(eventcode, transcode);
        if (tBean != null) {
            int i = tBean.getCount();
            if (MonitorManager.getInstance().isAlternationSwitchOpen("1")) {
                String curLevel = tBean.getCurLevel(i);
                String XMLpacket = getTransactionPacket(eventcode, transcode, i, curLevel);
                // There is no incoming LogBean here, so a new one is built only to carry the
                // packet to sendMess.
                LogBean logBean = new LogBean(40000, eventcode, transcode, null);
                logBean.setMessage(XMLpacket);
                sendMess(logBean);
            }
        }

    }

    /**
     * The count is written as decimal text, so 7 becomes "7" in the packet.
     */
    private String getTransactionPacket(String eventcode, String transcode, int i, String curLevel) {
        TransactionPacket transPacket = new TransactionPacket();
        transPacket.setEventCode(eventcode);
        transPacket.setTranCode(transcode);
        transPacket.setEventsCount(new Integer(i).toString());
        transPacket.setEventLevel(curLevel);
        String XMLpacket = transPacket.getTransXmlPacket();  // 得到XML包
        return XMLpacket;
    }

    /**
     * 发送信息
     *
     * @param logBean
     */
    private void sendMess(LogBean logBean) {
        String sendMsg = (String) logBean.getMessage();
        // With no message there is nothing to send, and no service lookup is done.
        if (null == sendMsg) {
            return;
        }
        try {
            /*
             * 发送信息 要求：
             * ===================
             * 加载配置文件中，发送信息所需配置
             */
            Server udpServer = null;
            UDPSendDataService service = null;
            // The service is looked up by name on every send; if it is missing or of another type,
            // nothing is sent and nothing is logged.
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
            int port = service.getPort("event");
            if (null != udpServer) {
                try {
                    udpServer.send(ip, port, sendMsg.getBytes(service.getCharSet()));
                    if (ctpMxLog.isDebugEnabled()) {
                        ctpMxLog.debug("->mx", sendMsg);//输出到日志文件
                    }
                } catch (Exception e) {
                    // Only the send failure is logged, with its destination; the exception is not
                    // rethrown, so the calling thread carries on.
                    ctpMxLog.error("->mx", "ErrorWorkingTask sendMess error ip(" + ip + ") port(" + port + ")");
                }
            }

        } catch (Exception e) {
            // Covers failures in the lookup and in reading the service settings, before any send
            // is attempted.
            ctpMxLog.error("->mx,Error occurred during sending error information to monitored applications", e.toString());
        }

    }

}
