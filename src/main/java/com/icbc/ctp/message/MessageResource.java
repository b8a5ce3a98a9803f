package com.icbc.ctp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A table of messages kept as properties files (UTF-8) on the class path: &lt;name&gt;.properties,
 * with &lt;name&gt;_&lt;language&gt;.properties and &lt;name&gt;_&lt;language&gt;_&lt;country&gt;.properties
 * for the translations. A message is looked up from the most specific file of the locale to the
 * plain one.
 */
public class MessageResource {

	private static final ResourceBundle.Control UTF8_PROPERTIES = new Utf8PropertiesControl();

	private final String name;

	public MessageResource(String name) {
		this.name = name;
	}

	/**
	 * The message of the key in the locale, or null when the table or the key does not exist.
	 */
	public String getMessage(Locale locale, String key) {
		if (key == null) {
			return null;
		}
		ResourceBundle bundle = getBundle(locale);
		if (bundle == null || !bundle.containsKey(key)) {
			return null;
		}
		return bundle.getString(key);
	}

	/**
	 * Whether the table has a file for the locale or a plain one.
	 */
	public boolean exists(Locale locale) {
		return getBundle(locale) != null;
	}

	private ResourceBundle getBundle(Locale locale) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = MessageResource.class.getClassLoader();
		}
		try {
			return ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale, loader,
					UTF8_PROPERTIES);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Properties bundles read as UTF-8, without falling back to the default locale.
	 */
	private static final class Utf8PropertiesControl extends ResourceBundle.Control {

		@Override
		public List<String> getFormats(String baseName) {
			return Collections.singletonList("java.properties");
		}

		@Override
		public Locale getFallbackLocale(String baseName, Locale locale) {
			return null;
		}

		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
				boolean reload) throws IOException {
			String resource = toResourceName(toBundleName(baseName, locale), "properties");
			InputStream in = loader.getResourceAsStream(resource);
			if (in == null) {
				return null;
			}
			try {
				return new PropertyResourceBundle(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		}
	}
}
