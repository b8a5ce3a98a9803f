/*
 * Renders loaded dictionaries for pages. Every lookup goes through getSubDictByTypeName: it takes
 * the branch map from the DictManager singleton, then the named DictObject, then that object's
 * code-to-meaning map for one type and language. The public methods turn that map into a single
 * text, a JSON combobox string, HTML option tags or a JSON key/value array. Overloads without a
 * branch use "*", and DictManager must already be initialized. convertStringToJsArray stands apart
 * and turns a delimited string into a JavaScript array literal.
 */
package com.icbc.ctp.dict.util;

import com.icbc.ctp.dict.DictObject;

import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @describe :此类中实现了与页面展示相关的DICT取值方法
 *           
 */
public class DictUtil {

	public static String getDictTagsByText(String dicttype, String dictname, String dictlang, String key, String defaultValue) {
		return getDictTagsByText(dicttype, dictname, dictlang, key, defaultValue, "*");
	}

	/**
	 * 根据传入dicttype,dictname及key,获取key 对应的value
	 * 
	 * @param dicttype
	 *            字典类型
	 * @param dictname
	 *            字典对象名称
	 * @param dictlang
	 *            语言
	 * @param key
	 *            唯一KEY
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static String getDictTagsByText(String dicttype, String dictname, String dictlang, String key, String defaultValue, String branch) {
		// Returns "" when no map is found or an exception is thrown. A missing key with a null
		// defaultValue returns null rather than "".
		try {
			Map<String, String> bean = getSubDictByTypeName(dicttype, dictname, dictlang, branch);
			if (bean == null) {
				return "";
			}
			String value = bean.get(key);
			// Example: if key "M" maps to "" and defaultValue is "Unknown", the result is
			// "Unknown".
			if ((null == value || "".equals(value)) && null != defaultValue) {
				value = defaultValue;
			}
			return value;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 返回一个combobox用的数据串
	 * 
	 * @param dicttype
	 * @param dictname
	 * @param dictlang
	 * @return
	 */
	public static String getDictTagsByCombobox(String dicttype, String dictname, String dictlang) {
		return getDictTagsByCombobox(dicttype, dictname, dictlang, "*");
	}

	/**
	 * 返回一个combobox用的数据串
	 * 
	 * @param dicttype
	 * @param dictname
	 * @param dictlang
	 * @return
	 */
	public static String getDictTagsByCombobox(String dicttype, String dictname, String dictlang, String branch) {
		try {
			Map<String, String> bean = getSubDictByTypeName(dicttype, dictname, dictlang, branch);
			if (bean == null) {
				return "";
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			int size = bean.size();
			int i = 0;
			// Entries follow the map's iteration order; the text is the meaning and the value is
			// the code.
			for (Map.Entry<String, String> entry : bean.entrySet()) {
				buffer = buffer.append("{\"text\":\"" + entry.getValue() + "\",\"value\":\"" + entry.getKey() + "\"}");
				// 最后一项，后面不需要加逗号
				if (i++ < size - 1) {
					buffer.append(",");
				}
			}
			buffer.append("]");
			return new String(buffer);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getDictTagsWithEmpt(StringBuffer results, String dicttype, String dictname, String dictlang) {
		return getDictTagsWithEmpt(results, dicttype, dictname, dictlang, "*");
	}

	/**
	 * 获取以option为标签的字典定义（带空标签）
	 * 
	 * @param results
	 * @param dicttype
	 * @param dictname
	 * @param dictlang
	 * @return
	 */
	public static String getDictTagsWithEmpt(StringBuffer results, String dicttype, String dictname, String dictlang, String branch) {
		try {
			// Appends to the caller's buffer, so the buffer keeps the added text. The returned
			// string also includes whatever the buffer held before the call.
			results = results.append("\n").append("<option value=\"\"></option>\n");
			results = results.append(getOptionTags(dicttype, dictname, dictlang, branch));
			return new String(results);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getOptionTags(String dictType, String dictname, String dictlang) {
		return getOptionTags(dictType, dictname, dictlang, "*");
	}

	/**
	 * 获取以option为标签的字典定义
	 * 
	 * @param dictType
	 * @param dictname
	 * @param dictlang
	 * @param branch
	 * @return
	 */
	public static String getOptionTags(String dictType, String dictname, String dictlang, String branch) {
		Map<String, String> bean = getSubDictByTypeName(dictType, dictname, dictlang, branch);
		if (bean == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		// Emits one option per entry, with the code as value and the meaning as label, in map
		// order.
		for (Map.Entry<String, String> entry : bean.entrySet()) {
			buffer = buffer.append("<option value=\"" + entry.getKey() + "\">" + entry.getValue() + "</option>\n");
		}
		return new String(buffer);
	}

	public static String getSubDictAsJson(String dictType, String dictname, String dictlang) {
		return getSubDictAsJson(dictType, dictname, dictlang, "*");

	}

	/**
	 * 以JSON格式返回字典定义
	 * 
	 * @param dictType
	 * @param dictlang
	 * @return
	 */
	public static String getSubDictAsJson(String dictType, String dictname, String dictlang, String branch) {
		Map<String, String> bean = getSubDictByTypeName(dictType, dictname, dictlang, branch);
		if (bean == null) {
			// An unknown dictionary yields "" rather than "[]", so callers expecting JSON must
			// handle both.
			return "";
		}
		JSONObject subdictJO = null;
		JSONArray subdictJA = new JSONArray();
		try {
			// Each entry becomes {"key":code,"value":meaning}. If a put throws, the array built so
			// far is still returned.
			for (Map.Entry<String, String> entry : bean.entrySet()) {
				subdictJO = new JSONObject();
				subdictJO.put("key", entry.getKey());
				subdictJO.put("value", entry.getValue());
				subdictJA.put(subdictJO);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return subdictJA.toString();
	}

	/**
	 * 获取字典定义
	 * 
	 * @param dictType
	 * @param dictname
	 * @param dictlang
	 * @return
	 */
	public static Map<String, String> getSubDictByTypeName(String dictType, String dictname, String dictlang) {
		return getSubDictByTypeName(dictType, dictname, dictlang, "*");
	}

	/**
	 * 获取字典定义
	 * 
	 * @param dictType
	 * @param dictname
	 * @param dictlang
	 * @return
	 */
	public static Map<String, String> getSubDictByTypeName(String dictType, String dictname, String dictlang, String branch) {
		// A blank type or name short-circuits to null, and all callers treat null as "nothing to
		// show".
		if (dictType == null || dictType.trim().length() == 0) {
			return null;
		}
		if (dictname == null || dictname.trim().length() == 0) {
			return null;
		}
		if (dictlang == null || dictlang.trim().length() == 0) {
			// A blank language falls back to the JVM default locale string, for example "zh_CN".
			dictlang = Locale.getDefault().toString();
		}
		DictObject dict = getDictByName(dictname, branch);
		Map<String, String> bean = null;
		if (dict != null) {
			bean = dict.getDictMap(dictType, dictlang);
		}

		return bean;
	}

	private static DictObject getDictByName(String dictname, String branch) {
		if (dictname == null || dictname.trim().length() == 0) {
			return null;
		}
		DictManager dicter = DictManager.getInstance();
		DictObject dict = null;
		// The branch must exist in the loaded map, and DictManager must have completed initialize.
		Map<String, DictObject> map = dicter.getDicts().get(branch);
		dict = map.get(dictname);
		return dict;
	}

	public static String convertStringToJsArray(String inputStr, String delimitter) {
		// Null or empty input gives the literal text null, not an empty array.
		if (inputStr == null || inputStr.length() < 1) {
			return "null";
		}
		boolean isFirst = true;
		StringBuffer array = new StringBuffer();
		array.append("[");
		// StringTokenizer drops empty tokens, so "a,,b" with "," gives ['a','b']. Tokens are
		// quoted with single quotes exactly as they appear.
		StringTokenizer tokenizer = new StringTokenizer(inputStr, delimitter);
		while (tokenizer.hasMoreTokens()) {
			String curValue = tokenizer.nextToken();
			if (!isFirst) {
				array.append(",");
			}
			array.append("'");
			array.append(curValue);
			array.append("'");
			isFirst = false;
		}
		array.append("]");
		return array.toString();
	}
}
