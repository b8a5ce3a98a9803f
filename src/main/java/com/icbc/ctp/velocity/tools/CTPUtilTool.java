/*
 * Exposes helpers to Velocity templates that read values from the CTP context and render them as
 * JSON strings or HTML table and tree rows. init must run first: it stores the CTPVelocityContext
 * in cvc, and each method that reads the context returns a fixed error string (JSON, or an HTML
 * row for the table tree) while cvc is null. The transCode methods rewrite a property of each list
 * item in place, from a dictionary or from message resources, then hand the list to
 * turnPage(vListName) for serialization. getNextLayerInTabletree orders synchronous data with
 * generateLayerChain and sortByLayerChain before emitting rows. On handled failures a
 * TranFailException is stored in the context under "CTEException" before the error is returned or
 * rethrown.
 */
package com.icbc.ctp.velocity.tools;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.dict.util.DictManager;
import com.icbc.ctp.dict.util.DictUtil;
import com.icbc.ctp.i18n.util.MessageInstance;
import com.icbc.ctp.service.data.sdo.impl.convertor.DataObject2Json;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;
import com.icbc.ctp.velocity.CTPVelocityContext;

import commonj.sdo.DataObject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册一些公用的velocity的工具类方法，共全局调用变量调用
 */

public class CTPUtilTool {
	/**
	 * Static logger shared by every instance and by the sort comparator in
	 * getNextLayerInTabletree.
	 */
	private static Log ctpLog = LogFactory.getCtpLog();
	/**
	 * Holds the template context set by init; while it is null no context is read and methods fall
	 * back to their error strings.
	 */
	private CTPVelocityContext cvc = null;
	/**
	 * Appended after each id when a layer chain is built, so a node B under root A gets the chain
	 * "A__B__".
	 */
	private static final String LAYER_CHAIN_SEPERATOR = "__"; // 展现层结构化列表更新分页功能分层链分隔符

	/**
	 * Only a CTPVelocityContext is accepted; any other argument leaves the current cvc unchanged.
	 */
	public void init(Object initData) {
		if(initData instanceof CTPVelocityContext){
			this.cvc = (CTPVelocityContext)initData;
		}
	}
	/**
	 * 对filed按页取出并转换成字符串
	 * @param vListName 集合的vm变量名称
	 * @param namesArray 需要取的字段的名称
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String turnPage(String vListName,List<String> namesArray) throws Exception {
		// The result array always starts with a header object {"totalNum": ...} and then holds one
		// object per list item, reduced to the requested field names.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object totalNum = context.getValueAt("totalNum");
				// totalNum is required here; when it is missing the failure is recorded in the
				// context and a plain Exception is thrown, which the ContextEvaluateException
				// handler below does not catch.
				if(totalNum==null){
					ctpLog.error("->CTPUtilTool.turnPage(vListName,namesArray)",("in template"+this.cvc.getResourceName()+"do not define the value of totalNum"));	
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.turnPage()", "not defind param totalNum");
					// The exception's language is taken from sessCtx.Language in the same context.
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					throw new Exception("not defind param totalNum");
				}
				// A missing list variable is treated as an empty list, so the output is just the
				// header, e.g. [{"totalNum":"0"}].
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList(5);
				}
				if(obj instanceof List){
				}else{
						return "[{\"errorCode\":\"ctpUtil1000\"}]";
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("totalNum",totalNum);
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(map);
				if(obj instanceof List){
				}else{
						return "[{\"errorCode\":\"ctpUtil1000\"}]";
				}
				List list_data=(List)obj;
				if(list_data.size()!=0){
					// Only the first element decides the branch: if it is an SDO DataObject the
					// whole list, plus the header already in jsonArray, is handed to
					// DataObject2Json.toJson and its string is returned as is.
					if(list_data.get(0) instanceof DataObject){ 
						return DataObject2Json.toJson(list_data, jsonArray);
					}else{
						// Wrapping the list in an org.json JSONArray turns each bean into a
						// JSONObject, which is then filtered by field name.
						JSONArray tempJson=new JSONArray((List)obj);
						for(int i=0;i<tempJson.length();i++){
							JSONObject tempJ = tempJson.getJSONObject(i);
							// Copies only the listed names from the item; with namesArray
							// ["id","name"], an item {id:1,name:"a",age:3} becomes
							// {"id":1,"name":"a"}.
							JSONObject o1 = new JSONObject(tempJ,namesArray.toArray(new String[0]));	
							jsonArray.put(o1);
						}
					}
				}
				return jsonArray.toString();
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.turnPage(vListName,namesArray)"+("in template"+this.cvc.getResourceName()+"get the arguments"+vListName+"unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.turnPage()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		// Reached only when init has not supplied a CTPVelocityContext.
		return "[{\"errorCode\":\"ctpUtil1000\"}]";
	}		
	
	/**
	 * 将整个list转换成成字符串
	 * @param vListName 集合的vm变量名称
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String turnPage(String vListName) throws Exception {
		// Same flow as the field-filtering overload, but each item is emitted with all of its
		// properties; the transCode methods rely on this overload for their output.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object totalNum = context.getValueAt("totalNum");
				// The transCode methods default totalNum to "0" before calling this method, so it
				// does not throw when they are the callers.
				if(totalNum==null){
					ctpLog.error("->CTPUtilTool.turnPage(vListName)",("in template"+this.cvc.getResourceName()+"do not define the value of totalNum"));	
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.turnPage()", "not defind param totalNum");
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					throw new Exception("not defind param totalNum");
				}
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList(5);
				}
				if(obj instanceof List){
				}else{
						return "[{\"errorCode\":\"ctpUtil1001\"}]";
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("totalNum",totalNum);
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(map);
				if(obj instanceof List){
				}else{
						return "[{\"errorCode\":\"ctpUtil1001\"}]";
				}
				List list_data=(List)obj;
				if(list_data.size()!=0){
					if(list_data.get(0) instanceof DataObject){
						return DataObject2Json.toJson(list_data, jsonArray);
					}else{
						JSONArray tempJson=new JSONArray((List)obj);
						for(int i=0;i<tempJson.length();i++){
							JSONObject tempJ = tempJson.getJSONObject(i);
							// Each item's JSONObject is appended whole after the totalNum header.
							jsonArray.put(tempJ);
						}
					}
				}
				return jsonArray.toString();
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.turnPage(vListName)"+("in template"+this.cvc.getResourceName()+"get the arguments"+vListName+"unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.turnPage()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		return "[{\"errorCode\":\"ctpUtil1001\"}]";
	}		

	
	/**
	 * 翻译JSON内的内容，并转换成Json格式的字符串
	 * @param vListName 集合的vm变量名称
	 * @param propertyName 需要转换的属性名
	 * @param dictName 字典名
	 * @param dictType 字典类型
	 * @param languageName 语言类型变量名
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String transCodeFromDb(String vListName,String propertyName,String dictName,String dictType,String languageName) throws Exception {
		// Replaces a coded property on every list item with its dictionary text, in place, then
		// returns the list as JSON via turnPage(vListName).
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList(5);
				}
				if(obj instanceof List){
					// languageName is the name of a context variable holding the language, not the
					// language itself; its value must be a String or the cast fails.
					String language = (String)context.getValueAt(languageName);
					// The branch comes from getBranch, which yields "*" when no branch field is
					// configured in DictManager.
					String branch = getBranch(context);
					// One dictionary is fetched for the whole list, keyed by code, and reused for
					// every item.
					Map<String, String> subDict = DictUtil.getSubDictByTypeName(dictType, dictName, language,branch);
					if(subDict!=null){
						for(Object o : (List)obj){
							// SDO items are read and written through the DataObject API; any other
							// item goes through BeanUtils property access by name.
							if(o!=null&&o instanceof DataObject){
								DataObject sdo = (DataObject)o;
								String oldKey = sdo.getString(propertyName);
								String value = subDict.get(oldKey);
								// When the dictionary has no entry, or an empty one, the original
								// code is kept: with {"01":"Male"}, "01" becomes "Male" while "09"
								// stays "09".
								if(value==null||value.equals("")){
									value = oldKey;
								}
								// Overwrites the property on the item held in the context, so the
								// list itself is changed for the rest of the request.
								sdo.setString(propertyName, value);
							}else{
								String oldKey = BeanUtils.getProperty(o, propertyName);
								String value = subDict.get(oldKey);
								if(value==null||value.equals("")){
									value = oldKey;
								}
								BeanUtils.setProperty(o, propertyName, value);
							}
						}
						// Ensures turnPage(vListName) finds a totalNum and does not throw for
						// lists that carry none.
						if(context.getValueAt("totalNum")==null){
							context.setValueAt("totalNum", "0");
						}
						return this.turnPage(vListName);
					}else{
						// A missing dictionary is reported through the context and an error code
						// is returned; nothing is thrown.
						TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "this word not defind in dict");
						ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
						context.put("CTEException", ctee);
						return "[{\"errorCode\":\"ctpUtil1002\"}]";
					}
				}else{
					// Reached only for a non-list value, because a null value was already replaced
					// by an empty list.
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "no data");
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					return "[{\"errorCode\":\"ctpUtil1003\"}]";
				}
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.transCodeFromDb"+("in template"+this.cvc.getResourceName()+"get the arguments unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDb()", "get param error");
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}		
		}
		return "[{\"errorCode\":\"ctpUtil1004\"}]";
	}
	
	/**
	 * 翻译JSON内的内容，并转换成Json格式的字符串
	 * @param vListName 集合的vm变量名称
	 * @param propertyNames 需要转换的属性名
	 * @param dictName 字典名
	 * @param dictTypes 字典类型
	 * @param languageName 语言类型变量名
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String transCodeFromDb(String vListName,List<String> propertyNames,String dictName,List<String> dictTypes,String languageName) throws Exception {
		// Pairs propertyNames and dictTypes by index, translating each listed property of each
		// item with its own dictionary; dictTypes must have at least as many entries as
		// propertyNames.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList(5);
				}
				if(obj instanceof List){
					String language = (String)context.getValueAt(languageName);
					for(Object o : (List)obj){
						for (int i = 0; i < propertyNames.size(); i++) {
							String propertyName=propertyNames.get(i);
							String dictType=dictTypes.get(i);
							// The branch and the dictionary are looked up again for every item and
							// every property, not once per call.
							String branch = getBranch(context);
							Map<String, String> subDict = DictUtil.getSubDictByTypeName(dictType, dictName, language,branch);
								// A missing dictionary stops the loop and returns an error code,
								// leaving the items already processed translated in the context.
								if(subDict==null){
								TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "this word not defind in dict");
								ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
								context.put("CTEException", ctee);
								return "[{\"errorCode\":\"ctpUtil1005\"}]";
							}
							// Same code-to-text rule as the single-property overload: a missing or
							// empty translation keeps the original code.
							if(o!=null&&o instanceof DataObject){
								DataObject sdo = (DataObject)o;
								String oldKey = sdo.getString(propertyName);
								String value = subDict.get(oldKey);
								if(value==null||value.equals("")){
									value = oldKey;
								}
									sdo.setString(propertyName, value);
							}else{
								String oldKey = BeanUtils.getProperty(o, propertyName);
								String value = subDict.get(oldKey);
								if(value==null||value.equals("")){
									value = oldKey;
								}
									BeanUtils.setProperty(o, propertyName, value);
							}
						}
						if(context.getValueAt("totalNum")==null){
							context.setValueAt("totalNum", "0");
						}
					}
					// The JSON comes from turnPage(vListName), so it reflects the translated
					// values.
					return this.turnPage(vListName);
					}else{
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "no data");
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					return "[{\"errorCode\":\"ctpUtil1006\"}]";
				}
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.transCodeFromDb[]"+("in template"+this.cvc.getResourceName()+"get the arguments unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDb()", "get param error");
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}		
		}
		return "[{\"errorCode\":\"ctpUtil1007\"}]";
	}
	
	/**
	 * 国际化翻译JSON的内容，并转换成Json格式的字符串
	 * @param vListName 集合的vm变量名称
	 * @param propertyName 需要转换的属性名
	 * @param languageName [en_US,zh_CN]语言类型变量名
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String transCodeFromFile(String vListName,String propertyName,String languageName) throws Exception {
		// Translates a property of each item through MessageInstance rather than a dictionary,
		// writing the message text back in place.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				// Unlike the dictionary variants, a missing list is not replaced by an empty one;
				// null and non-list values both return ctpUtil1008.
				if(obj==null||!(obj instanceof List)){
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "no data");
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					return "[{\"errorCode\":\"ctpUtil1008\"}]";
				}
				String language = (String)context.getValueAt(languageName);
				// Without a language variable in the context the JVM default locale string is
				// used, e.g. "zh_CN".
				if(language==null){
					language=Locale.getDefault().toString();
				}
				for(Object o : (List)obj){
					if(o!=null&&o instanceof DataObject){
						DataObject sdo = (DataObject)o;
						String oldKey = sdo.getString(propertyName);
						// The message key is the property name, a dot and the current value, so
						// property "sex" with value "01" looks up "sex.01".
						String proName=propertyName+"."+oldKey;
						// Whatever getMessage returns is written back; there is no fall back to
						// the original value here.
						String value=MessageInstance.getSingleton().getMessage(proName, language);
						sdo.setString(propertyName, value);
					}else{
						String oldKey = BeanUtils.getProperty(o, propertyName);
						String proName=propertyName+"."+oldKey;
						String value=MessageInstance.getSingleton().getMessage(proName, language);
						BeanUtils.setProperty(o, propertyName, value);
					}
				}
				// Keeps turnPage(vListName) from throwing when no totalNum was set.
				if(context.getValueAt("totalNum")==null){
					context.setValueAt("totalNum", "0");
				}
				return this.turnPage(vListName);
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.transCodeFromFile"+("in template"+this.cvc.getResourceName()+"get the arguments unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromFile()", "get param error");
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}		
		}
		return "[{\"errorCode\":\"ctpUtil1009\"}]";
	}
	
	/**
	 * 国际化翻译JSON的内容，并转换成Json格式的字符串
	 * @param vListName 集合的vm变量名称
	 * @param propertyNames 需要转换的属性名
	 * @param languageName [en_US,zh_CN]语言类型变量名
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String transCodeFromFile(String vListName,List<String> propertyNames,String languageName) throws Exception {
		// Multi-property form of transCodeFromFile: every listed property of every item is
		// replaced with the message for "property.value".
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				// Null and non-list values both give ctpUtil1010 after the failure is recorded in
				// the context.
				if(obj==null||!(obj instanceof List)){
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "no data");
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					return "[{\"errorCode\":\"ctpUtil1010\"}]";
				}
				String language = (String)context.getValueAt(languageName);
				if(language==null){
					language=Locale.getDefault().toString();
				}
				for(Object o : (List)obj){
					// Properties are handled in list order on each item before moving to the next
					// item.
					for (String propertyName : propertyNames) {
						if(o!=null&&o instanceof DataObject){
							DataObject sdo = (DataObject)o;
							String oldKey = sdo.getString(propertyName);
							String proName=propertyName+"."+oldKey;
							String value=MessageInstance.getSingleton().getMessage(proName, language);
							sdo.setString(propertyName, value);
						}else{
							String oldKey = BeanUtils.getProperty(o, propertyName);
							String proName=propertyName+"."+oldKey;
							String value=MessageInstance.getSingleton().getMessage(proName, language);
							BeanUtils.setProperty(o, propertyName, value);
						}
					}
				}
				// Defaults totalNum so the final turnPage(vListName) call succeeds.
				if(context.getValueAt("totalNum")==null){
					context.setValueAt("totalNum", "0");
				}
				return this.turnPage(vListName);
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.transCodeFromFile[]"+("in template"+this.cvc.getResourceName()+"get the arguments unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromFile()", "get param error");
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}		
		}
		return "[{\"errorCode\":\"ctpUtil1011\"}]";
	}
	
	/**
	 * 将代码转换成文字，并放进JSON内
	 * @param vListName 集合的vm变量名称
	 * @param propertyName 需要转换的属性名
	 * @param dictName 字典名
	 * @param dictType 字典类型
	 * @param languageName 语言类型变量名
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String transCodeFromDbToBean(String vListName,String propertyName,String dictName,String dictType,String languageName) throws Exception {
		// Like transCodeFromDb but keeps the code: the text goes into a companion property named
		// propertyName + "_dict", e.g. "sex"="01" gives "sex_dict"="Male".
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList();
				}
				// A non-list value returns an empty string rather than an error code.
				if(!(obj instanceof List)){
					return "";
				}
				String language = (String)context.getValueAt(languageName);
				String branch = getBranch(context);
				// The dictionary is resolved once for the whole list using the language variable
				// and the branch.
				Map<String, String> subDict = DictUtil.getSubDictByTypeName(dictType, dictName, language,branch);
				if(subDict!=null){
					for(Object o : (List)obj){
						if(o!=null&&o instanceof DataObject){
							DataObject sdo = (DataObject)o;
							String oldKey = sdo.getString(propertyName);
							String value = subDict.get(oldKey);
							if(value==null||value.equals("")){
								value = oldKey;
							}
							// The target property must exist or be creatable on the DataObject;
							// the original code property is left as it was.
							sdo.setString(propertyName+"_dict", value);
						}else{
							String oldKey = BeanUtils.getProperty(o, propertyName);
							String value = subDict.get(oldKey);
							if(value==null||value.equals("")){
								value = oldKey;
							}
							// For plain beans the "_dict" property must be writable through
							// BeanUtils, since the value is set by name.
							BeanUtils.setProperty(o, propertyName+"_dict", value);
						}
					}
					if(context.getValueAt("totalNum")==null){
						context.setValueAt("totalNum", "0");
					}
					// Serializes the list, now carrying the "_dict" properties, through
					// turnPage(vListName).
					return this.turnPage(vListName);
				}else{
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "this word not defind in dict");
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					// No dictionary for the type and name: the failure goes into the context and
					// ctpUtil1013 is returned.
					return "[{\"errorCode\":\"ctpUtil1013\"}]";
				}
			}catch(ContextEvaluateException e){

				ctpLog.error("->CTPUtilTool.transCodeFromDbToBean"+("in template"+this.cvc.getResourceName()+"get the arguments unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "get param error");
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}		
		}
		return "[{\"errorCode\":\"ctpUtil1015\"}]";
	}
	
	/**
	 * 将代码转换成文字，并放进JSON内
	 * @param vListName 集合的vm变量名称
	 * @param propertyNames 需要转换的属性名[]
	 * @param dictName 字典名
	 * @param dictTypes 字典类型[]
	 * @param languageName 语言类型变量名
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String transCodeFromDbToBean(String vListName,List<String> propertyNames,String dictName,List<String> dictTypes,String languageName) throws Exception {
		// Multi-property form of transCodeFromDbToBean; propertyNames.get(i) is translated with
		// the dictionary of type dictTypes.get(i) into propertyName + "_dict".
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList();
				}
				if(obj instanceof List){
					String language = (String)context.getValueAt(languageName);
					for(Object o : (List)obj){
						for (int i = 0; i < propertyNames.size(); i++) {
							String propertyName=propertyNames.get(i);
							String dictType=dictTypes.get(i);
							// Branch and dictionary are resolved for each item and property pair,
							// so the cost grows with list size times property count.
							String branch = getBranch(context);
							Map<String, String> subDict = DictUtil.getSubDictByTypeName(dictType, dictName, language,branch);
							// Stops at the first missing dictionary; items handled before it
							// already carry their "_dict" values.
							if(subDict==null){
								TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "this word not defind in dict");
								ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
								context.put("CTEException", ctee);
								return "[{\"errorCode\":\"ctpUtil1016\"}]";
						}
							if(o!=null&&o instanceof DataObject){
								DataObject sdo = (DataObject)o;
								String oldKey = sdo.getString(propertyName);
								String value = subDict.get(oldKey);
								if(value==null||value.equals("")){
									value = oldKey;
								}
								// Writes the text beside the original code, so templates can show
								// either one.
								sdo.setString(propertyName+"_dict", value);
				}else{
								String oldKey = BeanUtils.getProperty(o, propertyName);
								String value = subDict.get(oldKey);
								if(value==null||value.equals("")){
									value = oldKey;
								}
								BeanUtils.setProperty(o, propertyName+"_dict", value);
							}
						}
					}
					// Defaults totalNum once after the loop so turnPage(vListName) does not throw.
					if(context.getValueAt("totalNum")==null){
						context.setValueAt("totalNum", "0");
					}
					return this.turnPage(vListName);
				}else{
					// Non-list values return ctpUtil1018 without storing an exception in the
					// context.
					return "[{\"errorCode\":\"ctpUtil1018\"}]";
				}
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.transCodeFromDbToBean[]"+("in template"+this.cvc.getResourceName()+"get the arguments unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.transCodeFromDbToBean()", "get param error");
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}		
		}
		return "[{\"errorCode\":\"ctpUtil1018\"}]";
	}
	
	/**
	 * 对filed拆分开
	 * @param vListName 集合的vm变量名称
	 * @param namesArray 需要取的字段的名称
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String fullPage(String vListName,List<String> namesArray) throws Exception {
		// Same field-filtered serialization as turnPage(vListName, namesArray), but without the
		// totalNum header and without requiring totalNum.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList(5);
				}
				// A missing list is treated as empty and gives "[]".
				if(obj instanceof List){
				}else{
						return "[{\"errorCode\":\"ctpUtil1020\"}]";
				}
				JSONArray jsonArray = new JSONArray();
				List list_data=(List)obj;
				if(list_data.size()!=0){
					if(list_data.get(0) instanceof DataObject){ 
						// For SDO lists the conversion is delegated to DataObject2Json with an
						// empty starting array.
						return DataObject2Json.toJson(list_data, jsonArray);
					}else{
						JSONArray tempJson=new JSONArray((List)obj);
						for(int i=0;i<tempJson.length();i++){
							JSONObject tempJ = tempJson.getJSONObject(i);
							// Keeps only the fields named in namesArray from each item.
							JSONObject o = new JSONObject(tempJ,namesArray.toArray(new String[0]));	
							jsonArray.put(o);
						}
					}
				}
				return jsonArray.toString();
			}catch(Exception e){
				ctpLog.error("->CTPUtilTool.turnPage(vListName,namesArray)"+("in template"+this.cvc.getResourceName()+"get the arguments"+vListName+"unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.fullPage()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		return "[{\"errorCode\":\"ctpUtil1020\"}]";
	}		
	
	/**
	 * 返回原本的JSON格式的字符串
	 * @param vListName 集合的vm变量名称
	 * @return Json格式的字符串
	 * @throws Exception 异常
	 */
	public String fullPage(String vListName) throws Exception {
		// Returns the whole list as a JSON array with every property of each item and no totalNum
		// header.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);
				if(obj==null){
					obj = new ArrayList(5);
				}
				if(obj instanceof List){
				}else{
						return "[{\"errorCode\":\"ctpUtil1021\"}]";
				}
				JSONArray jsonArray = new JSONArray();
				List list_data=(List)obj;
				// An empty list returns "[]"; otherwise the first element decides between SDO and
				// bean conversion.
				if(list_data.size()!=0){
					if(list_data.get(0) instanceof DataObject){
						return DataObject2Json.toJson(list_data, jsonArray);
					}else{
						JSONArray tempJson=new JSONArray((List)obj);
						for(int i=0;i<tempJson.length();i++){
							JSONObject tempJ = tempJson.getJSONObject(i);
							jsonArray.put(tempJ);
						}
					}
				}
				return jsonArray.toString();
			}catch(Exception e){
				ctpLog.error("->CTPUtilTool.fullPage(vListName)"+("in template"+this.cvc.getResourceName()+"get the arguments"+vListName+"unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.turnPage()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		return "[{\"errorCode\":\"ctpUtil1021\"}]";
	}	
	/**
	 * 返回vm变量对应的值
	 * @param vListName vm变量名称
	 * @return 变量值的字符串
	 * @throws Exception 异常
	 */
	public String compute(String vListName) throws Exception {
		// Returns the toString of the context value named by vListName.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				Object obj = context.getValueAt(vListName);

				// A value that is absent reaches this call as null and ends in the catch block
				// below.
				return obj.toString();
			}catch(Exception e){
				// Failures are logged, stored in the context and rethrown.
				ctpLog.error("->CTPUtilTool.fullPage(vListName)"+("in template"+this.cvc.getResourceName()+"get the arguments "+vListName+"unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.turnPage()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		return "[{\"errorCode\":\"ctpUtil1022\"}]";
	}	
	
	/**
	 * Template-facing instance wrapper around covertString.
	 */
	public String convert(String value){
		value = covertString(value);
		return value;
	}
	
	/**
	 * Escapes text for use inside a JavaScript or JSON string literal; null or empty input returns
	 * "".
	 */
	public static String covertString(String temp) {
		if (temp == null||temp.length() == 0) {
			return "";
		}
		char c = 0;
		int len = temp.length();
		// Capacity starts a few chars above the input length, since escaping can only lengthen the
		// text.
		StringBuffer sb = new StringBuffer(len + 4);
		for (int i = 0; i < len; i++) {
			// Keeps the previous character so the slash in "</" can be escaped.
			char b=c;
			c = temp.charAt(i);
			switch (c) {
			case '\"':
			case '\\':
				sb.append('\\');
				sb.append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '/':
				// "</" becomes "<\/", which keeps a value such as "</script>" from closing a
				// script element when the string is placed in HTML.
				if (b=='<'){
					sb.append('\\');
				}
				sb.append(c);
				break;
			default:
				if (c < ' ' || (c >= '\200' && c < '\240')||(c>='\u2000'&&c<'\u2100')){
					// Pads the hex digits to four: 0x1F gives "1f", then "0001f", then the last
					// four chars "001f".
					String t = "000" + Integer.toHexString(c);
					sb.append("\\u" + t.substring(t.length() - 4));
		} else {
			sb.append(c);
		}
	}
		}
		return sb.toString();
	}	
	
	
	/**
	 * Returns the strings "true" or "false" for template use; only null counts as true, so an
	 * empty list gives "false".
	 */
	public String isListNull(Object listObj) throws Exception {
		String result = "false";
		if(listObj == null) {
			result = "true";
		}
		return result;
	}

	/**
	 * HTML-escapes the value's toString with commons-lang; null gives an empty string.
	 */
	public static String escapeHtml(Object text){
		if (null == text) {
			return "";
		}
		return StringEscapeUtils.escapeHtml(text.toString());
	}

	/**
	 * Returns "*" when DictManager has no branch field configured; otherwise the configured field
	 * is treated as a context path and its value is returned, which may be null.
	 */
	public static String getBranch(IContext context) throws Exception{
		String branch= "*";
		if(DictManager.getInstance().getBranchField()!= null){
			branch=DictManager.getInstance().getBranchField();
			branch = (String)context.getValueAt(branch);
		}
		return branch;
	}

	/**
	 * 展示树状表格
	 * @param vListName 集合的vm变量名称
	 * @return 表格行的html
	 * @throws Exception 异常
	 */
	public String getNextLayerInTabletree(String vListName) throws Exception {
		IContext context = null;
		List<Object> itemList = new ArrayList<Object>();
		StringBuffer resultSB = new StringBuffer();
		StringBuffer tmpSB = new StringBuffer();
		// Maps each node id to its layer chain, e.g. "A__B__". Keys are matched with equals
		// through getLayerChainById rather than by the identity map's own lookups.
		Map<String,String> layerChainMap = new IdentityHashMap<String,String>(); // 系統定義標志符，對應有層級關係的數據
		// Holds the ids that have at least one child; sync rows without an entry get the
		// "noChildren" class.
		Map<String,Boolean> hasChildMap = new HashMap<String,Boolean>();
		Map<String,String> paramsMap = new HashMap<String,String>(); // 存放參數
		// Stays "1" until the field list is parsed, so error rows before that span one column.
		String errorColspan = "1";

		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				
				String tabletreeId = (String)context.getValueAt("tabletreeId");
				String idFieldName=(String)context.getValueAt("idFieldName");
				String parentFieldName=(String)context.getValueAt("parentFieldName");
				
				String checkType=(String)context.getValueAt("checkType");
				String actionPos=(String)context.getValueAt("actionPos");
				String fields=(String)context.getValueAt("fields");
				String nextLayer = (String)context.getValueAt("nextLayer");
				String layerChain = (String)context.getValueAt("layerChain");
				String isAsync = (String)context.getValueAt("isAsync");
				String hasChildFieldName = (String)context.getValueAt("hasChildFieldName");
				String levelFieldName = (String)context.getValueAt("levelFieldName");
				String reloadFlag = (String)context.getValueAt("reloadFlag");
				
				// 参数空值判断
				String errParam = "";
				// Required parameters are checked in this order and only the first missing one is
				// named in the error.
				if(null == checkType){
					errParam = "checkType";
				} else if(null == actionPos){
					errParam = "actionPos";
				} else if(null == fields){
					errParam = "fields";
				} else if(null == nextLayer){
					errParam = "nextLayer";
				} else if(null == reloadFlag){
					errParam = "reloadFlag";
				} else if(null == isAsync){
					errParam = "isAsync";
				} 
				if(!"".equals(errParam)){
					ctpLog.error("->CTPUtilTool.getNextLayerInTabletree(vListName)"
							,("in template"+this.cvc.getResourceName()+"do not define the value of "+errParam));	
					TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.getNextLayerInTabletree()", "not defind param " + errParam);
					ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
					context.put("CTEException", ctee);
					throw new Exception("not defind param " + errParam);
				}
				// Async mode needs hasChildFieldName and sync mode needs levelFieldName;
				// testParamNull throws when the needed one is null or empty.
				if("true".equalsIgnoreCase(isAsync)){ // 異步加載數據處理
					testParamNull(isAsync, hasChildFieldName);
					
				} else if("false".equalsIgnoreCase(isAsync)){ // 同步加載數據處理
					testParamNull(isAsync, levelFieldName);
				}
				
				Object obj = context.getValueAt(vListName);
				// A missing list is rendered as no rows, so an empty string is returned.
				if(obj==null){
					obj = new ArrayList();
				}

				if(obj instanceof List){
					
					itemList = (List)obj;
					
					final String compareField = levelFieldName;
					// Sync data is sorted in place by the numeric level field so every parent
					// comes before its children, which generateLayerChain depends on.
					if(!"true".equalsIgnoreCase(isAsync)){ // 同步数据处理
						Collections.sort(itemList, new Comparator<Object>(){
							@Override
							public int compare(Object object1, Object object2) {
								try {
									String field1 = BeanUtils.getProperty(object1, compareField);
									String field2 = BeanUtils.getProperty(object2, compareField);
									// Levels are compared as numbers, not as strings.
									return Integer.valueOf(field1).compareTo(Integer.valueOf(field2));
								} catch (IllegalAccessException e) {
									ctpLog.error("->Comparator.compare(Object object1, Object object2) in CTPUtilTool.getNextLayerInTabletree","IllegalAccessException"+e.getMessage());
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									ctpLog.error("->Comparator.compare(Object object1, Object object2) in CTPUtilTool.getNextLayerInTabletree","InvocationTargetException"+e.getMessage());
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									ctpLog.error("->Comparator.compare(Object object1, Object object2) in CTPUtilTool.getNextLayerInTabletree","NoSuchMethodException"+e.getMessage());
									e.printStackTrace();
								} 
								return -2;
							}
						});	
						
						// Chains are built on the level-sorted list, then the list is rebuilt in
						// depth-first order from them.
						generateLayerChain(itemList, idFieldName, parentFieldName, layerChainMap, hasChildMap);
						itemList = sortByLayerChain(itemList, idFieldName, parentFieldName, layerChainMap,hasChildMap);
					}
					
					// Each entry of fields has the form name_style_dict, split on "_" below.
					String[] fieldsList = fields.split(",");
					String nodeId = "";
					String nodeValue = "";
					String nodeParentId = "";
					String trClass = "";
					Object bean = new Object();
					// Async rows indent by 16px per layer below the first: nextLayer "3" gives
					// 32px.
					int textIndent = (Integer.parseInt(nextLayer)-1)*16;
					
					// The chain of the parent being expanded; each async row appends its own id to
					// it.
					String originLayerChain = layerChain;
					
					errorColspan = Integer.toString(fieldsList.length);
					
					for(int i=0;i<itemList.size();i++){
						bean = itemList.get(i);
						// 动态参数值（需要每次行更新）
						paramsMap = "true".equalsIgnoreCase(isAsync) ? getParamsIsAsync(bean, idFieldName, hasChildFieldName, originLayerChain, nextLayer,textIndent) : getParamsNotAsync(bean, idFieldName,levelFieldName, layerChainMap);
						
						nodeId = BeanUtils.getProperty(bean, idFieldName);
						nodeParentId = BeanUtils.getProperty(bean, parentFieldName);
						trClass = "";
						// 节点有无判断
						if("true".equalsIgnoreCase(isAsync)){ // 异步
							// In async mode a child count of "0" in hasChildFieldName marks the
							// row as a leaf.
							if("0".equals(paramsMap.get("nodeChildNum"))){
								trClass += " noChildren";
							}
						} else { // 同步
							if(hasChildMap.get(nodeId) == null){
								trClass += " noChildren";
							}
						}
						// Rows at even positions in the output, counting from 0, get the "evenTr"
						// class.
						if(0==i%2){
							trClass += " evenTr";
						}
						// The tr attributes carry id, parent, layer and layer chain so the client
						// can expand, collapse and load the tree; escaped values go through
						// htmlText.
						tmpSB.append("<tr class=\""+ trClass +"\" rowid=\""+htmlText(nodeId)+"\" self=\""+htmlText(nodeId)+"\" parent=\""+htmlText(nodeParentId)+"\" closed="+paramsMap.get("closed")+" loaded=\""+paramsMap.get("loaded")+"\" layer=\""+htmlText(paramsMap.get("layer"))+"\" layerchain=\""+htmlText(paramsMap.get("layerChain"))+"\" logiclayer=\""+htmlText(paramsMap.get("layer"))+"\" >");
						for(int j=0;j<fieldsList.length;j++){
							// tmps[0] is the property name, tmps[1] the inline style and tmps[2]
							// either "undefined" or a dictionary spec.
							String[] tmps = fieldsList[j].split("_");
							// An empty property name marks a selection column, e.g. "_width:20px"
							// gives a checkbox cell whose value is the node id when checkType is
							// "checkbox".
							if("checkbox".equals(checkType)&&"".equals((String)tmps[0])){
								tmpSB.append("<td style=\""+htmlText(tmps[1])+"\"><input type=\"checkbox\" name=\""+htmlText(tabletreeId)+"\" id=\"" + "_ctp_tabletree_checkbox_" + htmlText(nodeId) + "\" value=\""+ htmlText(nodeId) +"\" /></td>");
							}else if("radio".equals(checkType)&&"".equals((String)tmps[0])){
								tmpSB.append("<td style=\""+htmlText(tmps[1])+"\"><input type=\"radio\" name=\""+htmlText(tabletreeId)+"\" id=\"" + "_ctp_tabletree_radio_" + htmlText(nodeId) + "\" value=\""+ htmlText(nodeId) +"\" /></td>");
							}else{
								nodeValue = BeanUtils.getProperty(bean, tmps[0]);
								nodeValue = (null == nodeValue)?"":nodeValue;
								// The column whose index equals actionPos holds the
								// expand/collapse span and the text indent.
								if(Integer.toString(j).equals(actionPos)){
									tmpSB.append("<td title=\""+ htmlText(nodeValue) +"\" class=\"targetTd \" style=\""+ "text-indent: " + paramsMap.get("textIndent")+"px;" + ""+htmlText(tmps[1]) +"\" "
											+ "id=\"" + "_ctp_tabletree_branchTreeId_ID_" + htmlText(nodeId) + "\" value=\""+ htmlText(nodeValue)+"\">");
									tmpSB.append("<div class=\"div4edit\">");
									tmpSB.append("<span class=\""+ paramsMap.get("actionPosStatus") +" targetSpan\"></span>");
									tmpSB.append(htmlText(nodeValue));
								} else {
									if(!"undefined".equals(tmps[2].trim())){
									// The dictionary spec is "type-name-langVar": dict[0] type,
									// dict[1] name, and dict[2] the context key of the language;
									// the cell shows the translated text.
									String[] dict = tmps[2].split("-");
									String lang = (String)context.get(dict[2]);//获得语言ID
									Map<String, String> subDict = DictUtil.getSubDictByTypeName(dict[0], dict[1], lang);
									tmpSB.append("<td style=\""+htmlText(tmps[1])+"\" title=\""+htmlText(subDict.get(nodeValue))+"\" class=\"targetTd \" value=\""+htmlText(nodeValue)+"\">");
									tmpSB.append("<div class=\"div4edit\">");
									tmpSB.append(htmlText(subDict.get(nodeValue)));
								}else{
									tmpSB.append("<td style=\""+htmlText(tmps[1])+"\" title=\""+htmlText(nodeValue)+"\" class=\"targetTd \" value=\""+htmlText(nodeValue)+"\">");
									tmpSB.append("<div class=\"div4edit\">");
									tmpSB.append(htmlText(nodeValue));
								}
								}
								// Closes the div and cell opened by whichever data-cell branch
								// ran.
								tmpSB.append("</div>");
								tmpSB.append("</td>");
							}
						}
						tmpSB.append("</tr>");
					}
					// All rows are collected in tmpSB and returned as one string.
					resultSB.append(tmpSB.toString());
					return resultSB.toString();
				}else{
					// A non-list value is reported as a single row spanning all configured
					// columns.
					return "<tr><td colspan=\""+errorColspan+"\">errorCode: ctpUtil1000</td></tr>";
				}
			} catch (ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.getNextLayerInTabletree(vListName)"+("in template"+this.cvc.getResourceName()+"get the arguments"+vListName+"unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.getNextLayerInTabletree()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		return "<tr><td colspan=\""+errorColspan+"\">errorCode: ctpUtil1000</td></tr>";
	}
	
	// 當異步加載時，獲取當前行数据加载参数
	private Map<String, String> getParamsIsAsync(Object bean,String idFieldName,String hasChildFieldName,String layerChain,String nextLayer,int textIndent) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		Map<String,String> params = new HashMap<String,String>();
		layerChain = layerChain + BeanUtils.getProperty(bean, idFieldName)+"_";
		// The child-count value is passed on as nodeChildNum and compared with "0" by the caller.
		params.put("nodeChildNum", BeanUtils.getProperty(bean, hasChildFieldName));
		params.put("actionPosStatus", "shut");
		params.put("layer", nextLayer);
		params.put("loaded", "false");
		params.put("layerChain", layerChain);
		// All rows in an async call share one indent because they sit on the same layer.
		params.put("textIndent", Integer.toString(textIndent));
		params.put("closed", "true");
		return params;
	}
	
	// 當同步加載時，獲取當前行数据加载参数
	private Map<String, String> getParamsNotAsync(Object bean,String idFieldName,String levelFieldName, Map<String,String> layerChainMap) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// Sync rows are rendered expanded and loaded; layer comes from the level field and the
		// chain from layerChainMap.
		Map<String,String> params = new HashMap<String,String>();
		String level = BeanUtils.getProperty(bean, levelFieldName);
		params.put("actionPosStatus", "open");
		params.put("loaded", "true");
		params.put("layer", level);
		
		params.put("layerChain", getLayerChainById(layerChainMap, BeanUtils.getProperty(bean, idFieldName)));
		// Indent is 16px per level below the first: level "2" gives 16.
		params.put("textIndent", Integer.toString((Integer.parseInt(level)-1)*16));
		params.put("closed", "false");
		return params;
	}
	
	/**
	 * Rebuilds the list in depth-first order by sorting layer chains as strings, so a child chain
	 * "A__B__" follows its prefix "A__".
	 */
	private List<Object> sortByLayerChain(List<Object> targetList, String idFieldName, String parentFieldName,Map<String,String> layerChainMap,Map<String,Boolean> hasChildMap) 
	   throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		List<Map.Entry<String,String>> tmpList = new ArrayList<Map.Entry<String,String>>(layerChainMap.entrySet());
		List<Object> resultList = new ArrayList<Object>();
		
		// Sorting by chain value places every chain right after the chain of its parent, e.g.
		// "A__", "A__B__", "A__B__C__", "D__".
		Collections.sort(tmpList, new Comparator<Map.Entry<String,String>>(){
			@Override
			public int compare(Map.Entry<String,String> object1, Map.Entry<String,String> object2) {
				return object1.getValue().compareTo(object2.getValue());
			}
		});	
		
		Map.Entry<String,String> layerChainMapEntry = null;
		String id = "";
		String parentId = "";
		String[] tmpArray = null;
		for(int i=0;i<tmpList.size();i++){
			layerChainMapEntry = tmpList.get(i);
			for(int j=0;j<targetList.size();j++){
				id = BeanUtils.getProperty(targetList.get(j), idFieldName);
				parentId = BeanUtils.getProperty(targetList.get(j), parentFieldName);
				// "A__B__" splits into ["A","B"]; trailing empty strings are dropped, so the
				// element before last is the parent id.
				tmpArray = layerChainMapEntry.getValue().split(LAYER_CHAIN_SEPERATOR);
				if(id.equals(layerChainMapEntry.getKey())){ // 数据id等于layerChainMap的key
					// Items with a null or empty parent are roots and are taken as soon as their
					// id matches.
					if(null == parentId || "".equals(parentId)){ // 此为根节点
						resultList.add(targetList.get(j));
						break;
					}
					// A non-root item is taken only if its parent equals the parent segment of the
					// chain, or if the chain has a single segment.
					if(tmpArray.length < 2 || parentId.equals(tmpArray[tmpArray.length-2])){
						// The first matching item wins and the inner scan stops, so each chain
						// entry contributes at most one item.
						resultList.add(targetList.get(j));
						break;
					}
				}
			}
		}
		return resultList;
	}
	
	// 生成一个字符串，标识每行记录的id，层次，父id结构
	private void generateLayerChain(List<Object> targetList, String idFieldName, String parentFieldName,Map<String,String> layerChainMap,Map<String,Boolean> hasChildMap)
		throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		
		// Builds each node's layer chain in list order, so a parent must appear before its
		// children for the child to be nested under it.
		String id = "";
		String parentId = "";
		// Records ids seen so far; lookups go through containsKeyInIdentityHashMap, which compares
		// with equals.
		Map<String,Object> tmpBeanMap = new IdentityHashMap<String,Object>();// 临时记录已处理的id与对应数据
		Object bean;
		for(int i=0;i<targetList.size();i++){
			bean = targetList.get(i);
			id = BeanUtils.getProperty(bean, idFieldName);
			parentId = BeanUtils.getProperty(bean, parentFieldName);
			// The current id is recorded before its parent is checked.
			tmpBeanMap.put(id, bean);
			// With A as a root and B under A: A gets "A__", B gets "A__B__", and A is marked as
			// having children.
			if(containsKeyInIdentityHashMap(tmpBeanMap, parentId)){
				hasChildMap.put(parentId, true);
				layerChainMap.put(id, getLayerChainById(layerChainMap, parentId)+id+LAYER_CHAIN_SEPERATOR);
			} else {
				// A parent not seen yet, or none at all, makes the node start a new chain of its
				// own.
				layerChainMap.put(id, id+LAYER_CHAIN_SEPERATOR);
			}
		}
	}
	
	/**
	 * Scans keys with equals, since containsKey on an IdentityHashMap compares references; a null
	 * parentId finds nothing.
	 */
	private boolean containsKeyInIdentityHashMap(Map<String, Object> tmpBeanMap,String parentId){
		for(String key:tmpBeanMap.keySet()){
			if(key.equals(parentId)){
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * Linear equals scan for the same reason as containsKeyInIdentityHashMap; returns "" when the
	 * id has no chain.
	 */
	private String getLayerChainById(Map<String,String> layerChainMap, String id){
		for(String key:layerChainMap.keySet()){
			if(key.equals(id)){
				return layerChainMap.get(key);
			} 
		}
		return "";
	}
	
	/**
	 * String.valueOf turns null into the text "null" before escaping, unlike escapeHtml, which
	 * returns "".
	 */
	private static String htmlText(Object value){
		return StringEscapeUtils.escapeHtml(String.valueOf(value));
	}
	
	/**
	 * Passes a non-empty value through; null or empty causes a log entry and an Exception naming
	 * the isAsync mode.
	 */
	private String testParamNull(String isAsync, String param) throws Exception{
		if(null != param && !"".equals(param)){
			return param;
		} else {
			ctpLog.error("->CTPUtilTool.testParamNull(param)",("do not define the value of "+param));	
			throw new Exception("when isAsync is "+ isAsync + ", not defind param " + param);
		}
	}
	
	/**
	 * 展示树状树插件方法
	 * @param vListName 集合的vm变量名称
	 * @return 树节点的html
	 * @throws Exception 异常
	 */
	public String getNextLayerInTree(String vListName) throws Exception{
		// Reads the tree settings from fixed context variables and lets TreeModel turn the list
		// into nodes and node HTML.
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				String fullPath = (String)context.getValueAt("fullPath");
				String isAsync = (String)context.getValueAt("isAsync");
				String idFieldName = (String)context.getValueAt("idFieldName");
				String textFieldName = (String)context.getValueAt("textFieldName");
				String parentFieldName = (String)context.getValueAt("parentFieldName");
				String hasChildFieldName = (String)context.getValueAt("hasChildFieldName");
				String levelFieldName = (String)context.getValueAt("levelFieldName");
				String checkStatusFieldName = (String)context.getValueAt("checkStatusFieldName");
				String checkDisabledFieldName = (String)context.getValueAt("checkDisabledFieldName");
				String checkType = (String)context.getValueAt("checkType");
				String treeLine = (String)context.getValueAt("treeLine");
				
				String treeNodeHtml = "";
				Object obj = context.getValueAt(vListName);
				// A missing list is treated as empty and handed to TreeModel; a non-list value
				// returns an empty string.
				if(obj==null){
					obj = new ArrayList();
				}
				if(obj instanceof List){
					TreeModel tm = new TreeModel(fullPath, checkType, treeLine, isAsync,
							idFieldName, parentFieldName, levelFieldName, textFieldName,
							hasChildFieldName, checkStatusFieldName, checkDisabledFieldName);
					List nodeList = tm.adaptListToTreeNode((List)obj);
					treeNodeHtml = tm.createNodeHtml(nodeList);
				}
				return treeNodeHtml;
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.getNextLayerInTree(vListName)"+("in template"+this.cvc.getResourceName()+"get the arguments"+vListName+"unsuccessfully"), e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.getNextLayerInTree()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		return "[{\"errorCode\":\"ctpUtil1000\"}]";
	}	
	
	/**
	 * Emits three hidden table rows carrying totalNum, beginPos and begNum from the context,
	 * HTML-escaped.
	 */
	public String getBasicgridFooter() throws Exception{
		IContext context = null;
		if( this.cvc!=null ){
			try{
				context = this.cvc.getContext();
				StringBuilder footerHtml = new StringBuilder();
				// These context values must be Strings or the cast fails; a missing value is
				// rendered as the text "null" by htmlText.
				String totalNum = (String)context.getValueAt("totalNum");
				String beginPos = (String)context.getValueAt("beginPos");
				String begNum = (String)context.getValueAt("begNum");
				String totalNumHtml = "<tr id=\"totalNum\" style=\"display:none\"><td>"+ htmlText(totalNum) +"</td></tr>";
				String beginPosHtml = "<tr id=\"beginPos\" style=\"display:none\"><td>"+ htmlText(beginPos) +"</td></tr>";
				String begNumHtml = "<tr id=\"begNum\" style=\"display:none\"><td>"+ htmlText(begNum) +"</td></tr>";
				// Rows are appended in the order totalNum, beginPos, begNum.
				return footerHtml.append(totalNumHtml).append(beginPosHtml).append(begNumHtml).toString();
			}catch(ContextEvaluateException e){
				ctpLog.error("->CTPUtilTool.getBasicgridFooter()in templateunsuccessfully", e);
				TranFailException ctee = new TranFailException("CTPUtilTool", "CTPUtilTool.getBasicgridFooter()", e);
				ctee.setInternationInfo(context.getValueAt("sessCtx.Language").toString());
				context.put("CTEException", ctee);
				throw e;
			}
		}
		return "[{\"errorCode\":\"ctpUtil1000\"}]";
	}
}
