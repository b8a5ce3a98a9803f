/*
 * Maps delivery protocols to resolvers that convert subscriber detail info to and from XML. When
 * the class loads, the static block reads every META-INF/services file named after
 * ISubscriberDetailInfoResolver on the classpath as protocol=class-name properties. It
 * instantiates each class and registers it under the lower-cased protocol. Callers fetch resolvers
 * by protocol through the singleton, and a replaceable default resolver covers protocols with no
 * entry.
 */
package com.icbc.ctp.engine.event.api.subscribe;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.impl.subscribe.SubscriberDetailInfoResolver;
import com.icbc.ctp.utility.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 订阅者详细信息转换类的管理类.
 * <br>
 * [功能说明]
 *
 */
public class SubscriberDetailInfoResolverManager {
    // 日志输出类.
    private static Log log = LogFactory.getLog(SubscriberDetailInfoResolverManager.class);

    // 单例对象.
    private static SubscriberDetailInfoResolverManager INSTANCE = new SubscriberDetailInfoResolverManager();

    // 按送达协议保存的订阅者详细信息转换类.
    private Map<String, ISubscriberDetailInfoResolver> resolverMap;

    /**
     * 指示类是否已被初始化.
     */
    private static AtomicBoolean inited = new AtomicBoolean(false);

    /**
     * 私有构造函数.
     */
    private SubscriberDetailInfoResolverManager() {
        resolverMap = new HashMap<String, ISubscriberDetailInfoResolver>();
    }

    /**
     * 取得订阅者详细信息转换类的管理类实例.
     * @return 订阅者详细信息转换类的管理类
     */
    public static SubscriberDetailInfoResolverManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化类.
     */
    private static void init() {
        // compareAndSet lets only the first caller run the scan; any later call does nothing.
        if (inited.compareAndSet(false, true)) {
            try {
                String name = "META-INF/services/" + ISubscriberDetailInfoResolver.class.getName();

                // getResources returns every matching file on the classpath, so several jars can
                // each contribute protocols; a later file's entry replaces an earlier one for the
                // same protocol.
                Enumeration<URL> urls = SubscriberDetailInfoResolverManager
                    .class.getClassLoader().getResources(name);

                while (urls.hasMoreElements()) {
                    InputStream in = null;
                    URL url = urls.nextElement();

                    try {
                        in = url.openStream();

                        Properties properties = new Properties();
                        properties.load(in);

                        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                            String protocol = String.valueOf(entry.getKey());
                            // Each key is a protocol and each value a fully qualified class name,
                            // which needs an accessible no-argument constructor for newInstance.
                            String className = String.valueOf(entry.getValue());

                            try {
                                INSTANCE.addResolver(protocol.toLowerCase(),
                                    (ISubscriberDetailInfoResolver) Class.forName(className)
                                        .newInstance());
                            } catch (Exception e) {
                                // A class that fails to load or instantiate is logged and skipped,
                                // so the remaining entries of the same file still register.
                                log.error("URL[{0}] resolver class [{1}] load error!", new Object[] {url, className}, e);
                            }
                        }
                    } catch (Exception e) {
                        // A file that cannot be opened or parsed is logged, and the scan moves on
                        // to the next URL.
                        log.error("URL[{0}] parse error!", new Object[] {url}, e);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    static {
        // Runs after INSTANCE and inited are assigned, because static initializers execute in
        // textual order; placed above them, both would still be null here.
        init();
    }

    // 默认解析类.
    private ISubscriberDetailInfoResolver defaultResolver = new SubscriberDetailInfoResolver();

    /**
     * 取得默认解析类.
     * @return 默认解析类
     */
    public ISubscriberDetailInfoResolver getDefaultResolver() {
        return defaultResolver;
    }

    /**
     * 设置默认解析类.
     * @param defaultResolver 默认解析类
     */
    public void setDefaultResolver(ISubscriberDetailInfoResolver defaultResolver) {
        this.defaultResolver = defaultResolver;
    }

    /**
     * 根据送达协议取得相应的解析类，如果没有则返回默认解析类
     *
     * @param protocol 送达协议。为空时返回null
     * @return 相对应的解析类
     */
    public ISubscriberDetailInfoResolver getResolver(String protocol) {
        // A null or blank protocol yields null, not the default resolver.
        if (StringUtil.isNullOrBlank(protocol)) {
            return null;
        }

        // Keys are stored lower-cased, so 'HTTP' and 'http' find the same entry.
        protocol = protocol.toLowerCase();

        ISubscriberDetailInfoResolver resolver = resolverMap.get(protocol);

        // An unregistered protocol, e.g. 'mq', falls back to defaultResolver, which is null only
        // after setDefaultResolver(null).
        if (resolver == null) {
            resolver = this.defaultResolver;
        }

        return resolver;
    }

    /**
     * 添加订阅者详细信息转换类.
     *
     * @param protocol 送达协议
     * @param resolver 订阅者详细信息转换类
     */
    public void addResolver(String protocol, ISubscriberDetailInfoResolver resolver) {
        // Null arguments are ignored rather than stored.
        if (protocol == null || resolver == null) {
            return;
        }

        resolverMap.put(protocol.toLowerCase(), resolver);
    }

    /**
     * 删除订阅者详细信息转换类.
     *
     * @param protocol 送达协议
     */
    public void removeResolver(String protocol) {
        if (protocol == null) {
            return;
        }

        resolverMap.remove(protocol.toLowerCase());
    }
}
