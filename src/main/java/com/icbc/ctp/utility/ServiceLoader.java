package com.icbc.ctp.utility;

import java.util.Iterator;

/**
 * The implementations of a service registered in META-INF/services/&lt;service class name&gt; files,
 * found through the thread's context class loader (else the service's own loader). Each
 * iteration creates the implementations anew, in registration order.
 */
public final class ServiceLoader<T> implements Iterable<T> {

	private final Class<T> service;

	private final ClassLoader loader;

	private ServiceLoader(Class<T> service, ClassLoader loader) {
		this.service = service;
		this.loader = loader;
	}

	public static <T> ServiceLoader<T> load(Class<T> service) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = service.getClassLoader();
		}
		return new ServiceLoader<T>(service, loader);
	}

	public Iterator<T> iterator() {
		return java.util.ServiceLoader.load(service, loader).iterator();
	}
}
