/*
 * Exposes an IContext's data map to Velocity templates, letting entries of an optional toolbox map
 * win on lookup, and reports the template name and locale stored in that context.
 */
package com.icbc.ctp.velocity;

import com.icbc.ctp.core.IContext;

import java.util.Locale;
import java.util.Map;

import org.apache.velocity.VelocityContext;

/***
 *
 * 封装IContext,供Velocity模板取值,优先从工具箱中获取
 */
public class CTPVelocityContext extends VelocityContext {

	private static final long serialVersionUID = 4434392322041026999L;

	private Map<String, Object> toolbox = null;
	
	private IContext context = null;
	
	public CTPVelocityContext(IContext context) {
		super(context.getData(), null);
		this.context = context;
	}
	
	public Map<String, Object> getToolbox() {
		return toolbox;
	}
	
	public void setToolbox(Map<String, Object> toolMap) {
		this.toolbox = toolMap;
	}

	public IContext getContext() {
		return context;
	}
	
	public String getResourceName() {
		if (context == null) {
			return null;
		}
		return (String) context.get(VelocityConstant.TEMPLATE_NAME);
	}

	public String getLocale() {
		if (context == null) {
			return Locale.getDefault().toString();
		}
		String localeStr = null;
		try {
			// A missing or unreadable "sessCtx.Language" value falls back to the JVM default
			// locale string, such as "en_US".
			localeStr = (String) context.getValueAt("sessCtx.Language");
		} catch (Exception e) {}
		if (localeStr == null) {
			localeStr = Locale.getDefault().toString();
		}
		return localeStr;
	}
	
	@Override
	public Object internalGet(String key) {
		Object o = null;
		// A toolbox entry shadows a data entry with the same key; a null toolbox value falls
		// through to the data map.
		if (toolbox != null) {
			o = toolbox.get(key);
			if (o != null) {
				return o;
			}
		}
		o = super.internalGet(key);
		return o;
	}

	
}
