/*
 * Cindy session handler that closes a session once the session reports a timeout.
 */
package com.icbc.ctp.communicationserver.handler;

import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;

public class TimeOutHandler extends SessionAdapter{

    @Override
    public void sessionTimeout(Session session) {
        // The adapter's default timeout handling runs before the session is closed.
        super.sessionTimeout(session);
        session.close(true);
    }
}
