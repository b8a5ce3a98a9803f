package com.icbc.ctp.infra.management;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Makes typed proxies for MBeans of a (remote) MBean server.
 */
public class MBeanServerAccessor {

    private MBeanServerAccessor() {
    }

    /** A proxy implementing mbeanInterface whose calls go to the MBean named objectName. */
    public static <T> T newProxyInstance(MBeanServerConnection connection, ObjectName objectName, Class<T> mbeanInterface) {
        return MBeanServerInvocationHandler.newProxyInstance(connection, objectName, mbeanInterface, false);
    }
}
