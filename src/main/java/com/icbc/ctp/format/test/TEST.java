/*
 * Round-trips getData through the test2 definition: formats a context holding it under key data
 * into UTF-8 XML, then unformats that XML into a fresh context.
 */
package com.icbc.ctp.format.test;

import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.format.XML2ObjectFacade;

import java.util.Map;

public class TEST
{
    public static void main( String[] args ) throws Exception
    {

        Map data = Data.getData();

        Context context = new Context();
        context.setValueAt("data", data);

        String xml = XML2ObjectFacade.format("test2", context, "utf-8");

        Context context1 = new Context();

        XML2ObjectFacade.unFormat("test2", xml, context1);


    }

}
