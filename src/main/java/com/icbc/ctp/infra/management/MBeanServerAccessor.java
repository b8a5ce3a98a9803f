package com.icbc.ctp.infra.management;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Makes typed proxies for MBeans of a (remote) MBean server, and registers the application's
 * MBeans with the platform MBean server.
 */
public class MBeanServerAccessor {

    private MBeanServerAccessor() {
    }

    /** A proxy implementing mbeanInterface whose calls go to the MBean named objectName. */
    public static <T> T newProxyInstance(MBeanServerConnection connection, ObjectName objectName, Class<T> mbeanInterface) {
        return MBeanServerInvocationHandler.newProxyInstance(connection, objectName, mbeanInterface, false);
    }

    /** Registers implementation as an MBean of mbeanInterface under objectName, replacing one registered before. */
    public static <T> void register(ObjectName objectName, T implementation, Class<T> mbeanInterface) throws JMException {
        unregister(objectName);
        ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(implementation, mbeanInterface), objectName);
    }

    /** Removes the MBean registered under objectName, if there is one. */
    public static void unregister(ObjectName objectName) throws JMException {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        if (server.isRegistered(objectName)) {
            server.unregisterMBean(objectName);
        }
    }
}
