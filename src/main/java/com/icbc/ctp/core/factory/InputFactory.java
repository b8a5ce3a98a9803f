/*
 * Builds an InputParameter from an InputDefinition, resolving its source, type and optional
 * default value. The name is required and src falls back to it. A missing type becomes String, and
 * array inputs get "[]" appended; both results are written back into the definition. A default
 * string is turned into an object by getDefaultObj, which for map types fills a map through
 * initMap from "key=value;" pairs.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.exception.DefinitionSyntaxError;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InputFactory
    extends AComponentFactory
{
    private static String MAP_CLASS = "java.util.Map";
    private static String STRING_CLASS = "java.lang.String";
    private static String INIT_METHOD = "setName";
    private static String EQUATOR = "=";
    private static String SEPERATOR = ";";
    
    public InputParameter createComponent(IDefinition definition)
        throws DefinitionSyntaxError
    {
        InputDefinition inputDef = (InputDefinition)definition;
        
        String paramName = inputDef.getName();
        if (paramName == null || paramName.trim().length() == 0)
        {
            throw new DefinitionSyntaxError(EngineExceptionCode.CORE_00051, "input node atrribute name not null");
        }
        InputParameter input = new InputParameter();
        input.setDefinition(inputDef);
        input.setName(paramName);
        String src = inputDef.getSrc();
        // Only null falls back to the name; an empty src string is kept as given.
        if (src == null)
        {
            input.setSrc(paramName);
        }
        else
        {
            input.setSrc(src);
        }
        String inputType = inputDef.getType();
        input.setArray(inputDef.isArray());
        // For an array with no type the result is "String[]"; with type "Integer" it becomes
        // "Integer[]".
        if(input.isArray())
        {
        	inputType = (inputType == null ? "String" : inputType) + "[]";
        	inputDef.setType(inputType);
        }
        if(inputType == null)
        {
        	inputType = "String";
        	inputDef.setType(inputType);
        }
        
		input.setType(ParameterType.whichType(inputType));
		// realType keeps the raw type string only when whichType classes it as OTHER.
		if(input.getType().equals(ParameterType.OTHER))
		{
			input.setRealType(inputType);
		}
        String defaultValueStr = inputDef.getDefaultValue();
        if (defaultValueStr != null)
        {
            Object defaultValue = null;
            try
            {
                defaultValue = this.getDefaultObj(defaultValueStr, inputType, paramName);
            }
            catch (Exception e)
            {
                throw new DefinitionSyntaxError(EngineExceptionCode.CORE_00052, "set defaultValue["
                    + defaultValueStr + "] to [" + paramName + "] failed", new Object[] {paramName, defaultValueStr});
            }
            input.setDefaultValue(defaultValue);
        }
        return input;
    }
    
    /**
     * get default object
     * 
     */
    private Object getDefaultObj(String defaultValueStr, String inputType, String name)
        throws Exception
    {
        // For types other than MAP and OTHER, the default stays the raw string. For OTHER, the
        // type is loaded with Class.forName. A Map implementation is instantiated, given the
        // parameter name through a public setName(String) if it has one (failures are ignored),
        // and then filled. Any other class leaves the raw string as the default.
        ParameterType type = ParameterType.whichType(inputType);
        Object defaultValue = defaultValueStr;
        if (type.equals(ParameterType.MAP))
        {
            defaultValue = new HashMap<Object, Object>();
        }
        else if (type.equals(ParameterType.OTHER))
        {
            Class<?> clazz = Class.forName(inputType);
            if(Class.forName(MAP_CLASS).isAssignableFrom(clazz))
            {
            	type = ParameterType.MAP;
            	defaultValue = clazz.newInstance();
            }
            if(type.equals(ParameterType.MAP))
            {
	            try
	            {
	                Method initMethod = clazz.getMethod(INIT_METHOD, Class.forName(STRING_CLASS));
	                initMethod.invoke(defaultValue, name);
	            }
	            catch (Exception e)
	            {
	                // ignore
	            }
            }
        }
        if (type.equals(ParameterType.MAP))
        {
            this.initMap((Map<Object, Object>)defaultValue, defaultValueStr);
        }
        
        return defaultValue;
    }
    
    /**
     * init Map value
     * 
     */
    private void initMap(Map<Object, Object> object, String defaultValue)
    {
        // Parses pairs separated by ";" and splits key and value at the first "=". "a=1;b=2" first
        // gets a trailing ";" and yields a->"1", b->"2", while "k=x=y" yields k->"x=y". Null or
        // empty input adds nothing. A segment with no "=", including the empty one from ";;",
        // makes substring throw, which createComponent reports as CORE_00052.
        if (defaultValue != null && !defaultValue.equals(""))
        {
            String others = defaultValue;
            if (!others.endsWith(SEPERATOR))
            {
                others += SEPERATOR;
            }

            int sepVal = others.indexOf(SEPERATOR);
            int equVal = -1;
            String equation = "";
            String key = "";
            String value = "";
            while (sepVal != -1)
            {
                equation = others.substring(0, sepVal);
                others = others.substring(sepVal + 1);
                equVal = equation.indexOf(EQUATOR);
                key = equation.substring(0, equVal);
                value = equation.substring(equVal + 1);
                object.put(key, value);
                sepVal = others.indexOf(SEPERATOR);
            }
        }
    }
    
}
