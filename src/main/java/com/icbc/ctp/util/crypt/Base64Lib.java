package com.icbc.ctp.util.crypt;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Base64 of UTF-8 text.
 */
public final class Base64Lib {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Base64Lib() {
	}

	/**
	 * @param lineBreak whether the result is cut into lines of 76 characters (MIME)
	 */
	public static String encodeString(String text, boolean lineBreak) {
		byte[] bytes = text.getBytes(UTF8);
		return lineBreak ? Base64.getMimeEncoder().encodeToString(bytes) : Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Decodes Base64 (line breaks and other non-alphabet characters are skipped) to UTF-8 text.
	 */
	public static String decodeToString(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), UTF8);
	}
}
