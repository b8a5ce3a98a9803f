/*
 * Evaluates XPath expressions to strings against a given object, compiling an expression on first
 * use and caching the compiled form under its text in a Hashtable. One helper instance is created
 * at class load, and its constructor sets the static XPath used for every compile. Compile and
 * evaluation errors both become UnFormatException with FORMAT_00001.
 */
package com.icbc.ctp.format.util;

import com.icbc.ctp.format.exception.UnFormatException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * XPath的helper，编译后的表达式放在cache中
 * 
 */
public class XPathHelper
{
	private static XPath xPath;

	private static XPathHelper helper = new XPathHelper();

	private Map<String, XPathExpression> expCache = new Hashtable<String, XPathExpression>();

	public Map<String, XPathExpression> getExpCache()
	{
		// Returns the live cache, so changes made through it affect later evaluate calls.
		return expCache;
	}

	private XPathHelper()
	{
		XPathFactory factory = XPathFactory.newInstance();
		xPath = factory.newXPath();
	}

	public static String evaluate(String exp, Object data) throws UnFormatException
	{
		if (helper.getExpCache().containsKey(exp))
		{
			// 从cache中取出来
			try
			{
				return helper.getExpCache().get(exp).evaluate(data);
			}
			catch (XPathExpressionException e)
			{
				throw new UnFormatException(EngineExceptionCode.FORMAT_00001, "Xpath get data fail, The expression is"
						+ exp, e);
			}
		}
        XPathExpression xp = null;
        try
        {
            xp = xPath.compile(exp);
        }
        catch (XPathExpressionException e)
        {
            throw new UnFormatException(EngineExceptionCode.FORMAT_00001, "Xpath get data fail, The expression is"
                    + exp, e);
        }
		// Only successful compiles reach the cache, so a bad expression is compiled again, and
		// fails again, on every call.
		helper.getExpCache().put(exp, xp);

		// 解析
		try
		{
			return xp.evaluate(data);
		}
		catch (XPathExpressionException e)
		{
			throw new UnFormatException(EngineExceptionCode.FORMAT_00001, "Xpath get data fail, The expression is"
					+ exp, e);
		}
	}
}
