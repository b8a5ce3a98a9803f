/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.util.queue;

/**
 * Marker supertype of the library's queues (see BlockingQueue).
 */
public interface Queue {
}
