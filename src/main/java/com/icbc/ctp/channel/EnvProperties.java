package com.icbc.ctp.channel;

import com.icbc.cte.base.CTEConstance;

/**
 * The values of env.properties, read through CTEConstance.getEnvProperty so that encoded values
 * come back decoded.
 */
public class EnvProperties implements IEnvProperties {

    private static final EnvProperties instance = new EnvProperties();

    private EnvProperties() {
    }

    public static EnvProperties getInstance() {
        return instance;
    }

    /** The value of key, or null when env.properties has none. */
    @Override
    public String get(String key) {
        return CTEConstance.getEnvProperty(key);
    }

    /** The value of key without surrounding blanks, or null when env.properties has none. */
    public String getUseTrim(String key) {
        String value = get(key);
        return value == null ? null : value.trim();
    }
}
