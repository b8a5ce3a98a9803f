package com.icbc.ctp.infra.management;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Builds the object names under which the application's MBeans are registered.
 */
public class ObjectNameFactory {

    public static final String DOMAIN = "ctp";

    private ObjectNameFactory() {
    }

    /**
     * ctp:type=TYPE[,app=APP][,contribution=CONTRIBUTION],name=NAME; the type is empty when
     * type is null, app and contribution are left out when null.
     */
    public static ObjectName buildObjectName(String type, String appName, String contributionName, String name)
            throws MalformedObjectNameException {
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("type", type == null ? "" : type);
        if (appName != null) {
            keys.put("app", appName);
        }
        if (contributionName != null) {
            keys.put("contribution", contributionName);
        }
        keys.put("name", name);
        return new ObjectName(DOMAIN, keys);
    }
}
