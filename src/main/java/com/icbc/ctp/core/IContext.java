/*
 * String-keyed map used as an execution context, adding expression-based reads and writes, a name
 * and a settable UUID.
 */
package com.icbc.ctp.core;

import com.icbc.ctp.core.exception.ContextEvaluateException;

import java.util.Map;
import java.util.WeakHashMap;

public interface IContext extends Map<String, Object> {

	/**
	 * Interface fields are implicitly static and final, so this single weak-keyed cache is shared
	 * by every implementation, and an entry can disappear once its key string is no longer
	 * strongly referenced elsewhere.
	 */
	public final static Map<String, Object> exprCache = new WeakHashMap<String, Object>();

	public Object getValueAt(String expression) throws ContextEvaluateException;

	public void setValueAt(String expression, Object value) throws ContextEvaluateException;

	public Map<String, Object> getData();

	@Override
	public void clear();

	public String getName();

	public String getUuid();

	public void setUuid(String uuid);

}
