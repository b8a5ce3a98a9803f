package com.icbc.ctp.infra.management.ext;

/**
 * Builds JMX service URLs.
 */
public class JmxServiceUrlHelper {

    private JmxServiceUrlHelper() {
    }

    /**
     * For "rmi", service:jmx:rmi:///jndi/rmi://host:port/name (name defaults to jmxrmi); for any
     * other protocol, service:jmx:protocol://host:port[/name].
     */
    public static String buildServiceUrl(String protocol, String host, int port, String name) {
        if ("rmi".equalsIgnoreCase(protocol)) {
            return "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/" + (name == null ? "jmxrmi" : name);
        }
        return "service:jmx:" + protocol + "://" + host + ":" + port + (name == null ? "" : "/" + name);
    }
}
