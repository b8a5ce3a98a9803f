/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.test;

import java.io.Serializable;

/**
 * Serializable sample object used by the test clients.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
}
