package com.icbc.ctp.ioc.processor;

import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;

/**
 * A module run by the factory once every start module is created. Processors run in ascending
 * priority.
 */
public interface ModuleFactoryAfterProcessor {

    void afterProcessModuleFactory(ConfigurableApplicationContext beanFactory) throws ModuleFactoryAfterProcessException;

    int getPriority();
}
