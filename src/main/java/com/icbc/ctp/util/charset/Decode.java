package com.icbc.ctp.util.charset;

/**
 * Decodes text escaped the way a browser's escape() escapes it: "%XX" is the character with that
 * Latin-1 code, "%uXXXX" the UTF-16 unit with that code; everything else stays as it is.
 */
public final class Decode {

	private Decode() {
	}

	/**
	 * @return the decoded text; null stays null
	 */
	public static String decode(String src) {
		if (src == null || src.indexOf('%') < 0) {
			return src;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				if (i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int count) {
		if (from + count > s.length()) {
			return false;
		}
		for (int i = from; i < from + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
