/*
 * Holds the data map that engine objects read and write at run time, and evaluates OGNL
 * expressions against it. getValueAt and setValueAt parse an expression once and reuse the parsed
 * form from exprCache. When OGNL fails, reads fall back to a plain key lookup and then to an XPath
 * locator, while writes fall back only to XPath. The Map methods delegate straight to the data
 * map, so callers see the same entries that expressions reach. Static print flags, loaded from
 * configuration by getVar, are shared by all instances and decide whether toString also dumps the
 * session and server contexts.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.service.data.xpath.XPathLocator;
import com.icbc.ctp.service.data.xpath.ext.XPathValidator;
import com.icbc.ctp.utility.ArrayUtil;
import com.icbc.ctp.utility.UUIDUtil;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ognl.Ognl;
import ognl.OgnlContext;

/**
 * Context是一个Map对象，也是一个ODP引擎中各种类型对象,如 opflow,Dispatcher等对象
 * 在运行期的数据输入输出和操作对象.基于OnGL.
 *
 */
@SuppressWarnings("deprecation")
public class Context implements IContext, Serializable {
	private static final long serialVersionUID = -7388158694863089489L;
	//自带变量名称
	private String name = "execution context";
	//数据空间
	private Map<String, Object> data = null;
	//存放ongl表达式计算上下文.
	private transient OgnlContext ognlContext = null;
	
	/**
	 * Process-wide flags shared by every Context; getVar only ever turns them on, and hasSet stops
	 * it re-reading the configuration after one successful read.
	 */
	public static boolean sessPriable = false;
	public static boolean servPriable = false;
	public static boolean hasSet = false;

	//存放com.icbc.cte.base下的Context对象。
	private transient com.icbc.cte.base.Context wrapper;
	/**
	 * Every constructor sets this to the context name, then "#", then a fresh value from
	 * UUIDUtil.getUUID.
	 */
	private String uuid = "";
	
	private String genkey(){
		return UUIDUtil.getUUID();
	}
	/**
	 * 构造一个空的上下文对象,名字为"execution context" .
	 */
	public Context() {
		// Default storage is a synchronized HashMap; the constructors that take a Map use the
		// caller's map as it is, without wrapping it.
		data = Collections.synchronizedMap(new HashMap<String, Object>());
		ognlContext = new OgnlContext();
	    uuid = name+"#"+genkey();
	}

	/**
	 * 构造一个空的上下文对象,上下文对象的名字由参数指定.
	 * 
	 * @param name
	 *            上线文对象名.
	 */
	public Context(String name) {
		// this() has already built the uuid from the default name, so it is built again here once
		// the real name is set.
		this();
		this.name = name;
	    uuid = name+"#"+genkey();
	}

	/**
	 * 根据传入的参数Map构造上下文对象.
	 * 一般情况为利用一些Map的实现类,比如HashMap,HashTable,Properties等来构造 上下文.
	 * 
	 * @param map
	 */
	public Context(String name, Map<String, Object> map) {
		this.ognlContext = new OgnlContext();
		this.name = name;
		// The caller's map becomes the backing store, so entries written through this context
		// appear in that map and the other way round.
		this.data = map;
		uuid = name+"#"+genkey();
	}
	
	public Context(Map<String, Object> map) {
		// this() first creates a synchronized map and an OgnlContext; the synchronized map is then
		// replaced by the caller's map.
		this();
		data = map;
	    uuid = name+"#"+genkey();
	}

	/**
	 * Quoted text comes back as a literal; anything else is evaluated by OGNL against data, with
	 * key-lookup and XPath fallbacks, and an exception is thrown when none of them applies.
	 */
	public Object getValueAt(String expression)
			throws ContextEvaluateException {
		if (null == expression) {
			throw new ContextEvaluateException(
					EngineExceptionCode.CORE_00078,
					"can not get [value] form [null] field!", expression,
					"context " + this.getName());
		}
		
		// Each surrounding pair of single quotes is stripped, and the result is returned as a
		// literal without evaluation. For example, "'abc'" gives "abc" and "''x''" gives "x". A lone
		// "'" is returned as it is.
		boolean isVar = !"'".equals(expression);
		while(expression.length() > 1 && expression.startsWith("'") && expression.endsWith("'")){
			isVar = false;
			expression = expression.substring(1,expression.length()-1);
		}
		if(!isVar){
			return expression;
		}
			
		// A parsed expression goes into exprCache only after getValue succeeds, so text that fails
		// to evaluate is parsed again on each call.
		try {
			//使用缓存可以提高性能      
			if(exprCache.containsKey(expression))
			{ 
				return Ognl.getValue(exprCache.get(expression), ognlContext, data);
			}
			else
			{
				Object expr = Ognl.parseExpression(expression);  
				Object value = Ognl.getValue(expr, ognlContext, data);  
				exprCache.put(expression, expr);
				return value;
			}
			
		} catch (Exception e) {
			// Fallback order matters: with simple expressions enabled, a key such as "a.b" that
			// OGNL cannot resolve is returned straight from data when that exact key holds a
			// non-null value, before XPath is tried.
			if (this.enableSimpleExpression() && data.get(expression) != null) {
				return data.get(expression);
			} else if (XPathValidator.validate(expression)) {
				XPathLocator xpathLocator = XPathLocator.newInstance();
				try {
					return xpathLocator.getValue(data, expression);
				} catch (Throwable t) {
					// A failure inside XPath surfaces as the unchecked CTPRuntimeException, unlike
					// the checked ContextEvaluateException thrown when no fallback applies.
					throw new CTPRuntimeException(
						EngineExceptionCode.CORE_00079,
						"Get value from context[" + this.getName()
						+ "] error,expression=" + expression, t,
						expression, "context " + this.getName());
				}
			} else {
				throw new ContextEvaluateException(
					EngineExceptionCode.CORE_00079,
					"exception occurred: get value from context="
							+ this.getName() + " according to expression ["
							+ expression + "]", e, expression,
					"context " + this.getName());
			}
		}
	}


	/**
	 * Unlike getValueAt, quotes are not stripped and there is no plain-key fallback; on an OGNL
	 * failure only the XPath locator is tried, called with false as its last argument.
	 */
	public void setValueAt(String expression, Object value)
			throws ContextEvaluateException {
		if (null == expression) {
			throw new ContextEvaluateException(
					EngineExceptionCode.CORE_00080,
					"can't set value to null", expression,
					"context " + this.getName());
		}

		// As in getValueAt, the parsed form is cached only after the set succeeds.
		try {
			//使用缓存可以提高性能      
			if(exprCache.containsKey(expression))
			{ 
				Ognl.setValue(exprCache.get(expression), ognlContext, data, value);
			}
			else
			{
				Object expr = Ognl.parseExpression(expression);  
				Ognl.setValue(expr, ognlContext, data, value);
				exprCache.put(expression, expr);
			}
		} catch (Exception e) {
			if (XPathValidator.validate(expression)) {
				XPathLocator xpathLocator = XPathLocator.newInstance();
				try {
					xpathLocator.setValue(data, expression, value, false);
				} catch (Throwable t) {
					throw new CTPRuntimeException(
							EngineExceptionCode.CORE_00081,
							"Set value to kColl[" + this.getName()
									+ "] error,expression=" + expression, t,
							expression, "context " + this.getName());
				}
			} else {
				throw new ContextEvaluateException(
						EngineExceptionCode.CORE_00081,
						"exception occurred: set value to context="
								+ this.getName() + "according to expression ["
								+ expression + "]", e, expression,
						"context " + this.getName());
			}
		}
	}

	/**
	 * Returns false only when the simpleExpEnable property is exactly "false"; a missing property,
	 * any other value, or an exception while reading configuration all give true.
	 */
	protected boolean enableSimpleExpression() {
		try {
			PropertyConfigurer.getInstance();
			String simpleExpEnable = PropertyConfigurer.getPros().getProperty(
					"simpleExpEnable");
			if (!"false".equals(simpleExpEnable)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}

	// ******************************************
	// ** Map的接口实现
	// ******************************************

	public String toString() {
		// Loads the static print flags before they are checked below.
		this.getVar();
		StringBuffer buf = new StringBuffer();
		buf.append("{\n");
		Iterator<Map.Entry<String, Object>> iterator = this.entrySet()
				.iterator();
		boolean hasNext = iterator.hasNext();

		while (hasNext) {
			Map.Entry<String, Object> e = (Map.Entry<String, Object>) iterator
					.next();
			String key = e.getKey();
			Object value = e.getValue();
			// Session and server contexts are left out of the main listing and are printed only as
			// trailing sections when their print flags are on.
			if (key.equals("sessCtx")	|| key.equals("servCtx")) {
				hasNext = iterator.hasNext();
				continue;
			} else {
				buf.append(key);
			}
			buf.append("=");

			// A context stored inside itself is printed as a marker instead of recursing into
			// toString.
			if (value == this) {
				buf.append("(this Map)");
			} else {
				buf.append(value);
			}

			hasNext = iterator.hasNext();
			if (hasNext) {
				buf.append(", \n");
			}
		}
		if (sessPriable &&data.containsKey("sessCtx")) {
			buf.append("\n\n\n SessionContext");
			buf.append("\n");
			buf.append(data.get("sessCtx"));
			buf.append("\nSessionContext End ");
		}

		if (servPriable&&data.containsKey("servCtx")) {
			buf.append("\n\n\n ServerContext");
			buf.append("\n");
			buf.append(data.get("servCtx"));
			buf.append("\nServerContext End");
		}
		buf.append("\n}");

		return buf.toString();
	}

	public void clear() {
		// The wrapper is unchained before it is cleared; an unchain failure is only printed, so
		// clearing still goes ahead for both the wrapper and data.
		if (wrapper != null) {
			try {
				wrapper.unchain();
			} catch (Exception e) {
				e.printStackTrace();
			}
			wrapper.clear();
		}

		data.clear();
	}

	public boolean containsKey(Object key) {
		return data.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return data.containsValue(value);
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		return data.entrySet();
	}

	@Deprecated
	public Object get(Object key) {
		return data.get(key);
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public Set<String> keySet() {
		return data.keySet();
	}

	@Deprecated
	public Object put(String key, Object value) {
		return data.put(key, value);
	}

	public void putAll(Map<? extends String, ? extends Object> t) {
		data.putAll(t);
	}

	public Object remove(Object key) {
		return data.remove(key);
	}

	public int size() {
		return data.size();
	}

	public Collection<Object> values() {
		return data.values();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * Reads sessPriable and servPriable from configuration. A failure returns before hasSet is
	 * set, so the read is tried again on the next call. Only the exact value "true" turns a flag
	 * on.
	 */
	protected void getVar()
	{
		if(hasSet) return ;
		String sess=null;
		String serv=null;
		try{
			FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
		     sess=PropertyConfigurer.getPros().getProperty("sessPriable");
			FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
			serv=PropertyConfigurer.getPros().getProperty("servPriable");
		}catch(Exception e){
			return;
		}
		if(sess!=null&&sess.equals("true"))
			sessPriable=true;
		if(serv!=null&&serv.equals("true"))
			servPriable=true;
		hasSet = true;
	}

	public void setWrapper(com.icbc.cte.base.Context context) {
		this.wrapper = context;
	}

	public com.icbc.cte.base.Context getWrapper() {
		return this.wrapper;
	}

	/**
	 * Case-insensitive match against eight fixed internal keys, so "_message_save" is excluded as
	 * well as "_MESSAGE_SAVE".
	 */
	private boolean isExclude(String key) {
		String[] excludes = { "_ERROR_RETURN_CHANNEL_SAVE",
				"_CALL_BACK_STATUS_SAVE_KEY",
				"_MESSAGE_SAVE",
				"_RETURN_CHANNEL_SAVE",// 返回报文临时存放
				"__contextStack",
				"_op_start_time",
                "_CONTAINER_TMP_HOUSE", "_EXECUTE_STATUS" }; // 执行状态临时存放
		for (String s : excludes) {
			if (s.equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds <data><key>value</key>...</data> in map iteration order, skipping excluded keys; a
	 * null value is appended by StringBuffer as the text "null".
	 */
	public String getEngineXMLString() {
		this.getVar();
		StringBuffer buf = new StringBuffer();
		buf.append("<data>");
		Iterator<Map.Entry<String, Object>> iterator = this.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> e = (Map.Entry<String, Object>) iterator
					.next();
			String key = e.getKey();

			Object value = e.getValue();
			if (isExclude(key)) {
				continue;
			}
			buf.append("<" + key + ">");

			if (value == this) {
				buf.append("(this Map)");
			} else if (value instanceof Message) {
				// message content is not written, the tag stays empty
			} else if (ArrayUtil.isArray(value)) {
				int length = Array.getLength(value);
				if (length != 0) {
					StringBuffer sb = new StringBuffer();
					sb.append("[");
					for (int m = 0; m < length; m++) {
						sb.append(Array.get(value, m));
						if(m!=(length-1)){
							sb.append(",");
						}						
					}
					sb.append("]");
					buf.append(sb.toString());
				}
			} else {
				buf.append(value);
			}
			buf.append("</" + key + ">");
		}
		buf.append("</data>");
		return buf.toString();
	}

	/**
	 * ognlContext is transient, so a deserialized context holds null here; this creates an empty
	 * one and leaves an existing one untouched.
	 */
	public void initOgnlContextIfNecessary() {
		if (this.ognlContext == null) {
			this.ognlContext = new OgnlContext();
		}
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * setName does not rebuild uuid, and this setter replaces it outright.
	 */
	@Override
	public void setUuid(String uuid) {
	  this.uuid = uuid;
	}
}
