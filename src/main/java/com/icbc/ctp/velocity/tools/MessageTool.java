/*
 * Velocity tool for localised text. init captures the MessageInstance singleton and, from a
 * CTPVelocityContext passed as init data, the resource name and locale. Both getMessage overloads
 * forward those two values to the singleton. getMessageFromDict instead reads a sub-dictionary
 * through DictUtil, using a language looked up in the context and a branch taken from CTPUtilTool.
 * The getMessage methods return null when the key, resource name or locale is missing, while the
 * dictionary lookup returns an empty string on any miss or error.
 */
package com.icbc.ctp.velocity.tools;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.dict.util.DictUtil;
import com.icbc.ctp.i18n.util.MessageInstance;
import com.icbc.ctp.velocity.CTPVelocityContext;

import java.util.Map;

/**
 *
 *使用示例：
 *	<ul>
 *      <li>方法 getMessage('key'), 它调用MessageInstance（i18n）的getMessage方法获得key对应的值</li>
 *      <li>方法 getMessage('key', [arg1,xxxx, argN]), 它调用MessageInstance（i18n）的getMessage方法获得key对应的值。</li>
 *  </ul>
 */
public class MessageTool
{

    /**
     * 上下文对象
     */
    private CTPVelocityContext cvc = null;

    /**
     * MessageInstance单实例对象
     */
    private MessageInstance mi = null;

    /**
     * 资源文件名称
     */
    private String resourceName = null;

    /**
     * 语言类型
     */
    private String locale = null;

    /**
     * 为类赋初始值，获得MessageInstance和上下文对象，并从上下文对象取资源文件名称和语言类型
     */
    public void init(Object obj)
    {
        mi = MessageInstance.getSingleton();
        if (obj instanceof CTPVelocityContext)
        {
            cvc = (CTPVelocityContext) obj;
        }
        // Without a context the resource name and locale stay null, which makes both getMessage
        // overloads return null.
        if(cvc != null)
        {
            resourceName = cvc.getResourceName();
            locale = cvc.getLocale();
        }
    }

    /**
     * 返回I18n的message值
     *
     * @param key 资源键
     * @return 资源值
     */
    public String getMessage(String key)
    {
        String temp = null;
        // The message source is consulted only when all three values are non-null.
        if (key != null && resourceName != null && locale != null)
        {
            temp = mi.getMessage(resourceName, key, locale);
        }
        return temp;
    }

    /**
     * 返回I18n的message值
     *
     * @param key 资源键
     * @param args 格式化参数数组
     * @return 资源值
     */
    public String getMessage(String key, Object[] args)
    {
        String temp = null;
        if (key != null && resourceName != null && locale != null)
        {
            // args are handed to the message source unchanged, for it to fill into the message
            // text.
            temp = mi.getMessage(resourceName, key, locale, args);
        }
        return temp;
    }

    /**
     * 从业务字典中获取相应的值
     * @param key 业务字典的key值
     * @param dictName 字典名称
     * @param dictType 字典类型
     * @param languageName 情景数据中语言类型的关键字
     * @return 返回业务字典的value值，取不到时返回空串
     */
    public String getMessageFromDict(String key, String dictName, String dictType, String languageName)
    {
        if(cvc != null)
        {
        	try
        	{
        		IContext context = cvc.getContext();
        		// languageName is a context key, not a language. The value stored under it is the
        		// language passed to DictUtil.
        		String language = (String)context.getValueAt(languageName);
        		String branch = CTPUtilTool.getBranch(context);
        		Map<String, String> subDict = DictUtil.getSubDictByTypeName(dictType, dictName, language, branch);
        		// A dictionary that cannot be found yields an empty string, like a missing key
        		// below.
        		if(subDict == null)
        		{
        			return "";
        		}
        		String value = (String)subDict.get(key);
        		if(value == null)
        		{
        			value = "";
        		}
        		return value;
        	}
        	catch(Exception e)
        	{
        		// Any failure, including a non-String value under languageName, returns an empty
        		// string instead of an exception.
        		return "";
        	}
        }
        else
        {
        	return "";
        }
    }
}
