package com.icbc.ctp.channel.http.ioc;

import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;
import com.icbc.ctp.ioc.processor.ModuleFactoryPostProcessException;
import com.icbc.ctp.ioc.processor.ModuleFactoryPostProcessor;

/**
 * Post-processor registered with the module factory; the container reads its priority, which stays
 * 0 unless setPriority supplies another value.
 */
public class WebRootPathConfigure implements ModuleFactoryPostProcessor {

	private int priority = 0;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public void postProcessModuleFactory(ConfigurableApplicationContext beanFactory) throws ModuleFactoryPostProcessException {
		
	}

	@Override
	public int getPriority() {
		return priority;
	}

}
