/*
 * Starts a standalone platform process. main reads key=value arguments into the static path
 * fields, then start runs init, loadIocFile and startJmxServer in that order. init writes those
 * paths by reflection into the ApplicationContext singleton, records the common directory in
 * WEB-INF/.run, loads env.properties from the common home and starts the chosen logging provider.
 * loadIocFile and startJmxServer both read what init set up, so the order cannot change. stop and
 * restart, called through the registered JAVAHostManager, reuse the same steps, but they leave the
 * JMX connector running.
 */
package com.icbc.ctp.core.runtime;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.framework.runtime.RuntimeStartupManager;
import com.icbc.ctp.infra.exception.CTPSystemException;
import com.icbc.ctp.infra.management.ObjectNameFactory;
import com.icbc.ctp.infra.management.ext.JmxServiceUrlHelper;
import com.icbc.ctp.ioc.context.ApplicationContextException;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.logging.LoggerProviderManager;
import com.icbc.ctp.util.file.FileUtil;
import com.icbc.ctp.utility.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

/**
 * JAVA宿主入口，主要作用：加载相应的配置文件、启动并初始化组件
 */
public class JAVAHost {

    // common的工程相对路径
    private static String commonPath_name = "WEB-INF/config/contributions/common";

    // contribution的工程相对路径
    private static String contributionPath_name = "WEB-INF/config/contributions";

    // configPath的工程相对路径
    private static String configPath_name = "WEB-INF/config";

    /**
     * Receives the exception when initApplicationContext fails, because that method logs it
     * instead of rethrowing.
     */
    private static Log logger = LogFactory.getLog(JAVAHost.class);

    /**
     * Set from the contextPath argument. Empty or "/" makes initApplicationContext consult the
     * system property named by ApplicationContext.DEFAULT_ROOT_CONTEXT_PATH.
     */
    private static String contextPath = "";

    /**
     * Defaults to "" rather than null, so initApplicationContext falls back to appName only when
     * null is set explicitly.
     */
    private static String webContextPath = "";

    /**
     * Passed through unchanged to the context's earRealPath field.
     */
    private static Object earRealPath = "";

    private static String appName = "";

    /**
     * Joined to the WEB-INF relative paths by plain concatenation, so it must end with a
     * separator: "/opt/app/" gives "/opt/app/WEB-INF/config", while "/opt/app" would give
     * "/opt/appWEB-INF/config".
     */
    private static String warRealPath = "";

    /**
     * Passed to listFileByExt as the only filter in loadIocFile.
     */
    public static final String IOC_PREFIX = "modules.xml";

    /**
     * Each argument is split on '=' and only the first two pieces are used, so "appName=a=b" sets
     * "a". Names match case-insensitively, and unknown names are skipped. A known name with no '='
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String[] words = args[i].split("=");
            if ("contextPath".equalsIgnoreCase(words[0])) {
                setContextPath(words[1]);
            } else if ("webContextPath".equalsIgnoreCase(words[0])) {
                setWebContextPath(words[1]);
            }

            if ("earRealPath".equalsIgnoreCase(words[0])) {
                setEarRealPath(words[1]);
            }

            if ("appName".equalsIgnoreCase(words[0])) {
                setAppName(words[1]);
            }

            if ("warRealPath".equalsIgnoreCase(words[0])) {
                setWarRealPath(words[1]);
            }
        }
        System.out.println("CTP启动------项目路径:" + getWarRealPath());
        start();
    }

    /**
     * A CTPSystemException from loadIocFile or startJmxServer propagates out of main. Failures
     * inside initApplicationContext are only logged, so start continues past them.
     */
    public static void start() {
        init();
        loadIocFile();
        startJmxServer();
    }

    /**
     * Registers JAVAHostManager and serves it through an RMI JMX connector at env.properties'
     * localIP:adminPort, where JAVAHostJmxManager looks it up to stop this host, signing in with
     * env.properties' adminUser and adminPassword.
     */
    private static void startJmxServer() {
        // Read once and captured by the socket factory below, so the registry and the connector
        // listen only on this address.
        final String ip = PropertyConfigurer.getPros().getProperty("localIP");
        try {
            // If adminPort is missing or not a number, parseInt throws, and the catch below
            // reports it as F-CTP-406-911.
            int port = Integer.parseInt(PropertyConfigurer.getPros().getProperty("adminPort"));
            // The connector's stub sends clients to this address.
            System.setProperty("java.rmi.server.hostname", ip);
            // Binds every RMI server socket to localIP instead of all interfaces. A backlog of 0
            // means the platform default.
            RMIServerSocketFactory ssf = new RMIServerSocketFactory() {
                public ServerSocket createServerSocket(int p) throws IOException {
                    return new ServerSocket(p, 0, InetAddress.getByName(ip));
                }
            };
            // createRegistry throws if the port is already taken. restart skips this method, so
            // the registry lives until the JVM exits.
            LocateRegistry.createRegistry(port, null, ssf);
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            // The name has type management and name JavaHostManagerMBean, with no app or
            // contribution part; JAVAHostJmxManager builds the same name from MBEANTYPE and
            // MBEANNAME. Registering it a second time in this JVM would throw.
            mbs.registerMBean(new JAVAHostManager(), ObjectNameFactory.buildObjectName("management", null, null, "JavaHostManagerMBean"));
            final String user = PropertyConfigurer.getPros().getProperty("adminUser");
            final String password = PropertyConfigurer.getPros().getProperty("adminPassword");
            Map<String, Object> env = new HashMap<String, Object>();
            // The same factory makes the connector's own server sockets bind to localIP as well.
            env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, ssf);
            // Only a client sending env.properties' adminUser and adminPassword is let in.
            env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
                public Subject authenticate(Object credentials) {
                    // If adminUser or adminPassword is absent, every attempt is rejected.
                    // Credentials must be a two-element String array with the user first.
                    if (user != null && password != null && credentials instanceof String[] && ((String[]) credentials).length == 2
                            && user.equals(((String[]) credentials)[0]) && password.equals(((String[]) credentials)[1])) {
                        // Read-only subject whose only principal is the admin user and which holds
                        // no credentials.
                        return new Subject(true, Collections.singleton(new JMXPrincipal(user)), Collections.emptySet(), Collections.emptySet());
                    }
                    throw new SecurityException("Invalid JMX admin credentials");
                }
            });
            // Failures while starting the connector, like any above, surface as F-CTP-406-911 and
            // end start.
            JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(JmxServiceUrlHelper.buildServiceUrl("rmi", ip, port, null)), env, mbs).start();
        } catch (Exception e) {
            throw new CTPSystemException("F-CTP-406-911", "JAVAHost JMX connector start exception", e);
        }
    }

    /**
     * 加载modules.xml文件
     */
    public static void loadIocFile() {
        // Closes the existing singleton first, so restart reloads modules.xml without the previous
        // run's beans.
        FileSystemXmlApplicationContext appContext = FileSystemXmlApplicationContext.getFactory();
        if (appContext != null) {
            try {
                appContext.close();
            } catch (ApplicationContextException e) {
                throw new CTPSystemException("F-CTP-406-908",
                        "IocFileLoader doload FileSystemXmlApplicationContext close exception", e);
            }
        }
        List<String> filePaths = new ArrayList<String>();
        File moduledir = null;

        // A non-blank contributions path wins. Otherwise the search starts from the common home
        // that initApplicationContext set.
        String contributionsPath = ApplicationContext.getInstance().getContributionsPath();
        String commonHome = ApplicationContext.getInstance().getCommonHome();
        if (StringUtil.isNotNullAndBlank(contributionsPath)) {
            moduledir = new File(contributionsPath);
        } else {
            moduledir = new File(commonHome);
        }

        // 在moduledir及其所有层级子目录中查找modules.xml文件
        String filter = new String(IOC_PREFIX);
        ArrayList<String> fileExtList = new ArrayList<String>(10);
        fileExtList.add(filter);
        File[] defFiles = FileUtil.getInstance().listFileByExt(moduledir, fileExtList, true);

        for (File file : defFiles) {
            filePaths.add(file.getAbsolutePath());
        }
        // An empty result is error F-CTP-406-910, so start stops before the JMX connector comes
        // up.
        if (filePaths.size() != 0) {
            try {
                // Any Throwable, Errors included, is wrapped as F-CTP-406-909.
                appContext.refresh(filePaths);
            } catch (Throwable e) {
                throw new CTPSystemException("F-CTP-406-909",
                        "IocFileLoader doload FileSystemXmlApplicationContext refresh exception", e);
            }
        } else
            throw new CTPSystemException("F-CTP-406-910", "IocFileLoader doload modules.xml not find.");
    }

    /**
     * The context fields must be written before getCommonHome is read, and env.properties must be
     * loaded before logPath and logProviderType are read.
     */
    private static void init() {

        // 初始化核心组件属性 包含commonHome configPath等属性
        initApplicationContext(ApplicationContext.getInstance());

        String commonPath = ApplicationContext.getInstance().getCommonHome();

        // This is the external config directory if its system property was set; otherwise it is
        // warRealPath plus the common relative path.
        String path = ApplicationContext.getInstance().getCommonHome() + "/env.properties";

        PropertyConfigurer.getInstance().initPors(path);

        // 获取 PropertyConfigurer properties对象
        PropertyConfigurer.getInstance();
        Properties props = PropertyConfigurer.getPros();

        // 重设置log4j日志路径
        String logVariable = props.getProperty("logPath");

        // System.setProperty throws NullPointerException for a null value, so env.properties must
        // contain logPath.
        System.setProperty("logPath", logVariable);

        // 初始化日志逻辑
        PropertyConfigurer.getInstance();
        // Defaults to log4j when env.properties names no provider. The provider is started with
        // the common home path.
        String logProviderType = PropertyConfigurer.getPros().getProperty("logProviderType", "log4j");

        LoggerProviderManager.getCurrentLoggerLaunchProvider(logProviderType).start(commonPath);
    }

    /**
     * Stops the runtime, then the IoC context, then logging. A failing close is only printed, so
     * the logging provider is stopped even then.
     */
    public static void stop() {
        RuntimeStartupManager.stop();
        try {
            FileSystemXmlApplicationContext.getFactory().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoggerProviderManager.getCurrentLoggerLaunchProvider(null).stop();
    }

    /**
     * Stops the platform and starts it again in this JVM, as start does but without the JMX
     * connector, which stays up.
     */
    public static void restart() {
        stop();
        init();
        loadIocFile();
    }

    /**
     * Any exception is logged and swallowed. init then reads whatever commonHome was set before
     * the failure.
     */
    public static void initApplicationContext(ApplicationContext applicationContext) {
        try {
            String warPath = getWarRealPath();
            String appName = getAppName();
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "appName", appName);
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "warRealPath", warPath);
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "earRealPath", getEarRealPath());
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "webContextPath", getWebContextPath() == null ? appName : getWebContextPath());

            // Written only when CTP_DEBUG is set. Any value other than "true", in any case, gives
            // false.
            String debugStr = System.getProperty("CTP_DEBUG");
            if (debugStr != null) {
                writePrivateFieldValue(ApplicationContext.class, applicationContext, "debug", Boolean.parseBoolean(debugStr));
            }

            String contextPath = getContextPath();
            String contextHome = contextPath;

            // For example, contextPath "/shop" becomes "_shop" followed by
            // ApplicationContext.CONTEXT_PATH_SUFFIX. That string is the name of the system
            // property read next.
            if (!contextPath.equals("/") && !contextPath.equals("")) {
                contextHome = contextPath.replace('/', '_') + ApplicationContext.CONTEXT_PATH_SUFFIX;
            } else {
                contextHome = ApplicationContext.DEFAULT_ROOT_CONTEXT_PATH;
            }

            String externalConfigDir = System.getProperty(contextHome);

            // A blank value counts as unset.
            if (StringUtil.isNullOrBlank(externalConfigDir)) {
                externalConfigDir = null;
            }
            // 应用公共的common
            if (externalConfigDir == null) {
                // Without an external directory, commonHome becomes the war's common directory and
                // the externalConfigDir field keeps its previous value.
                externalConfigDir = warPath + commonPath_name;
            } else {
                writePrivateFieldValue(ApplicationContext.class, applicationContext, "externalConfigDir", externalConfigDir);
            }
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "commonHome", externalConfigDir);

            // 应用contribution
            String contributionPath = warPath + contributionPath_name;
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "contributionPath", contributionPath);

            // With warRealPath "/opt/app/", contributionPath is
            // "/opt/app/WEB-INF/config/contributions" and configPath is "/opt/app/WEB-INF/config".
            String configPath = warPath + configPath_name;
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "configPath", configPath);

            // 保存信息至.run文件中，供后续调用
            persistBasicInfo(externalConfigDir);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * getDeclaredField finds only fields declared by clazz itself, not inherited ones. A wrong
     * name throws NoSuchFieldException wrapped in PrivilegedActionException. For a primitive
     * field, such as a boolean debug, Field.set unwraps the Boolean.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void writePrivateFieldValue(final Class clazz, final Object obj, final String filedName, final Object value) throws PrivilegedActionException {
        AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
            @Override
            public Object run() throws Exception {

                Field field = clazz.getDeclaredField(filedName);
                field.setAccessible(true);
                field.set(obj, value);

                return null;
            }
        });

    }

    /**
     * Keeps every other key in WEB-INF/.run and replaces only ExternalConfigDir, using the
     * absolute directory or "" when it does not exist. The path comes from the context's
     * warRealPath, so that field must be written first. createNewFile throws IOException if
     * WEB-INF is missing.
     */
    private static void persistBasicInfo(String externalConfigDir) throws Exception {
        File runFile = new File(ApplicationContext.getInstance().getWarRealPath(), "/WEB-INF/.run");
        if (!runFile.exists()) {
            runFile.createNewFile();
        }
        Properties prop = readPropertiesFromFile(runFile);
        File file = new File(externalConfigDir);
        prop.setProperty("ExternalConfigDir", file.exists() ? file.getAbsolutePath() : "");
        writePropertiesToFile(prop, runFile);
    }

    /**
     * Properties.load reads the stream as ISO-8859-1. Close failures are ignored, so only opening
     * or loading throws.
     */
    private static Properties readPropertiesFromFile(File propertyFile) throws IOException {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(propertyFile);
            props.load(in);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    /**
     * Replaces the whole file with prop under the header "Runtime Information", followed by the
     * timestamp line that store adds.
     */
    private static void writePropertiesToFile(Properties prop, File file) throws IOException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            prop.store(out, "Runtime Information");
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                out.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * The setters take effect at the next initApplicationContext: at start when main calls them
     * first, or later at restart.
     */
    public static void setContextPath(String contextPath) {
        JAVAHost.contextPath = contextPath;
    }

    public static void setWebContextPath(String webContextPath) {
        JAVAHost.webContextPath = webContextPath;
    }

    public static void setEarRealPath(Object earRealPath) {
        JAVAHost.earRealPath = earRealPath;
    }

    public static void setAppName(String appName) {
        JAVAHost.appName = appName;
    }

    public static void setWarRealPath(String warRealPath) {
        JAVAHost.warRealPath = warRealPath;
    }

    private static String getContextPath() {
        return contextPath;
    }

    private static String getWebContextPath() {
        return webContextPath;
    }

    private static Object getEarRealPath() {
        return earRealPath;
    }

    private static String getAppName() {
        return appName;
    }

    private static String getWarRealPath() {
        return warRealPath;
    }

}
