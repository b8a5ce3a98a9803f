/*
 * Turns an executor-container element into ServiceContainerMetadata. readFrom asks the subclass's
 * doRead for an empty metadata of the right kind, then fills it from the element's children. The
 * subclass decides what onAdd, onRemove and onModify do with the result. Values found in the
 * element are trimmed before use.
 */
package com.icbc.ctp.framework.container.config;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.utility.DomUtils;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler of an executor-container element. It fills the metadata that doRead creates from:
 * 
 * <pre>
 * &lt;op-container id="..."&gt;            (id required)
 *   &lt;name/&gt; &lt;description/&gt; &lt;timeout/&gt;
 *   &lt;work-threads&gt;&lt;min-size/&gt;&lt;max-size/&gt;&lt;keep-alive-time/&gt;&lt;queue-size/&gt;&lt;rejected-policy/&gt;&lt;/work-threads&gt;
 *   &lt;work-threads-ref/&gt;
 *   &lt;ext-property&gt;&lt;entry key="..." value="..."/&gt;&lt;/ext-property&gt;
 * &lt;/op-container&gt;
 * </pre>
 * 
 * Absent children keep the metadata's defaults; work-threads values that are not numbers give
 * 50, 50, 60 and -1 (as the event-server parser does).
 */
public abstract class AbstractExecurotContainerHandler implements IConfigElementHandler, Serializable {

	private static final long serialVersionUID = -1418315541474006520L;

	public abstract void onAdd(Serializable addedEntry);

	public abstract void onRemove(String entryId);

	public abstract void onModify(String entryId, Serializable newEntry);

	public abstract String getRootElementName();

	/**
	 * @return a new, empty metadata of the container's kind
	 */
	public abstract ServiceContainerMetadata doRead();

	public Serializable readFrom(Element element) {
		// Created first so the subclass's defaults are in place and only children present in the
		// element override them.
		ServiceContainerMetadata metadata = doRead();
		String id = element.getAttribute("id");
		// DOM returns an empty string for a missing attribute, so an absent id and a blank id both
		// fail here.
		if (id == null || id.trim().length() == 0) {
			throw new CTPRuntimeException("", "The " + getRootElementName() + " element has no id.");
		}
		metadata.setID(id.trim());

		Element child = DomUtils.getChildElementByTagName(element, "name");
		if (child != null) {
			metadata.setName(text(child));
		}
		child = DomUtils.getChildElementByTagName(element, "description");
		if (child != null) {
			metadata.setDescription(text(child));
		}
		child = DomUtils.getChildElementByTagName(element, "timeout");
		if (child != null) {
			// Unlike the work-threads values, a timeout that is not a number has no default and
			// throws NumberFormatException out of readFrom.
			metadata.setTimeout(Integer.parseInt(text(child)));
		}
		Element threads = DomUtils.getChildElementByTagName(element, "work-threads");
		if (threads != null) {
			child = DomUtils.getChildElementByTagName(threads, "min-size");
			if (child != null) {
				// Unparseable text falls back to the default, e.g. a min-size of "ten" gives 50,
				// while " 20 " gives 20 once trimmed.
				metadata.setMinSize(toInt(text(child), 50));
			}
			child = DomUtils.getChildElementByTagName(threads, "max-size");
			if (child != null) {
				metadata.setMaxSize(toInt(text(child), 50));
			}
			child = DomUtils.getChildElementByTagName(threads, "keep-alive-time");
			if (child != null) {
				metadata.setKeepAliveTime(toInt(text(child), 60));
			}
			child = DomUtils.getChildElementByTagName(threads, "queue-size");
			if (child != null) {
				metadata.setQueueSize(toInt(text(child), -1));
			}
			child = DomUtils.getChildElementByTagName(threads, "rejected-policy");
			if (child != null) {
				// Kept as the raw class name; nothing here loads or checks it.
				metadata.setRejectedExecutionHandler(text(child));
			}
		}
		child = DomUtils.getChildElementByTagName(element, "work-threads-ref");
		if (child != null) {
			metadata.setResourceId(text(child));
		}
		Map<String, String> ext = new HashMap<String, String>();
		for (Element entry : DomUtils.getChildElementsByTagName(
				DomUtils.getChildElementByTagName(element, "ext-property"), "entry")) {
			// When keys repeat, the later entry wins.
			ext.put(entry.getAttribute("key"), entry.getAttribute("value"));
		}
		// Replaces whatever map doRead set, so ext entries never merge with entries preset by the
		// subclass.
		metadata.setExtMap(ext);
		return metadata;
	}

	private static String text(Element element) {
		return DomUtils.getTextValue(element).trim();
	}

	private static int toInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// Also reached for empty text, e.g. an empty queue-size element gives -1.
			return defaultValue;
		}
	}
}
