/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy;

/**
 * SessionListener whose callbacks do nothing; subclasses override what they need.
 */
public class SessionAdapter implements SessionListener {

	public void messageReceived(Session session, Message message) {
	}

	public void sessionTimeout(Session session) {
	}
}
