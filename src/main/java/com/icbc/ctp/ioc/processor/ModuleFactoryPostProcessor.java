package com.icbc.ctp.ioc.processor;

import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;

/**
 * A module run by the factory after every module file is read and before the start modules are
 * created. Processors run in ascending priority.
 */
public interface ModuleFactoryPostProcessor {

    void postProcessModuleFactory(ConfigurableApplicationContext beanFactory) throws ModuleFactoryPostProcessException;

    int getPriority();
}
