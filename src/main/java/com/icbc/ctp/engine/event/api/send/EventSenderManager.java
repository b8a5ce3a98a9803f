/*
 * Holds the process-wide map from lower-cased protocol name to IEventSender, filled once when the
 * class loads. Every META-INF/services file named after IEventSender that the class loader finds
 * is read as protocol=class-name properties. Each class is created through its no-arg constructor.
 * Lookups, additions and removals all lower-case the key, so protocol matching ignores case.
 */
package com.icbc.ctp.engine.event.api.send;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.utility.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventSenderManager {

	private static Log log = LogFactory.getLog(EventSenderManager.class);

	private static EventSenderManager INSTANCE = new EventSenderManager();

	private Map<String, IEventSender> senderMap = new HashMap<String, IEventSender>();

	private static AtomicBoolean inited = new AtomicBoolean(false);

	static {
		init();
	}

	private EventSenderManager() {
	}

	public static EventSenderManager getInstance() {
		return INSTANCE;
	}

	// 从 META-INF/services 下的配置文件加载 协议=实现类 映射
	private static void init() {
		if (inited.compareAndSet(false, true)) {
			try {
				String name = "META-INF/services/" + IEventSender.class.getName();
				ClassLoader loader = EventSenderManager.class.getClassLoader();
				Enumeration<URL> urls = loader.getResources(name);
				while (urls.hasMoreElements()) {
					InputStream in = null;
					URL url = urls.nextElement();
					try {
						in = url.openStream();
						Properties properties = new Properties();
						properties.load(in);

						// A later entry or file that names the same protocol replaces the earlier
						// sender.
						for (Map.Entry<Object, Object> entry : properties.entrySet()) {
							String protocol = String.valueOf(entry.getKey());
							String className = String.valueOf(entry.getValue());
							try {
								INSTANCE.addSender(protocol.toLowerCase(), (IEventSender) Class.forName(className).newInstance());
							} catch (Exception e) {
								log.error("URL[{0}] sender class [{1}] load error!", new Object[] { url, className }, e);
							}
						}
					} catch (Exception e) {
						log.error("URL[{0}] parse error!", new Object[] { url }, e);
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
	
	public IEventSender getSender(String protocol) {
		// A null or blank protocol gives null, which EventSendTemplate treats as having no sender.
		if (StringUtil.isNullOrBlank(protocol)) {
			return null;
		}
		protocol = protocol.toLowerCase();

		return this.senderMap.get(protocol);
	}

	public void addSender(String protocol, IEventSender sender) {
		if (protocol == null || sender == null) {
			return;
		}
		protocol = protocol.toLowerCase();

		this.senderMap.put(protocol, sender);
	}

	public void removeSender(String protocol) {
		if (protocol == null) {
			return;
		}
		protocol = protocol.toLowerCase();
		this.senderMap.remove(protocol);
	}
}
