/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.util;

/**
 * Runtime helpers.
 */
public final class Utils {

	private static final boolean JDK14 = "1.4".equals(System.getProperty("java.specification.version"));

	private Utils() {
	}

	/**
	 * @return true when running on a 1.4 runtime (no System.nanoTime)
	 */
	public static boolean isJdk14() {
		return JDK14;
	}
}
