package com.icbc.ctp.i18n.util;

import com.icbc.ctp.message.MessageResource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application's messages in several languages. Messages live in message tables
 * ({@link MessageResource}): the table named by the caller (a resource path such as an error-code
 * file or a template name), or the default table "message". Locales are given as text such as
 * "zh_CN". A message with arguments is a {@link MessageFormat} pattern.
 */
public final class MessageInstance {

	/** The table used when the caller names none. */
	public static final String DEFAULT_RESOURCE = "message";

	private static final MessageInstance SINGLETON = new MessageInstance();

	private final Map<String, MessageResource> resources = new ConcurrentHashMap<String, MessageResource>();

	private MessageInstance() {
	}

	public static MessageInstance getSingleton() {
		return SINGLETON;
	}

	/**
	 * The message of the key (or error code) in the default table, or null.
	 */
	public String getMessage(String key, String locale) {
		return getMessage(DEFAULT_RESOURCE, key, locale);
	}

	/**
	 * The message of the error code in the default table with the arguments filled in, or null.
	 */
	public String getMessage(String code, String locale, Object[] args) {
		return getMessage(DEFAULT_RESOURCE, code, locale, args);
	}

	/**
	 * The message of the key in the named table, or null.
	 */
	public String getMessage(String resource, String key, String locale) {
		return getMessage(resource, key, locale, null);
	}

	/**
	 * The message of the key in the named table with the arguments filled in, or null.
	 */
	public String getMessage(String resource, String key, String locale, Object[] args) {
		MessageResource table = getMResource(resource, locale);
		if (table == null) {
			return null;
		}
		String text = table.getMessage(toLocale(locale), key);
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		try {
			return MessageFormat.format(text, args);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/**
	 * The table of that name if it has already been loaded, else null.
	 */
	public MessageResource getMessageResource(String name, String locale) {
		return name == null ? null : resources.get(name);
	}

	/**
	 * The table of that name, loaded when needed; null when it has no file for the locale nor a
	 * plain one.
	 */
	public MessageResource getMResource(String name, String locale) {
		if (name == null) {
			return null;
		}
		MessageResource table = resources.get(name);
		if (table == null) {
			table = new MessageResource(toResourcePath(name));
			if (!table.exists(toLocale(locale))) {
				return null;
			}
			resources.put(name, table);
		}
		return table;
	}

	/**
	 * "a/b/c.properties" or "a.b.c" style names both become a class-path bundle name; a file
	 * extension is dropped.
	 */
	private static String toResourcePath(String name) {
		String path = name.replace('\\', '/');
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot > slash && slash >= 0) {
			path = path.substring(0, dot);
		} else if (dot > 0 && path.endsWith(".properties")) {
			path = path.substring(0, dot);
		}
		return path;
	}

	/**
	 * "zh_CN" → Locale("zh", "CN"); null or blank → the default locale.
	 */
	private static Locale toLocale(String locale) {
		if (locale == null || locale.trim().length() == 0) {
			return Locale.getDefault();
		}
		String[] parts = locale.trim().split("[_-]", 3);
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
