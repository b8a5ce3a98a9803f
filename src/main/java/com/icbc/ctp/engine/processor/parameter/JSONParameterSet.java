/*
 * Reads a JSON request body and flattens it into slash-separated paths, handing each scalar or
 * null leaf to the inherited setValue under its path. init reads the body, and processJSONString
 * walks the tree through processJSON, processJSONObject and processJSONArray, with the stack field
 * holding the current path. During the walk the paths of empty objects and arrays are collected,
 * and afterBuildContext turns them into placeholder values, so init must run first.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.ProcessorExceptionCode;
import com.icbc.ctp.service.data.common.ClassHelper;
import com.icbc.ctp.service.data.xpath.ext.ObjectCreatorHelper;

import commonj.sdo.DataObject;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParameterSet extends AbstractParameterSet {
	private static final Log logger = LogFactory.getLog(JSONParameterSet.class);

	@Override
	public void init() {
		// Lines are appended without their line breaks, and any read or parse failure is rethrown
		// wrapped in a CTPRuntimeException.
		StringBuffer buffer = new StringBuffer();
		try {
			BufferedReader in = ((HttpChannelRequest) request).getHttpReqeust()
					.getReader();
			String line = null;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			processJSONString(buffer.toString());
		} catch (Exception e) {
			throw new CTPRuntimeException(
					ProcessorExceptionCode.PROCESSOR_DEBUG_00006,
					"JSONParameterSet.init", e);
		}
	}

	/**
	 * Each push during the walk is matched by a pop once that value is done, and a null top is
	 * treated as the outermost level.
	 */
	private FastStack stack = new FastStack(10);

	public void processJSONString(String string)
			throws CTPRuntimeException {
		if (string != null) {
			JSONTokener tokener = new JSONTokener(string);
			try {
				while (tokener.more()) {
					Object value = tokener.nextValue();
					processJSON(value);
				}
			} catch (JSONException e) {
				logger.error(e);
				throw new CTPRuntimeException(
						ProcessorExceptionCode.PROCESSOR_DEBUG_00007,
						"JSONParameterSet.processJSONString", e);
			}
		}
	}

	/**
	 * 处理JSON外层对象或者内层对象,json只解析name/value形式<br>
	 * 
	 * @param value
	 */
	public void processJSON(Object value) throws CTPRuntimeException {
		// A JSON null stores a Java null, and any other leaf is stored as its text, so 12.5 is
		// stored as "12.5".
		if (JSONObject.NULL == value) {
			String key = stack.peek().toString();
			setValue(key, null);
		} else if (value instanceof JSONObject) {
			processJSONObject((JSONObject) value);
		} else if (value instanceof JSONArray) {
			processJSONArray((JSONArray) value);
		} else {
			String key = stack.peek().toString();
			String text = value.toString();
			setValue(key, text);
		}
	}

	/**
	 * Filled by the walk and read by afterBuildContext, with paths such as "user/address" for {}
	 * and "user/phones" for [].
	 */
	private List<String> emptyObjectPathes = new ArrayList<String>();
	private List<String> emptyCollectionPathes = new ArrayList<String>();

	private void processJSONObject(JSONObject jsonObject)
			throws CTPRuntimeException {
		JSONArray names = jsonObject.names();
		// org.json gives null names for an object without keys, and an empty outermost object has
		// no path, so it is not recorded.
		if (names == null) {
			if (stack.peek() != null) {
				emptyObjectPathes.add(stack.peek().toString());
			}
			return;
		}
		for (int i = 0; i < names.length(); i++) {
			try {
				String name = names.get(i).toString();
				// The child path is the parent path, then "/", then the key, or just the key at
				// the top, so {"a":{"b":1}} stores "1" under "a/b".
				stack
						.push((stack.peek() == null ? "" : stack.peek() + "/")
								+ name);
				processJSON(jsonObject.get(name));
				stack.pop();
			} catch (JSONException e) {
				logger.error(e);
				throw new CTPRuntimeException(
						ProcessorExceptionCode.PROCESSOR_DEBUG_00008,
						"JSONParameterSet.processJSONObject", e);
			}
		}
	}

	/**
	 * 处理JSON数组对象，在此过程中，仍然按照最原始的方式，进行名字转换，处理为别的方式之后，再进行名字影射等操作。 JSONParameter
	 * Array允许混合的数据类型，而Value类型只允许单值填充
	 * 
	 * @param jsonArray
	 */
	private void processJSONArray(JSONArray jsonArray)
			throws CTPRuntimeException {
		int length = jsonArray.length();

		String key = stack.peek().toString();
		if (length == 0) {
			emptyCollectionPathes.add(key);
		}

		for (int i = 0; i < length; i++) {
			// Elements get 1-based bracket indexes, so the second element of "a" is visited as
			// "a[2]".
			stack.push(key + "[" + (i + 1) + "]");
			try {
				processJSON(jsonArray.get(i));
			} catch (JSONException e) {
				logger.error(e);
				throw new CTPRuntimeException(
						ProcessorExceptionCode.PROCESSOR_DEBUG_00009,
						"JSONParameterSet.processJSONArray", e);
			}
			stack.pop();
		}
	}

	@Override
	public void afterBuildContext(InputDefinition[] vars, IContext context) {
		Map<String, InputDefinition> serverVarMap = new HashMap<String, InputDefinition>();
		for (InputDefinition serverVar : vars) {
			serverVarMap.put(serverVar.getName(), serverVar);
		}
		for (String xpath : emptyObjectPathes) {
			String parentXPath = null;
			boolean isCollection = false;
			// A path ending in ']' is an empty object inside an array, such as "a/list[2]".
			if (xpath.charAt(xpath.length() - 1) == ']') {
				isCollection = true;
			}
			int index = xpath.lastIndexOf('/');
			// No slash means a top-level variable, created with the type declared for it in vars;
			// failures are only logged, so later paths still run.
			if (index == -1) {
				try {
					//如果是serverVars里面定义的变量,则对其进行对象的实例化
					context.setValueAt(
							xpath,ObjectCreatorHelper.createObject(createType(serverVarMap.get(xpath)), null));
				} catch (Exception e) {//容错处理
					logger.error("error create empty object!", e);
				}
				continue;
			}
			// For "order/items[2]", parentXPath is "order" and propertyName becomes "items" once
			// the bracket is cut.
			parentXPath = xpath.substring(0, index);
			Object parentValue = context.get(parentXPath);
			if (parentValue == null) {
				continue;
			}
			String propertyName = xpath.substring(index + 1);
			if (isCollection) {
				propertyName = propertyName.substring(0, propertyName
						.lastIndexOf("["));
			}
			if (parentValue instanceof DataObject) {
				continue;
			}
			try {
				if (isCollection) {
					// Array elements get an empty HashMap at their full path, and Map parents get
					// one under the key.
					context.setValueAt(xpath, new HashMap());
					continue;
				}
				if (parentValue instanceof Map) {
					((Map) parentValue).put(propertyName, new HashMap());
					continue;
				}
				PropertyDescriptor desc = PropertyUtils
						.getPropertyDescriptor(parentValue, propertyName);
				Class valueClass = (Class) desc.getPropertyType();
				// Bean properties get a new instance when ClassHelper reports the type as
				// concrete, and a HashMap otherwise; errors here propagate as a RuntimeException.
				if (ClassHelper.isConcreteClass(valueClass)) {
					BeanUtils.setProperty(parentValue, propertyName,
							valueClass.newInstance());
				} else {
					BeanUtils.setProperty(parentValue, propertyName, new HashMap());
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		for (String xpath : emptyCollectionPathes) {
			try {
				// Writing index 1 and then removing it leaves no element at that index, and the
				// remove runs even if the write failed.
				context.setValueAt(xpath + "[1]",null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.remove(xpath + "[1]");
		}
		instanceServerVars(vars,context);
	}
}
