/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy;

/**
 * A connection (or datagram endpoint) whose events go to its SessionListeners.
 */
public interface Session {

	/**
	 * Opens the session. With block true the call returns once it is open (or has failed).
	 * 
	 * @return false if the session could not be opened
	 */
	public boolean start(boolean block);

	/**
	 * Closes the session and releases its channel.
	 */
	public void close(boolean block);

	public boolean isStarted();

	/**
	 * @return true from the moment close is called until the session is started again
	 */
	public boolean isClosing();

	/**
	 * Writes the whole message before returning. Safe to call from a listener callback.
	 * 
	 * @return false if the session is not open or the write failed
	 */
	public boolean blockWrite(Message message);

	/**
	 * Adds a listener; may be called before or after start.
	 */
	public void addSessionListener(SessionListener listener);
}
