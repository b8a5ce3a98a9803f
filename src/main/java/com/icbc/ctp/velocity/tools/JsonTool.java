/*
 * Velocity tool that turns context values into JSON text. init keeps the CTPVelocityContext passed
 * as init data, and each put looks names up in that context's IContext. Every value is wrapped in
 * a one-entry object inside a JSON array; for example, put("a") with a bound to 1 yields
 * [{"a":1}]. With no context both methods return "[]", and lookup or serialisation failures are
 * logged and rethrown.
 */
package com.icbc.ctp.velocity.tools;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.velocity.CTPVelocityContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 将上下文中的变量转换为json字符串。
 *
 * put(name) 转换上下文中一个变量，
 * put(namesList) 转换上下文中多个变量。
 */
public class JsonTool
{
    private static Log ctpLog = LogFactory.getCtpLog(JsonTool.class);
    /* 上下文对象 */
    private CTPVelocityContext cvc = null;

    /**
     * Any other init data type leaves cvc null, so both put methods return the empty array.
     */
    public void init(Object initData)
    {
        if (initData instanceof CTPVelocityContext)
        {
            cvc = (CTPVelocityContext) initData;
        }
    }

    /**
     * 取上下文中名为name的变量，转换为json字符串
     *
     * @param name
     * @return
     * @throws Exception
     */
    public String put(String name) throws Exception
    {
        String temp = "[]";
        if (cvc != null)
        {
            try
            {
                JSONArray json = new JSONArray();
                IContext context = cvc.getContext();
                Object value = context.getValueAt(name);
                // A separate map per name keeps each value paired with its own key inside the
                // array.
                Map<String, Object> map = new HashMap<String, Object>(5);
                map.put(name, value);
                json.put(map);
                temp = json.toString();
            }
            catch (Exception e)
            {
                ctpLog.error("->json:put()", "get arguments" + name + "unsuccessfully", e);
                throw e;
            }
        }
        // The result is logged at debug level whether it came from the context or is the "[]"
        // default.
        if (ctpLog.isDebugEnabled())
        {
            ctpLog.debug("->json.put(name)", temp);
        }
        return temp;
    }

    /**
     * 取上下文中多个变量，转换为json字符串 list=["obj1","obj2", ...]
     *
     * @param namesList
     * @return
     * @throws Exception
     */
    public String put(List<String> namesList) throws Exception
    {
        String temp = "[]";
        if (cvc != null)
        {
            try
            {
                JSONArray json = new JSONArray();
                IContext context = cvc.getContext();
                // An empty list yields "[]". Duplicate names produce repeated objects in the given
                // order. A null list fails here and is logged and rethrown like any lookup error.
                for (String name : namesList)
                {
                    Object value = context.getValueAt(name);
                    Map<String, Object> map = new HashMap<String, Object>(5);
                    map.put(name, value);
                    json.put(map);
                }
                temp = json.toString();
            }
            catch (Exception e)
            {
                ctpLog.error("->json:put(namesList)", "get arguments unsuccessfully", e);
                throw e;
            }
        }
        if (ctpLog.isDebugEnabled())
        {
            ctpLog.debug("->json.put(namesList)", temp);
        }
        return temp;
    }
}
