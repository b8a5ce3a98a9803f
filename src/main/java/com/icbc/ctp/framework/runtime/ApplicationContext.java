package com.icbc.ctp.framework.runtime;

/**
 * Where the running application lives: its war directory, web context path and configuration
 * directories. The hosts (JAVAHost, J2EEHost) fill the fields by reflection at startup.
 */
public class ApplicationContext {

    /**
     * Appended to a context path turned into a system property name ("/a/b" gives "_a_b" plus
     * this suffix); that property may name an external configuration directory.
     */
    public static final String CONTEXT_PATH_SUFFIX = "_CONFIG_HOME";

    /** The system property naming the external configuration directory of the root context. */
    public static final String DEFAULT_ROOT_CONTEXT_PATH = "_ROOT" + CONTEXT_PATH_SUFFIX;

    private static final ApplicationContext instance = new ApplicationContext();

    private String appName;

    private String warRealPath;

    private Object earRealPath;

    private String webContextPath;

    private boolean debug;

    private String externalConfigDir;

    private String commonHome;

    private String contributionPath;

    private String configPath;

    private ApplicationContext() {
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    /** The common configuration directory, which holds env.properties. */
    public String getCommonHome() {
        return commonHome;
    }

    /** WEB-INF/config/contributions under the war directory. */
    public String getContributionsPath() {
        return contributionPath;
    }

    public String getWarRealPath() {
        return warRealPath;
    }

    public String getWebContextPath() {
        return webContextPath;
    }

    /** True when the system property CTP_DEBUG is true. */
    public boolean isDev() {
        return debug;
    }
}
