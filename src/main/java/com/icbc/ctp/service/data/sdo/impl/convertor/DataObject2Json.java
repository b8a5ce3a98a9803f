package com.icbc.ctp.service.data.sdo.impl.convertor;

import com.icbc.ctp.service.data.sdo.ext.data.sdo.DataUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes data objects as JSON objects: one member per instance property (open content included),
 * nested data objects as objects, many-valued properties as arrays and dates as
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DataObject2Json {

	/**
	 * Appends each data object of the list to the array and returns the array's text.
	 */
	public static String toJson(List<DataObject> dataObjects, JSONArray jsonArray) {
		for (DataObject dataObject : dataObjects) {
			jsonArray.put(toJsonObject(dataObject));
		}
		return jsonArray.toString();
	}

	private static Object toJsonObject(DataObject dataObject) {
		if (dataObject == null) {
			return JSONObject.NULL;
		}
		JSONObject json = new JSONObject();
		for (Object p : dataObject.getInstanceProperties()) {
			Property property = (Property) p;
			json.put(property.getName(), toJsonValue(dataObject.get(property)));
		}
		return json;
	}

	private static Object toJsonValue(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof DataObject) {
			return toJsonObject((DataObject) value);
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		if (value instanceof Date) {
			return DataUtil.toString(value);
		}
		return JSONObject.wrap(value);
	}
}
