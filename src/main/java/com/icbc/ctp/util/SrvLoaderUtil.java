package com.icbc.ctp.util;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Finds the implementation of a service registered in a META-INF/services/&lt;service class
 * name&gt; file (the first one listed), through the thread's context class loader, else the
 * service's own loader. The instance found is kept and given to every later caller.
 */
public class SrvLoaderUtil<T> {

	private static final ConcurrentMap<Class<?>, Object> LOADED = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * @return the implementation, or null when none is registered or it cannot be created
	 */
	public T load(Class<T> service) {
		Object found = LOADED.get(service);
		if (found == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = service.getClassLoader();
			}
			try {
				Iterator<T> it = java.util.ServiceLoader.load(service, loader).iterator();
				if (it.hasNext()) {
					found = it.next();
				}
			} catch (ServiceConfigurationError e) {
				return null;
			}
			if (found == null) {
				return null;
			}
			Object old = LOADED.putIfAbsent(service, found);
			if (old != null) {
				found = old;
			}
		}
		return service.cast(found);
	}
}
