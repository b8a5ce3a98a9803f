package com.icbc.ctp.ioc.context;

import com.icbc.ctp.ioc.ConstructorException;
import com.icbc.ctp.ioc.FactortInitialException;
import com.icbc.ctp.ioc.ModulesException;

/**
 * The module factory as seen by modules and their users.
 */
public interface ApplicationContext {

    /**
     * Returns the module with the given id, creating it on first use; null when no module has
     * that id.
     */
    Object getModule(String id) throws ModulesException, FactortInitialException, ConstructorException;

    /**
     * Registers an object made elsewhere as a module. Returns false, and registers nothing, when
     * the id is already taken.
     */
    boolean addModule(String id, Object module);
}
