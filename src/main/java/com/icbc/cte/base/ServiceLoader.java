/*
 * Registers a configured list of legacy services in the IOC application context at startup and
 * terminates them at shutdown. setApplicationContext must run before init or close, since both
 * read applicationContext, and setServices replaces the id list that both loops walk.
 */
package com.icbc.cte.base;

import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.context.ApplicationContextAware;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧服务初始化
 */
public class ServiceLoader implements ApplicationContextAware {
	protected ApplicationContext applicationContext;
	private List<String> services = new ArrayList<String>();

	public void setServices(List<String> services) {
		this.services = services;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws ModulesException {
		this.applicationContext = applicationContext;

	}

	/**
	 * Each id is read with Service.readObject and added to the context under the same id. A null
	 * read, or false from addModule (the id is already registered), becomes an exception that the
	 * catch wraps, so the first failure aborts the loop and later ids are not loaded.
	 */
	public void init() throws Exception {
		for (String id : services) {
			Service service = null;
			try {
				service = Service.readObject(id);
				if (service != null) {
					if (!applicationContext.addModule(id, service)) {
						throw new Exception("load old Service[" + id
								+ "] failed , module [" + id
								+ "] already exist in IOC factory.");
					}
				} else {
					throw new Exception("load old Service[" + id
							+ "] failed. readObject failed.");
				}
			} catch (Exception e) {
				throw new Exception("load old Service[" + id + "] failed ", e);
			}

		}

	}

	/**
	 * Fetches each configured module back from the context and calls terminate. A module that is
	 * missing or not a Service throws, and the first failure stops the loop, leaving later
	 * services unterminated.
	 */
	public void close() throws Exception {
		for (String id : services) {
			Service s = null;
			try {
				Object oj = applicationContext.getModule(id);
				if (oj instanceof Service) {
					s = (Service) oj;
				} else {
					throw new Exception("load old Service[" + id
							+ "] failed. It is not the value type of Service.");
				}
				if (s != null)
					s.terminate();
				else
					throw new Exception("obtain old Service[" + id
							+ "] failed.");
			} catch (Exception e) {
				throw new Exception("close old Service[" + id + "] failed.", e);
			}

		}
	}

	@Override
	public String toString() {
		return "Service Loader加载成功，尝试加载下列的旧服务{ " + services + " }";
	}
}
