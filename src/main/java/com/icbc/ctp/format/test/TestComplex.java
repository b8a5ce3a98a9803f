/*
 * Times a round trip of getComplexData through complexPattern.xml. It formats to UTF-8 XML, prints
 * that XML, unformats it into a new context, and prints the context along with both elapsed times
 * in milliseconds.
 */
package com.icbc.ctp.format.test;

import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.format.XML2ObjectFacade;

import java.util.Map;

public class TestComplex
{
    public static void main( String[] args ) throws Exception
    {

        Map data = Data.getComplexData();

        Context context = new Context();
        context.setValueAt("data", data);

        // Each timing brackets only the single facade call and leaves out the printing.
        long time1 = System.currentTimeMillis();
        String xml = XML2ObjectFacade.format("complexPattern.xml", context, "utf-8");
        long time2 = System.currentTimeMillis();

        System.out.println( xml );
        System.out.println( "=============================================");
        Context context1 = new Context();
        long time3 = System.currentTimeMillis();
        XML2ObjectFacade.unFormat("complexPattern.xml", xml, context1);
        long time4 = System.currentTimeMillis();
        System.out.println( context1);
        System.out.println( "format time="+(time2-time1));
        System.out.println( "unformat time="+(time4-time3));

    }
}
