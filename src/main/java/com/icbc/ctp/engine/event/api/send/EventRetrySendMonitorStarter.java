package com.icbc.ctp.engine.event.api.send;

import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;
import com.icbc.ctp.ioc.processor.ModuleFactoryAfterProcessor;

/**
 * IoC module (common/event-modules.xml, start="false", destroy-method "stop") that starts the
 * EventRetrySendMonitor once every start module is made, since a database tracer needs the data
 * source and MyBatis modules, and stops it first when the modules are closed.
 */
public class EventRetrySendMonitorStarter implements ModuleFactoryAfterProcessor {

	public void afterProcessModuleFactory(ConfigurableApplicationContext beanFactory) {
		EventRetrySendMonitor.startMonitor();
	}

	public int getPriority() {
		return 0;
	}

	public void stop() {
		EventRetrySendMonitor.stopMonitor();
	}
}
