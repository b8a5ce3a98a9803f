package com.icbc.ctp.communicationserver.handler;

import net.sf.fentalor.Message;
import net.sf.fentalor.Session;
import net.sf.fentalor.SessionAdapter;

/**
 * 将收到的消息原样同步写回
 */
public class TestHandler extends SessionAdapter {
    @Override
    public void messageReceived(Session session, Message message) {
        // Writes the same message back synchronously, as the class comment states.
        session.blockWrite(message);
    }
}
