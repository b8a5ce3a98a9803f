/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy;

/**
 * Receives the events of a session. Callbacks run on the event generator thread of the session.
 */
public interface SessionListener {

	/**
	 * Data arrived: one read chunk of a socket session, or one datagram.
	 */
	public void messageReceived(Session session, Message message);

	/**
	 * Nothing was read or written for the session timeout (see AbstractSession.setSessionTimeout).
	 */
	public void sessionTimeout(Session session);
}
