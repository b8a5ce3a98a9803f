package com.icbc.ctp.ioc.context;

import com.icbc.ctp.ioc.ModulesException;

/**
 * A module that wants the factory that created it; called after its properties are set and
 * before its init method.
 */
public interface ApplicationContextAware {

    void setApplicationContext(ApplicationContext applicationContext) throws ModulesException;
}
