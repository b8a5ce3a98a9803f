package com.icbc.ctp.framework.runtime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records how the runtime start listeners went.
 */
public interface IRuntimeListenerRegistry {

    /** Listener name to its start failure, or to null when it started. */
    Map<String, Throwable> START_MSG = Collections.synchronizedMap(new LinkedHashMap<String, Throwable>());
}
