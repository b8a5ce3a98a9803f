package com.icbc.ctp.infra.management;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Opens connections to remote MBean servers.
 */
public class MBeanServerFactory {

    private MBeanServerFactory() {
    }

    /**
     * Connects to the JMX service URL. A non-empty userName is sent with password as credentials;
     * classLoader, when given, loads the classes of returned values; environment may add connector
     * settings. The connection returned is also Closeable: close() closes the connector and its
     * network connection.
     */
    public static MBeanServerConnection getMBeanServer(String serviceUrl, String userName, String password, ClassLoader classLoader,
            Map<String, ?> environment) throws IOException {
        Map<String, Object> env = new HashMap<String, Object>();
        if (environment != null) {
            env.putAll(environment);
        }
        if (userName != null && userName.length() > 0) {
            env.put(JMXConnector.CREDENTIALS, new String[] { userName, password });
        }
        if (classLoader != null) {
            env.put(JMXConnectorFactory.DEFAULT_CLASS_LOADER, classLoader);
        }
        final JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(serviceUrl), env);
        final MBeanServerConnection connection = connector.getMBeanServerConnection();
        return (MBeanServerConnection) Proxy.newProxyInstance(MBeanServerFactory.class.getClassLoader(), new Class<?>[] { MBeanServerConnection.class,
                Closeable.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Closeable.class) {
                    connector.close();
                    return null;
                }
                try {
                    return method.invoke(connection, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
