/*
 * Extends Queue with a pop method that returns an Object.
 */
package net.sf.cindy.util.queue;

public interface BlockingQueue extends Queue {
	public Object pop();
}
