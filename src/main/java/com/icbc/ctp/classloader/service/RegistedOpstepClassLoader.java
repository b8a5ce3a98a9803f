/*
 * Instantiates each class named in loaders and keeps those implementing IOpstepClassService in a
 * static list. All instances share that list, and it is readable through getServices. setLoaders
 * must be called before init, because init only walks the current list.
 */
package com.icbc.ctp.classloader.service;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.classloader.resource.IOpstepClassService;

import java.util.ArrayList;
import java.util.List;

public class RegistedOpstepClassLoader {

	private List<String> loaders = new ArrayList<String>();

	private static Log logger = LogFactory.getLog(RegistedOpstepClassLoader.class);

	/**
	 * Static, so every init call on any instance adds to the same list. Calling init twice adds
	 * duplicates.
	 */
	private static List<IOpstepClassService> services = new ArrayList<IOpstepClassService>();

	public List<String> getLoaders() {
		return loaders;
	}

	public void setLoaders(List<String> loaders) {
		this.loaders = loaders;
	}

	public static List<IOpstepClassService> getServices() {
		return services;
	}

	/**
	 * Services are inserted at positions 0, 1, 2 and so on. If the list already holds entries, a
	 * second init with two loaders places its services at positions 0 and 1, ahead of the earlier
	 * ones.
	 */
	public void init() {
		int order = 0;
		for (String loaderName : loaders) {
			Class<?> clazz;
			try {
				clazz = Thread.currentThread().getContextClassLoader().loadClass(loaderName);
				// newInstance needs an accessible no-argument constructor. A class of any other
				// type is dropped without a log entry.
				Object obj = clazz.newInstance();
				if (obj instanceof IOpstepClassService) {
					IOpstepClassService service = (IOpstepClassService) obj;
					services.add(order++, service);
				}
			} catch (Exception e) {
				// Load and construction failures skip that one name and are logged only at trace
				// level, so the remaining loaders still run.
				if (logger.isTraceEnabled())
					logger.trace("Load the opStepClassLoaderManager error.", e);
			}

		}
	}

}
