/*
 * Collects request parameters into a map and writes them into an execution context for a flow's
 * declared inputs. Subclasses fill the values in init; initParameterValues needs setRequest first.
 * setValue sends keys ending in "/__type" to a list of client-declared variables instead of the
 * map. build puts the default-value map and the flow control keys into the context, then calls
 * beforeBuildContext. It then writes each value whose key matches a declared input at the XPath
 * given by XPathSorter, and ends with afterBuildContext. instanceServerVars and the type helpers
 * let subclasses create empty objects for inputs still missing from the context.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.ProcessorExceptionCode;
import com.icbc.ctp.service.data.xpath.ext.ObjectCreatorHelper;
import com.icbc.ctp.service.data.xpath.ext.Type;
import com.icbc.ctp.utility.ext.XPathSorter;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractParameterSet implements IParameterSet {
	
	/**
	 * Suffix that marks a key whose value is a variable's type. AjaxParameterSet repeats the same
	 * text as PRIVATE_TYPE.
	 */
	public static final String customType = "__type";

	/**
	 * 可变的属性名和属性值放在map中
	 */
	protected Map<String, Object> values = new HashMap<String, Object>();
	
	/**
	 * 与上下文相关的request
	 */
	protected IChannelRequest request;	
	
	/**
	 * Variables the client declared through "name/__type" keys, kept in arrival order. Duplicates
	 * are kept, and the later one wins in build's lookup maps.
	 */
	private List<InputDefinition> customVars = new ArrayList<InputDefinition>();
	
	abstract public void init();
	
	/**
	 * 保存参数值；键为"变量名/__type"时，值是该变量的类型，记为自定义变量
	 */
	public void setValue(String key, Object value) {
		if (key == null) {
			return;
		}
		if (key.endsWith("/" + customType)) {
			// The name is the key minus the slash and suffix. For example, "order/__type" has
			// length 12, and 12 - 6 - 1 = 5 gives "order". A null value gives a null type.
			customVars.add(createIVariable(key.substring(0, key.length() - customType.length() - 1),
					value == null ? null : value.toString()));
		} else {
			values.put(key, value);
		}
	}
	
    private static InputDefinition createIVariable(String key, String varType) {
    	InputDefinition var = new InputDefinition();
    	var.setName(key);
    	var.setType(varType);
    	return var;
    }
    
    
	/**
	 * 取请求中的全部参数：单值参数存String，多值参数存String[]
	 */
	public void initParameterValues() {
		// Uses the request set through setRequest; with no request set this dereferences null.
		Enumeration<String> names = request.getParameterNames();
		while (names != null && names.hasMoreElements()) {
			String name = names.nextElement();
			String[] paramValues = request.getParameterValues(name);
			// A parameter sent once is stored as its single String, so a=1 gives "1". A parameter
			// sent twice, as in a=1&a=2, is stored as the array {"1","2"}.
			setValue(name, paramValues != null && paramValues.length == 1 ? paramValues[0] : paramValues);
		}
	}
    
    /**
     * 为子类预留的hook对context进行build
     */
    public void afterBuildContext(InputDefinition[] vars, IContext context) {
    	
    }
    
    public void beforeBuildContext(InputDefinition[] vars, IContext context) {
    	
    }
    
    /**
     * 判断在当前操作的变量集合中是否已定义了相关变量
     */
    private boolean isDefinedPara(String xpath, InputDefinition[] definedParas){
    	return getDefinedVariable(xpath, definedParas) != null;
    }
    /**
     * Returns the first declared input that equals the XPath, or is a prefix of it ending at a
     * "/", "." or "[" boundary. A leading slash is added to or removed from the declared name to
     * match the XPath's form. For example, declared "user" matches "/user/name": the name becomes
     * "/user", and the next character is '/'. It also matches "user[2]", but not "username",
     * because 'n' is not a boundary.
     */
    private InputDefinition getDefinedVariable(String xpath, InputDefinition[] definedParas){
    	if(null == definedParas){
    		return null;
    	}
    	if(null == xpath || xpath.length() == 0){
    		return null;
    	}
    	for(int i = 0; i < definedParas.length; i++){
    		String definedName = definedParas[i].getName();
    		if (xpath.charAt(0) == '/') {
    			if (definedName.charAt(0) != '/') {
    				definedName = "/"+definedName;
    			}
    		} else {
    			if (definedName.charAt(0) == '/') {
        			definedName = definedName.substring(1);
        		}
    		}
    		if(xpath.startsWith(definedName) && (xpath.length() == definedName.length()
    				|| "/.[".indexOf(xpath.charAt(definedName.length())) >= 0)){
    			return definedParas[i];
    		}
    	}
    	return null;
    }
    /**
     * 将Map拆分成变量放置到上下文中
     * @param vars
     * @param context
     */
    public void build(InputDefinition[] vars,IContext context){
    	// The mapping is each name to its declared default value. Server definitions are applied
    	// over client ones, so on a shared name the flow's default wins. The whole map goes into
    	// the context before any request value.
    	Map<String,String> serverTypeMapping = getTypeMapping(vars);
    	Map<String,String> customerTypeMapping = getTypeMapping(customVars.toArray(new InputDefinition[customVars.size()]));
    	Map<String,String> typeMapping = new HashMap<String,String>(customerTypeMapping);
    	typeMapping.putAll(serverTypeMapping);
		context.putAll(typeMapping);
    	
    	// 变量名到变量定义的映射
    	Map<String, InputDefinition> varsMap = new HashMap<String, InputDefinition>();
    	if (null != vars) {
    		for (InputDefinition var : vars) {
    			String name = var.getName();
    			varsMap.put(name, var);
    		}
    	}
    	for (InputDefinition var : customVars) {
    		String name = var.getName();
			varsMap.put(name, var);
		}
    	
		/*************************************************************
		 * 对流程控制参数进行注入
		 ****************************************************************/
		final String _flowKey = (String) this.values.get("_flowKey");
		final String _flowDataContext = (String) this.values.get("_flowDataContext");
		final String _flowAction = (String) this.values.get("_flowAction");
				try {
						if(null!=_flowAction&&!_flowAction.equals("")){
							context.setValueAt("_flowAction", _flowAction);
						}
						if(_flowKey != null && !_flowKey.equals("")) {
							context.setValueAt("_flowKey", _flowKey);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			if(null!=_flowDataContext&&!_flowDataContext.equals("")){					
			}
			
			// The hook runs after defaults and flow keys are set but before request values. Values
			// written below therefore replace anything the hook put at the same XPath.
			beforeBuildContext(vars, context);
			/***************************************************************************************************
			 * 对可变属性的注入
			 * 将Map中的属性名按数组索引升序排序，并转换到fixedXPath，以前端传递过来的原始的fixedXPath为key，排序后的fixedXPath为value的Map
			 */
			XPathSorter xpathSorter = new XPathSorter();
			// Only keys that match a declared input in vars are sorted and written. Other request
			// values are not written by this loop, including client-declared ones the flow does
			// not declare.
			for (Map.Entry<String, Object> entry : this.values.entrySet()) {
				if (isDefinedPara(entry.getKey(), vars)) {
					xpathSorter.addXPath(entry.getKey());
				}
			}
			Map<String, String> fixedMap = xpathSorter.sort();
			
			for (Map.Entry<String, String> entry : fixedMap.entrySet()) {
				String key = entry.getKey();
				String fixedKey = entry.getValue();
				// The lookup uses the original key, because values is keyed by what the client
				// sent.
				Object value = this.values.get(key);
				try {
					if(null != value && !"".equals(value)){
						// varsMap is looked up by the full key, so a nested XPath such as
						// "user/name" finds no definition and is written as sent.
						InputDefinition var = varsMap.get(key);
						if (null == var) {
							context.setValueAt(fixedKey, value);
							continue;
						} 
						
						// For an array input, each element goes to a 1-based index: {"a","b"}
						// under "list" gives list[1]=a and list[2]=b. A single value becomes
						// list[1].
						if(var.isArray()) {
							if(value.getClass().isArray()){
								int length = Array.getLength(value);
								for(int i=0; i < length; i++) {
									context.setValueAt(fixedKey+"["+(i+1)+"]", Array.get(value, i));
								}
							} else {// save as array in client js code
								context.setValueAt(fixedKey+"[1]", value);
							}				
						} else {
							// For a scalar input, only the first element of an array value is
							// kept. An empty array throws, and the failure is reported below with
							// the key.
							if(value.getClass().isArray()){
								context.setValueAt(fixedKey, Array.get(value, 0));
							} else {
								context.setValueAt(fixedKey, value);
							}
						}
					} else {
						 // Null and empty-string values are still written, as null, at their
						 // XPath.
						 context.setValueAt(fixedKey, null);
					}
				} catch(Exception e) {
					// Any failure is wrapped with the original key as its argument and ends the
					// build, so afterBuildContext is not reached.
					throw new CTPRuntimeException(ProcessorExceptionCode.PROCESSOR_DEBUG_00003, e.getMessage(), e, new String[]{key});
				}
			}
				afterBuildContext(vars,context);
    }
    
    /**
     * For each declared input still absent from the context, this creates an empty object of its
     * type, preferring the client-declared type of the same name. A creation failure is swallowed,
     * and that input stays unset. vars must not be null.
     */
    protected void instanceServerVars(InputDefinition[] vars, IContext context){
    	InputDefinition[] custVars = getCustomVars();
		Map<String,InputDefinition> custVarMap = new HashMap<String,InputDefinition>();
		for(InputDefinition custVarObj:custVars){
			custVarMap.put(custVarObj.getName(), custVarObj);
		}
		
        for(InputDefinition serverVar:vars){
			if(context.get(serverVar.getName())==null){
				InputDefinition custVar = custVarMap.get(serverVar.getName());
				Object result = null;
				try {
					if(custVar!=null){
						result = ObjectCreatorHelper.createObject(createType(custVar), null);
					}else{
						result = ObjectCreatorHelper.createObject(createType(serverVar), null);
					}
					context.setValueAt(serverVar.getName(), result);
				}catch(Exception e){
				    
				}
			}
		}
    }
    
    /**
     * Maps each variable name to its declared default value; a null array gives an empty map.
     */
    private Map<String,String> getTypeMapping(InputDefinition[] vars){
    	if (vars == null) {
			return new HashMap<String,String>(0);
		}
		Map<String,String> typeMapping = new HashMap<String,String>();
		for(InputDefinition serverVar:vars){
			String xpath = serverVar.getName();
			typeMapping.put(xpath, serverVar.getDefaultValue());
		}
		return typeMapping;
    }
	
	
	/** 基本类型名到对应Class的映射 */
	private static final Map<String, Class<?>> primitiveTypeMap = new HashMap();
	static {
		primitiveTypeMap.put(double.class.getName(), double.class);
		primitiveTypeMap.put(int.class.getName(), int.class);
		primitiveTypeMap.put(short.class.getName(), short.class);
		primitiveTypeMap.put(char.class.getName(), char.class);
		primitiveTypeMap.put(boolean.class.getName(), boolean.class);
		primitiveTypeMap.put(long.class.getName(), long.class);
		primitiveTypeMap.put(float.class.getName(), float.class);
		primitiveTypeMap.put(byte.class.getName(), byte.class);
	}

	/**
	 * Tries the primitive table, then Class.forName, then the thread's context class loader.
	 * Returns null if all of them fail.
	 */
	private static Class forName(String className) {
		try {
			Class<?> primitiveType = (Class<?>) primitiveTypeMap.get(className);
			if (primitiveType != null){
				return primitiveType;
			}else{
				return Class.forName(className);
			}
		} catch (Exception e1) {
			try {
				return Thread.currentThread().getContextClassLoader()
						.loadClass(className);
			} catch (Exception e2) {
				return null;
			}
		}
	}
	
	/**
	 * 判断传入的Class对象是否为可实例化的具体类（基本类型视为具体类）
	 */
	private static boolean isConcreteClass(Class clazz) {
		if (clazz == null) {
			return false;
		}
		if (clazz.isPrimitive()) {
			return true;
		} else if (clazz.isInterface()
				|| (clazz.getModifiers() & Modifier.ABSTRACT) != 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 返回指定键值对应的值
	 */
	public Object getValue(String key) {
		return values.get(key);
	}

	/**
	 * Returns a String value as is, or the first element of a String array (null if the array is
	 * empty). A missing key gives "", and any other object gives its toString.
	 */
	public String getString(String key) {
		Object obj = values.get(key);
		if(obj instanceof String){
			return (String) obj;
		}else if(obj instanceof String[]){
			String[] sa = (String[]) obj;
			if (sa.length > 0) {
				return sa[0];
			}
			return null;
		}else{
			return obj==null?"":obj.toString();
		}
	}



	public IChannelRequest getRequest() {
		return request;
	}

	public void setRequest(IChannelRequest request) {
		this.request = request;
	}

	/**
	 * Returns a new array, so callers cannot change the recorded list through it.
	 */
	public InputDefinition[] getCustomVars() {
		return customVars.toArray(new InputDefinition[0]);
	}
	
    /**
     * Builds a Type from the type name that ParameterType derives from the variable's type string;
     * a null var gives null.
     */
    protected Type createType(InputDefinition var){
    	if(null == var){
    		return null;
    	}
    	return new Type(ParameterType.whichType(var.getType()).getType());
    }
	
	// 辅助方法，测试
	private static String getQName(Class clazz) {
		String qName = null;
		try {
			qName = (String) clazz.getField("QNAME").get(null);
		} catch (Throwable e) {
		}
		return qName;
	}
}
