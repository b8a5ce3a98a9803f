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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
 * The files are those whose names end in "containers.xml" under the contributions path, in path
 * order. A file's root element is handled itself if a handler has its name, else each of its child
 * elements is. The "id" attribute identifies an entry: init adds every entry; destroy removes all,
 * last added first. A failing element is logged and the others go on.
 */
public class ContainerConfigLoader {

	private static final Log logger = LogFactory.getLog(ContainerConfigLoader.class);

	private static final String FILE_SUFFIX = "containers.xml";

	private List<?> handlers = new ArrayList<Object>();

	/** Entries added, in the order added. */
	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * @param handlers IConfigElementHandler objects or their class names (public no-argument
	 *            constructor)
	 */
	public synchronized void setHandlers(List<?> handlers) {
		this.handlers = handlers;
	}

	/** Reads the configuration and adds every entry. */
	public synchronized void init() throws Exception {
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

		for (Element element : found.values()) {
			IConfigElementHandler handler = byName.get(element.getNodeName());
			String id = element.getAttribute("id").trim();
			try {
				Serializable value = handler.readFrom(element);
				handler.onAdd(value);
				logger.info("Added <" + element.getNodeName() + " id=\"" + id + "\">.");
				entries.add(new Entry(handler, id));
			} catch (Exception ex) {
				logger.error("Configuration element <" + element.getNodeName() + " id=\"" + id + "\"> failed.", ex);
			}
		}
	}

	/** Removes every entry added, last added first. */
	public synchronized void destroy() {
		List<Entry> list = new ArrayList<Entry>(entries);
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
		return map;
	}

	private List<File> listFiles() {
		File base = new File(ApplicationContext.getInstance().getContributionsPath());
		List<File> files = new ArrayList<File>();
		if (base.isDirectory()) {
			File[] found = FileUtil.getInstance().listFileByExt(base, Arrays.asList(FILE_SUFFIX), true);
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

	private static class Entry {

		final IConfigElementHandler handler;

		final String id;

		Entry(IConfigElementHandler handler, String id) {
			this.handler = handler;
			this.id = id;
		}
	}
}
