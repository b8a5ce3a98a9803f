/*
 * Presents the attributes of one servlet HttpSession as a map-like context, with lookups, writes
 * and removals going straight to the session rather than to a local copy. Expression access
 * evaluates OGNL expressions with this object as the root, keeping parsed trees in exprCache so
 * each expression text is parsed once. Size, containment and string form walk the attribute names
 * on each call; entrySet, keySet and values return null.
 */
package com.icbc.ctp.channel.session;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.utility.UUIDUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

public class HttpSessionContext implements IContext {
	
	private HttpSession httpSession= null;
	private OgnlContext ognlContext = null;
	private Map<String,Object> data = null;
	private String uuid = "";

	public HttpSessionContext(HttpSession session) {
		httpSession = session;
		ognlContext = new OgnlContext();
		// The uuid is the name "HttpSessionContext" followed by a generated id; setUuid can
		// replace it.
		uuid = getName() + UUIDUtil.getUUID();
	}

	public void clear() {
		// Names are copied into an array first, so removing attributes inside the loop does not
		// disturb the walk.
		String[] strs=httpSession.getValueNames();
		for(int i=0;i<strs.length;i++)
		{
			httpSession.removeAttribute(strs[i]);
		}
	}

	public Map<String, Object> getData() {
		// A new snapshot map is built on each call and also kept in data; later session changes do
		// not show up in a map already returned.
		data = new HashMap<String, Object>();
		Enumeration<String> e=httpSession.getAttributeNames();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			Object value = httpSession.getAttribute(key);
			data.put(key, value);
		}
		
		return data;
	}

	public Object getValueAt(String expression) {
		
		try {
			// On a cache miss the expression is parsed and evaluated before it is cached, so a
			// string that fails either step is never cached.
			if(exprCache.containsKey(expression))
				return Ognl.getValue(exprCache.get(expression),ognlContext, this);
			else {
				Object expr = Ognl.parseExpression(expression);
				Object value = Ognl.getValue(expr,ognlContext, this);
				
				exprCache.put(expression, expr);
				
				return value;
			}
		} catch (OgnlException e) {
			// Any OgnlException, from parsing or from evaluation, becomes a runtime exception
			// carrying the expression text.
			throw new CTPRuntimeException("core4ctp-0021", "Get value from context by expression:" + expression + " fail.", e, new Object[]
		      { expression, "context" });
	    }
		
	}

	public void setValueAt(String expression, Object value) {
		

		try {
			if(exprCache.containsKey(expression))
				Ognl.setValue(exprCache.get(expression),ognlContext, this, value);
			else {
				Object expr = Ognl.parseExpression(expression);
				Ognl.setValue(expr, ognlContext, this, value);
				
				// As in getValueAt, the parsed tree is cached only after setValue succeeds.
				exprCache.put(expression, expr);
			}
		}
		catch (OgnlException e) {
			throw new CTPRuntimeException("core4ctp-0022", "Set value into context by expression:" + expression + " fail.", e, new Object[]
		      { expression, "context" });
	    }
		
	}

	public boolean containsKey(Object key) {
		// A null key is reported absent without touching the session; any other key is compared by
		// equals against each attribute name, so a non-String key never matches.
		if(key == null)
			return false;
		
		Enumeration<String> e=httpSession.getAttributeNames();
		while(e.hasMoreElements()){
			if(key.equals(e.nextElement()))
				return true;
		}
		
		return false;
	}

	public boolean containsValue(Object value) {
		// A null value is reported absent; otherwise every attribute is fetched and compared, so
		// the cost grows with the number of attributes.
		if(value == null)
			return false;
		
		Enumeration<String> e=httpSession.getAttributeNames();
		while(e.hasMoreElements()){
			if(value.equals(httpSession.getAttribute(e.nextElement())))
				return true;
		}
		
		return false;
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		return null;
	}

	public Object get(Object key) {

		// The key is cast to String, so a key of another type throws ClassCastException.
		return httpSession.getAttribute((String) key);
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public Set<String> keySet() {
		return null;
	}

	public Object put(String key, Object value) {
		httpSession.setAttribute(key, value);
		// Always returns null rather than the previous value that Map.put would return.
		return null;
	}

	public void putAll(Map<? extends String, ? extends Object> t) {

		for (@SuppressWarnings("rawtypes")
		Map.Entry tEntry : t.entrySet()) {
			// Each entry becomes a session attribute, written in the iteration order of the given
			// map.
			httpSession.setAttribute((String)tEntry.getKey(), tEntry.getValue());
		}
	}

	public Object remove(Object key) {
		httpSession.removeAttribute((String) key);
		// Returns null rather than the removed value.
		return null;
	}

	public int size() {
		// Counted by walking the name enumeration on every call, so isEmpty costs as much as size.
		int i=0;
		
		Enumeration<String> e=httpSession.getAttributeNames();
		while(e.hasMoreElements()){
			e.nextElement();
			i++;
		}
		
		return i;
	}

	public Collection<Object> values() {
		return null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		Enumeration<String> e=httpSession.getAttributeNames();
		int i=0;
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			Object value = (Object)httpSession.getAttribute(key);
			// A separator goes before every entry but the first, giving for example {a=1, b=2}.
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(key).append("=").append(value);	
			i++;
		}
		sb.append("}");
		return sb.toString();
	}

	public String getName() {
		return "HttpSessionContext";
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
