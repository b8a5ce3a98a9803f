/*
 * Answers control messages received on a session: it strips a 24-character header, has
 * CommandFactory build a command from the remaining XML, executes it and writes the result back
 * with a new header. That reply header is a six-digit length from getLength followed by characters
 * 6 to 23 of the incoming header, so the tail of the caller's header is echoed unchanged.
 */
package com.icbc.ctp.mx.agent;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.tc.services.TCPServerService;

import java.io.UnsupportedEncodingException;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;
import net.sf.cindy.impl.ByteArrayMessage;

public class NewCommandRequestHandler extends SessionAdapter{
    
    private static Log ctpMxLog = LogFactory.getCtpMxLog();

    @Override
    public void messageReceived(Session session, Message m) {
        String commondXml = m.toString();
        
        ctpMxLog.info("->mx", "接收到AMC的控制命令：" + commondXml);
        
        // A message shorter than 24 characters makes this substring throw before the try block is
        // reached.
        String xmlContent = commondXml.substring(24);
        ICommand cmd = CommandFactory.getIntance().newCommand(xmlContent);
        
        if (cmd == null) {
            ctpMxLog.warn("->mx",
                    "A bad message received, can not create a command intance from this message");
            // A message that yields no command gets no reply at all.
            return;
        } else {
            try {
                String result = cmd.execute();

                String xmlHead = null;

                xmlHead = getLength(result) + commondXml.substring(6, 24);
                Message resultMsg = new ByteArrayMessage((xmlHead + result).getBytes(
                        TCPServerService.getCharSet()));
                session.blockWrite(resultMsg);
                ctpMxLog.info("->mx", "Control message send:" + xmlHead + result);
                return;
            }
            catch (Exception e) {
                ctpMxLog.error("->mx", e.toString());
            }
        }
    }
    
    /**
     * Zero-pads the result's byte length in the reply charset, plus the 24 header characters, to
     * six digits: a 100-byte result gives 124, so "000124". A total of seven or more digits makes
     * the substring bound negative and throws, which messageReceived catches and logs without
     * replying.
     */
    private String getLength(String xmlContent) throws UnsupportedEncodingException {
        String len = "000000";
        String strLen = "";
        Integer xmlLen = Integer.valueOf(xmlContent.getBytes(TCPServerService.getCharSet()).length)
                .intValue() + 24;

        strLen = xmlLen.toString();
        int i2len = strLen.length();

        strLen = len.substring(0, 6 - i2len) + strLen;

        return strLen;
    }
}
