/*
 * Round-trips getComplexData through the test1 definition: formats it under key data into UTF-8
 * XML, then unformats the result into an empty context, with nothing printed.
 */
package com.icbc.ctp.format.test;

import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.format.XML2ObjectFacade;
import com.icbc.ctp.format.exception.FormatException;

import java.util.Map;

public class TestNew
{
    public static void main( String[] args ) throws ContextEvaluateException, FormatException
    {

        Map data = Data.getComplexData();

        Context context = new Context();
        context.setValueAt("data", data);

        String xml = XML2ObjectFacade.format("test1", context, "utf-8");

        Context context1 = new Context();

        XML2ObjectFacade.unFormat("test1", xml, context1);

    }
}
