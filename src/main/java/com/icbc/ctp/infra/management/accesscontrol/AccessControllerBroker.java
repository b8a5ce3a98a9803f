package com.icbc.ctp.infra.management.accesscontrol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the registered entry points by name and switches all of them at once.
 */
public class AccessControllerBroker implements IAccessController {

    public static final AccessControllerBroker INSTANCE = new AccessControllerBroker();

    private final Map<String, IAccessController> controllers = new ConcurrentHashMap<String, IAccessController>();

    private AccessControllerBroker() {
    }

    /** Registers the controller under name, replacing one registered before under it. */
    public void register(String name, IAccessController controller) {
        controllers.put(name, controller);
    }

    public void unregister(String name) {
        controllers.remove(name);
    }

    /** Switches every registered entry point off. */
    @Override
    public void rejectedExec() {
        for (IAccessController c : controllers.values()) {
            c.rejectedExec();
        }
    }

    /** Switches every registered entry point on again. */
    @Override
    public void resumeExec() {
        for (IAccessController c : controllers.values()) {
            c.resumeExec();
        }
    }
}
