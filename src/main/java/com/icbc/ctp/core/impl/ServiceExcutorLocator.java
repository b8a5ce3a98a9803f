/*
 * Lazily finds the first IServiceExcutor provider through ServiceLoader and keeps it in a static
 * field. While none is found it returns null and searches again on the next call.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IServiceExcutor;
import com.icbc.ctp.utility.ServiceLoader;

import java.util.Iterator;

public class ServiceExcutorLocator {
	private static IServiceExcutor serviceExcutor = null;

	public static IServiceExcutor getCancelExcutor() {
		if (serviceExcutor == null) {
			ServiceLoader<IServiceExcutor> loader = ServiceLoader
					.load(IServiceExcutor.class);
			Iterator<IServiceExcutor> it = loader.iterator();
			if (it.hasNext()) {
				serviceExcutor = it.next();
			}
		}
		return serviceExcutor;
	}

}
