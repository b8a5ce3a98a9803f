/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy;

/**
 * A message carried by a session. toString() gives its text, decoded with the charset set by
 * AbstractSession.setCharSet (the platform default until then).
 */
public interface Message {
}
