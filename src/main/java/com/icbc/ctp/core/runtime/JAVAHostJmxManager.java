/*
 * Client side of the admin channel. main takes the war path, init repeats JAVAHost's path setup in
 * this JVM's ApplicationContext to find the same env.properties, and stop connects over RMI JMX to
 * localIP:adminPort and calls the host's manager MBean. The endpoint and credentials pass from
 * init to stop through static fields, so init must run first. getMBean builds a typed proxy for
 * any MBean and takes its interface from the remote class name. Running the client also rewrites
 * ExternalConfigDir in the war's WEB-INF/.run.
 */
package com.icbc.ctp.core.runtime;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.infra.management.MBeanServerAccessor;
import com.icbc.ctp.infra.management.MBeanServerFactory;
import com.icbc.ctp.infra.management.ObjectNameFactory;
import com.icbc.ctp.infra.management.ext.JmxServiceUrlHelper;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.utility.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Command-line client that reads the admin endpoint from env.properties and asks a running
 * JAVAHost, over JMX, to stop or to restart.
 */
public class JAVAHostJmxManager {

    // common的工程相对路径
    private static String commonPath_name = "WEB-INF/config/contributions/common";

    // contribution的工程相对路径
    private static String contributionPath_name = "WEB-INF/config/contributions";

    // configPath的工程相对路径
    private static String configPath_name = "WEB-INF/config";

    private static Log logger = LogFactory.getLog(JAVAHostJmxManager.class);

    private static String contextPath = "";

    private static String webContextPath = "";

    private static Object earRealPath = "";

    /**
     * Written into the context's appName. Because webContextPath defaults to "", it is not used as
     * the web context path.
     */
    private static String appName = "jmxDefault";

    private static String warRealPath = "";

    /**
     * IP, PORT, USERNAME and PASSWORD are filled by init from env.properties and read by stop.
     * PORT stays 0 until then.
     */
    private static String IP = "";

    private static int PORT;

    private static String USERNAME = "";

    private static String PASSWORD = "";

    /**
     * A null contribution, together with the null appName passed in stop, matches the name
     * JAVAHost registers.
     */
    private static String CONTRIBUTIONNAME = null;

    /**
     * MBEANNAME and MBEANTYPE must equal the name and type that JAVAHost.startJmxServer registers
     * under.
     */
    private static String MBEANNAME = "JavaHostManagerMBean";

    private static String MBEANTYPE = "management";

    private static String COMMAND_STOP = "stop";

    private static String COMMAND_RESTART = "restart";

    /**
     * Exactly two arguments are required, the second stop or restart. The name in the first
     * argument is not checked; its value after '=' is used as warRealPath, or the whole argument
     * when it has no '='. A failed stop or restart exits with status 1.
     */
    public static void main(String[] args) {
        if (args.length != 2 || !(COMMAND_STOP.equals(args[1]) || COMMAND_RESTART.equals(args[1]))) {
            System.err.println("Usage: com.icbc.ctp.core.runtime.JAVAHostJmxManager warRealPath=[PATH] stop|restart");
            return;
        }
        // "warRealPath=/opt/app/" gives "/opt/app/". A value containing '=' keeps only the text
        // before that '='.
        String[] words = args[0].split("=");

        setWarRealPath(words.length > 1 ? words[1] : args[0]);

        stop(args[1]);
    }

    /**
     * Handles both commands despite its name. init runs outside the try, so its failures escape
     * main instead of reaching the exit below.
     */
    private static void stop(String command) {
        init();

        try {
            // appName is null, so the ObjectName has no app part, as in JAVAHost's registration.
            // This class's loader resolves the proxy interface.
            JAVAHostManagerMBean mbean = getMBean(JAVAHostJmxManager.class.getClassLoader(), IP, PORT, USERNAME, PASSWORD, null, CONTRIBUTIONNAME, MBEANNAME, MBEANTYPE);
            // Sent so that the host acts only if the call arrives within ten seconds of this clock
            // reading.
            long time = System.currentTimeMillis();
            if (COMMAND_RESTART.equals(command)) {
                mbean.restartJavaHost(time);
            } else {
                // The host exits its JVM from a separate thread after this call returns.
                mbean.stopJavaHost(time);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * 创建对指定IP、端口、用户名、密码、应用名称、载体名称、bean名称类型的MBean调用代理
     * 
     * @param classLoader
     *            如果为null 则使用JAVAHostJmxManager的loader
     * @param mbeanType
     *            为空时类型的name部分为空
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> T getMBean(ClassLoader classLoader, String ip, int port, String userName, String password, String appName, String contributionName, String mbeanName,
            String mbeanType) throws Throwable {
        ClassLoader defaultClassLoader = (classLoader == null) ? JAVAHostJmxManager.class.getClassLoader() : classLoader;
        // RMI JMX connection; userName and password are sent when userName is not empty.
        String url = JmxServiceUrlHelper.buildServiceUrl("rmi", ip, port, null);
        MBeanServerConnection mbs = MBeanServerFactory.getMBeanServer(url, userName, password, defaultClassLoader, null);

        // The arguments go in the order type, app, contribution, name.
        ObjectName objName = ObjectNameFactory.buildObjectName(mbeanType, appName, contributionName, mbeanName);

        Class mbeanClass = null;
        // An interface is chosen only on exactly one match. With zero or several matches,
        // mbeanClass stays null and is passed on as is.
        Set<ObjectInstance> mbeans = mbs.queryMBeans(objName, null);
        if (mbeans != null && mbeans.size() == 1) {
            ObjectInstance mbeanInstance = mbeans.iterator().next();
            String className = mbeanInstance.getClassName();
            try {
                // For a remote class JAVAHostManager this first tries JAVAHostManagerMBean. If
                // that class is absent here, it loads the class itself and, if that is not an
                // interface, uses its first declared interface.
                mbeanClass = defaultClassLoader.loadClass(className + "MBean");
            } catch (Throwable e) {
                mbeanClass = defaultClassLoader.loadClass(className);
                if (!mbeanClass.isInterface()) {
                    Class[] interfaces = mbeanClass.getInterfaces();
                    if (interfaces.length > 0) mbeanClass = interfaces[0];
                }
            }
        }

        // Unchecked cast: T is inferred from the assignment, JAVAHostManagerMBean in stop, so a
        // mismatch appears at the call site.
        return (T) MBeanServerAccessor.newProxyInstance(mbs, objName, mbeanClass);
    }

    /**
     * Same path setup as JAVAHost, then reads the admin endpoint and its adminUser and
     * adminPassword from env.properties.
     */
    private static void init() {

        // 初始化核心组件属性 包含commonHome configPath等属性
        initApplicationContext(ApplicationContext.getInstance());

        // Found in the same common home that JAVAHost uses when both resolve the same warRealPath
        // and system properties.
        String path = ApplicationContext.getInstance().getCommonHome() + "/env.properties";

        PropertyConfigurer.getInstance().initPors(path);

        // 获取 PropertyConfigurer properties对象
        Properties props = PropertyConfigurer.getPros();

        // Throws NumberFormatException if adminPort is missing or not numeric.
        PORT = Integer.parseInt(props.getProperty("adminPort"));

        IP = props.getProperty("localIP");

        // These must equal the host's values, because its authenticator compares them exactly.
        USERNAME = props.getProperty("adminUser");

        PASSWORD = props.getProperty("adminPassword");

    }

    /**
     * Same steps as JAVAHost.initApplicationContext, but on this class's statics. Only warRealPath
     * comes from the command line, so contextPath is "" and commonHome comes from the
     * DEFAULT_ROOT_CONTEXT_PATH system property or from warRealPath plus the common path.
     */
    public static void initApplicationContext(ApplicationContext applicationContext) {
        try {
            String warPath = getWarRealPath();
            String appName = getAppName();
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "appName", appName);
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "warRealPath", warPath);
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "earRealPath", getEarRealPath());
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "webContextPath", getWebContextPath() == null ? appName : getWebContextPath());

            String debugStr = System.getProperty("CTP_DEBUG");
            if (debugStr != null) {
                writePrivateFieldValue(ApplicationContext.class, applicationContext, "debug", Boolean.parseBoolean(debugStr));
            }

            String contextPath = getContextPath();
            String contextHome = contextPath;

            if (!contextPath.equals("/") && !contextPath.equals("")) {
                contextHome = contextPath.replace('/', '_') + ApplicationContext.CONTEXT_PATH_SUFFIX;
            } else {
                contextHome = ApplicationContext.DEFAULT_ROOT_CONTEXT_PATH;
            }

            // A system property with this name can point commonHome outside the war.
            String externalConfigDir = System.getProperty(contextHome);

            if (StringUtil.isNullOrBlank(externalConfigDir)) {
                externalConfigDir = null;
            }
            // 应用公共的common
            if (externalConfigDir == null) {
                // Without that property, "/opt/app/" gives
                // "/opt/app/WEB-INF/config/contributions/common".
                externalConfigDir = warPath + commonPath_name;
            } else {
                writePrivateFieldValue(ApplicationContext.class, applicationContext, "externalConfigDir", externalConfigDir);
            }
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "commonHome", externalConfigDir);

            // 应用contribution
            String contributionPath = warPath + contributionPath_name;
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "contributionPath", contributionPath);

            String configPath = warPath + configPath_name;
            writePrivateFieldValue(ApplicationContext.class, applicationContext, "configPath", configPath);

            // 保存信息至.run文件中，供后续调用
            persistBasicInfo(externalConfigDir);
        } catch (Exception e) {
            // Exceptions end here, so init goes on to read env.properties from whatever commonHome
            // was set.
            logger.error(e);
        }
    }

    /**
     * Same reflective write as in JAVAHost. Only fields declared by clazz itself are found.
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
     * Updates only ExternalConfigDir in the war's WEB-INF/.run and keeps the other keys.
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
     * Loads as ISO-8859-1 and ignores close failures.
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
     * Overwrites the file, creating missing parent directories first.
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
     * main calls only setWarRealPath. The other fields keep their defaults unless set before stop
     * runs.
     */
    public static void setContextPath(String contextPath) {
        JAVAHostJmxManager.contextPath = contextPath;
    }

    public static void setWebContextPath(String webContextPath) {
        JAVAHostJmxManager.webContextPath = webContextPath;
    }

    public static void setEarRealPath(Object earRealPath) {
        JAVAHostJmxManager.earRealPath = earRealPath;
    }

    public static void setAppName(String appName) {
        JAVAHostJmxManager.appName = appName;
    }

    public static void setWarRealPath(String warRealPath) {
        JAVAHostJmxManager.warRealPath = warRealPath;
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
