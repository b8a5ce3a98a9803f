/*
 * Copies the real filesystem path of the deployed WAR, as reported by the runtime application
 * context, into the shared property set under WEB_ROOT when the module factory is post-processed;
 * the settable priority is simply handed back to whoever orders post-processors.
 */
package com.icbc.ctp.channel.http.ioc;

import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;
import com.icbc.ctp.ioc.processor.ModuleFactoryPostProcessException;
import com.icbc.ctp.ioc.processor.ModuleFactoryPostProcessor;
import com.icbc.ctp.ioc.util.PropertyConfigurer;

public class WebRootPathConfigure implements ModuleFactoryPostProcessor {

	private int priority = 0;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public void postProcessModuleFactory(ConfigurableApplicationContext beanFactory) throws ModuleFactoryPostProcessException {
		String webRoot = ApplicationContext.getInstance().getWarRealPath();
		// When the runtime reports no path, the property is left unset rather than given a null
		// value.
		if (webRoot != null) PropertyConfigurer.getPros().setProperty("WEB_ROOT", webRoot);
	}

	@Override
	public int getPriority() {
		return priority;
	}

}
