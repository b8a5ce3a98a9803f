package com.icbc.ctp.framework.container.config;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.util.file.FileUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads the container configuration and hands each element to the handler of its name
 * (op-container, flow-container, java-container, the event elements, ...). Meant as an IoC module
 * with init-method "init" and destroy-method "destroy":
 * 
 * <pre>
 * &lt;module id="containerConfigLoader" class="com.icbc.ctp.framework.container.config.ContainerConfigLoader"
 *         init-method="init" destroy-method="destroy"&gt;
 *   &lt;property name="handlers"&gt;&lt;list&gt;
 *     &lt;value&gt;com.icbc.ctp.core.impl.container.cfg.OPExecurotContainerParser&lt;/value&gt; ...
 *   &lt;/list&gt;&lt;/property&gt;
 * &lt;/module&gt;
 * </pre>
 * 
 * The files are those whose names end in fileSuffix (default "containers.xml") under configPath
 * (default: the contributions path), in path order. A file's root element is handled itself if a
 * handler has its name, else each of its child elements is. The "id" attribute identifies an
 * entry: reload adds new entries, replaces changed ones (onModify) and removes those gone; destroy
 * removes all, last added first. A failing element is logged and the others go on.
 */
public class ContainerConfigLoader {

	private static final Log logger = LogFactory.getLog(ContainerConfigLoader.class);

	public static final String DEFAULT_FILE_SUFFIX = "containers.xml";

	private List<?> handlers = new ArrayList<Object>();

	private String configPath;

	private String fileSuffix = DEFAULT_FILE_SUFFIX;

	/** The handlers by element name, made on the first read. */
	private Map<String, IConfigElementHandler> handlerMap;

	/** Entries added, by element name and id, in the order added. */
	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	/**
	 * @param handlers IConfigElementHandler objects or their class names (public no-argument
	 *            constructor)
	 */
	public synchronized void setHandlers(List<?> handlers) {
		this.handlers = handlers;
		this.handlerMap = null;
	}

	/**
	 * @param configPath a folder searched recursively, or one file
	 */
	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	/** Reads the configuration and adds every entry. */
	public void init() throws Exception {
		reload();
	}

	/**
	 * Reads the configuration again and adds, replaces or removes entries to match it.
	 */
	public synchronized void reload() throws Exception {
		Map<String, IConfigElementHandler> byName = createHandlers();
		Map<String, Element> found = new LinkedHashMap<String, Element>();
		for (File file : listFiles()) {
			logger.info("Reading container configuration " + file.getAbsolutePath());
			Element root = parse(file).getDocumentElement();
			if (byName.containsKey(root.getNodeName())) {
				collect(root, file, found);
			} else {
				NodeList children = root.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					if (!(node instanceof Element)) {
						continue;
					}
					if (byName.containsKey(node.getNodeName())) {
						collect((Element) node, file, found);
					} else {
						logger.warn("No handler for element <" + node.getNodeName() + "> in " + file + "; skipped.");
					}
				}
			}
		}

		for (Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Entry> e = it.next();
			if (!found.containsKey(e.getKey())) {
				Entry old = e.getValue();
				it.remove();
				remove(old);
			}
		}
		for (Map.Entry<String, Element> e : found.entrySet()) {
			Element element = e.getValue();
			IConfigElementHandler handler = byName.get(element.getNodeName());
			String id = element.getAttribute("id").trim();
			String text = toText(element);
			Entry old = entries.get(e.getKey());
			if (old != null && old.text.equals(text)) {
				continue;
			}
			try {
				Serializable value = handler.readFrom(element);
				if (old == null) {
					handler.onAdd(value);
					logger.info("Added <" + element.getNodeName() + " id=\"" + id + "\">.");
				} else {
					handler.onModify(id, value);
					logger.info("Modified <" + element.getNodeName() + " id=\"" + id + "\">.");
				}
				entries.put(e.getKey(), new Entry(handler, id, text));
			} catch (Exception ex) {
				logger.error("Configuration element <" + element.getNodeName() + " id=\"" + id + "\"> failed.", ex);
			}
		}
	}

	/** Removes every entry added, last added first. */
	public synchronized void destroy() {
		List<Entry> list = new ArrayList<Entry>(entries.values());
		entries.clear();
		for (int i = list.size() - 1; i >= 0; i--) {
			remove(list.get(i));
		}
	}

	private void remove(Entry entry) {
		try {
			entry.handler.onRemove(entry.id);
			logger.info("Removed <" + entry.handler.getRootElementName() + " id=\"" + entry.id + "\">.");
		} catch (Exception ex) {
			logger.error("Removing <" + entry.handler.getRootElementName() + " id=\"" + entry.id + "\"> failed.", ex);
		}
	}

	private void collect(Element element, File file, Map<String, Element> found) {
		String key = element.getNodeName() + "#" + element.getAttribute("id").trim();
		if (found.containsKey(key)) {
			logger.error("Duplicated <" + element.getNodeName() + " id=\"" + element.getAttribute("id") + "\"> in "
					+ file + "; skipped.");
			return;
		}
		found.put(key, element);
	}

	private Map<String, IConfigElementHandler> createHandlers() throws Exception {
		if (handlerMap != null) {
			return handlerMap;
		}
		Map<String, IConfigElementHandler> map = new LinkedHashMap<String, IConfigElementHandler>();
		if (handlers != null) {
			for (Object o : handlers) {
				IConfigElementHandler handler;
				if (o instanceof IConfigElementHandler) {
					handler = (IConfigElementHandler) o;
				} else {
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					if (loader == null) {
						loader = ContainerConfigLoader.class.getClassLoader();
					}
					handler = (IConfigElementHandler) Class.forName(String.valueOf(o).trim(), true, loader)
							.newInstance();
				}
				map.put(handler.getRootElementName(), handler);
			}
		}
		handlerMap = map;
		return map;
	}

	private List<File> listFiles() {
		File base = new File(configPath != null && configPath.trim().length() > 0 ? configPath.trim()
				: ApplicationContext.getInstance().getContributionsPath());
		List<File> files = new ArrayList<File>();
		if (base.isFile()) {
			files.add(base);
		} else if (base.isDirectory()) {
			File[] found = FileUtil.getInstance().listFileByExt(base, Arrays.asList(fileSuffix), true);
			if (found != null) {
				files.addAll(Arrays.asList(found));
			}
			Collections.sort(files);
		} else {
			logger.warn("Container configuration path " + base + " does not exist.");
		}
		return files;
	}

	private static Document parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(file);
	}

	private static String toText(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			return String.valueOf(System.identityHashCode(element));
		}
	}

	private static class Entry {

		final IConfigElementHandler handler;

		final String id;

		final String text;

		Entry(IConfigElementHandler handler, String id, String text) {
			this.handler = handler;
			this.id = id;
			this.text = text;
		}
	}
}
