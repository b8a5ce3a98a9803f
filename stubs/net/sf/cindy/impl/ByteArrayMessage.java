/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.impl;

import java.net.SocketAddress;

import net.sf.cindy.Message;

/**
 * A message holding raw bytes and, for datagrams, the peer address (the destination when
 * written, the sender when received).
 */
public class ByteArrayMessage implements Message {

	private final byte[] array;

	private final SocketAddress address;

	public ByteArrayMessage(byte[] array) {
		this(array, null);
	}

	public ByteArrayMessage(byte[] array, SocketAddress address) {
		this.array = array == null ? new byte[0] : array;
		this.address = address;
	}

	public byte[] getArray() {
		return array;
	}

	public SocketAddress getAddress() {
		return address;
	}

	/**
	 * The bytes decoded with the charset of AbstractSession.setCharSet.
	 */
	public String toString() {
		return new String(array, AbstractSession.getCharset());
	}
}
