package com.icbc.ctp.infra.management.accesscontrol;

import com.icbc.ctp.infra.management.MBeanServerAccessor;
import com.icbc.ctp.infra.management.ObjectNameFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the registered entry points by name and switches all of them at once. Its IoC module
 * registers it as the MBean ctp:type=accesscontrol,name=AccessControllerBroker, whose operations
 * rejectedExec and resumeExec an administrator calls.
 */
public class AccessControllerBroker implements IAccessController {

    public static final AccessControllerBroker INSTANCE = new AccessControllerBroker();

    private final Map<String, IAccessController> controllers = new ConcurrentHashMap<String, IAccessController>();

    private AccessControllerBroker() {
    }

    public static AccessControllerBroker getInstance() {
        return INSTANCE;
    }

    /** Registers the broker with the platform MBean server (its IoC module's init method). */
    public void registerMBean() throws Exception {
        MBeanServerAccessor.register(ObjectNameFactory.buildObjectName("accesscontrol", null, null, "AccessControllerBroker"),
                this, IAccessController.class);
    }

    /** Removes the registration again (the module's destroy method). */
    public void unregisterMBean() throws Exception {
        MBeanServerAccessor.unregister(ObjectNameFactory.buildObjectName("accesscontrol", null, null, "AccessControllerBroker"));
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
