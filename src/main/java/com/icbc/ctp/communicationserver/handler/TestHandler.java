/*
 * Cindy session handler that echoes each received message back on the same session, keeping the
 * adapter's default behaviour for every other callback.
 */
package com.icbc.ctp.communicationserver.handler;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;

/**
 * 将收到的消息原样同步写回
 */
public class TestHandler extends SessionAdapter {
    @Override
    public void messageReceived(Session session, Message message) {
        session.blockWrite(message);
    }
}
