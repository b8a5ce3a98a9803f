package com.icbc.ctp.infra.config.impl;

import com.icbc.ctp.ioc.util.PropertyConfigurer;

/**
 * Named configurations of the application. Their values come from env.properties: the value at a
 * path is the key made of the path parts joined with '.', e.g.
 * getConfigValue("Access-Http", "Encoding", "Request") reads Access-Http.Encoding.Request.
 */
public class ConfigurationRegister {

    private ConfigurationRegister() {
    }

    /** The configuration with the given name, e.g. "APP:SYSTEM". */
    public static Configuration getConfiguration(String name) {
        return new Configuration();
    }

    /**
     * One named configuration.
     */
    public static class Configuration {

        Configuration() {
        }

        /** The value at the path, or null when env.properties has none. */
        public String getConfigValue(String... path) {
            StringBuilder key = new StringBuilder();
            for (String part : path) {
                if (key.length() > 0) {
                    key.append('.');
                }
                key.append(part);
            }
            return PropertyConfigurer.getPros().getProperty(key.toString());
        }
    }
}
