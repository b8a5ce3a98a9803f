package com.icbc.ctp.framework.runtime;

/**
 * Ends the runtime start phase when the application stops.
 */
public class RuntimeStartupManager {

    private RuntimeStartupManager() {
    }

    /** Forgets the start record of the listeners; calling it again does nothing more. */
    public static void stop() {
        IRuntimeListenerRegistry.START_MSG.clear();
    }
}
