package com.icbc.ctp.utility;

/**
 * String checks and helpers. A null argument is never an error; null results stay null, so callers
 * can apply their own defaults.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for null, "" or only whitespace.
	 */
	public static boolean isBlank(String s) {
		return !hasText(s);
	}

	/**
	 * Same as {@link #isBlank(String)}.
	 */
	public static boolean isNullOrBlank(String s) {
		return !hasText(s);
	}

	/**
	 * True when the string holds at least one non-whitespace character.
	 */
	public static boolean isNotNullAndBlank(String s) {
		return hasText(s);
	}

	/**
	 * True when the string holds at least one non-whitespace character.
	 */
	public static boolean hasText(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The value as read from a definition file; null stays null.
	 */
	public static String getReadableString(String s) {
		return s;
	}

	/**
	 * True when the path ends with a file separator ('/' or '\').
	 */
	public static boolean isEndsWithFileSysSep(String path) {
		return path != null && (path.endsWith("/") || path.endsWith("\\"));
	}

	/**
	 * A new array holding the given one followed by the string (a null array gives a one-element
	 * array).
	 */
	public static String[] addStringToArray(String[] array, String s) {
		if (array == null) {
			return new String[] { s };
		}
		String[] result = new String[array.length + 1];
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = s;
		return result;
	}

	/**
	 * Matches the text against a pattern where '*' stands for any run of characters (also none)
	 * and '?' for exactly one; the case counts.
	 */
	public static boolean isWildcardMatch(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		int t = 0;
		int p = 0;
		int starP = -1;
		int starT = 0;
		while (t < text.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
				t++;
				p++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				starP = p++;
				starT = t;
			} else if (starP >= 0) {
				p = starP + 1;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}
}
