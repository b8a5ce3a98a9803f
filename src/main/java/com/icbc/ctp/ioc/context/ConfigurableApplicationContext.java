package com.icbc.ctp.ioc.context;

import java.util.List;
import java.util.Map;

/**
 * The module factory as seen by factory processors: also exposes what has been started.
 */
public interface ConfigurableApplicationContext extends ApplicationContext {

    /**
     * Ids of the modules created at startup, in definition order.
     */
    List<String> getStartList();

    /**
     * The live map of module id to instance; changes to it change what getModule returns.
     */
    Map<String, Object> getSingletons();
}
