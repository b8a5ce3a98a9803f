/*
 * Loads definitions from complexPattern1.xml with auto scan off, then round-trips CFX0001. It also
 * unformats a GBK-declared literal with drchapplinforeg and a CDATA-wrapped message with
 * recvblchk. Nothing is printed or asserted, so the run passes if no exception escapes main.
 */
package com.icbc.ctp.format.test;

import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.format.FmtDefManager;
import com.icbc.ctp.format.XML2ObjectFacade;
import com.icbc.ctp.format.exception.FormatException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class TestIgnore
{
    public static void main( String[] args ) throws ContextEvaluateException, FormatException
    {
        // The three manager calls run in this order so that auto scan and the path are set before
        // init.
        FmtDefManager.getSinglton().setAutoScan(false);
        FmtDefManager.getSinglton().setPath("complexPattern1.xml");
        FmtDefManager.getSinglton().init();

        Map data = Data.getComplexData4HangZhou();

        Context context = new Context();
        // setData makes the map the context's root data, rather than a value under key data as the
        // other tests store it.
        context.setData(data);

        String xml = XML2ObjectFacade.format("CFX0001", context, "utf-8");

        Context context1 = new Context();
        // context1 is seeded with the same nested layout holding empty strings before unFormat
        // writes into it.
        context1.setData(Data.getComplexData4HangZhou1());

        XML2ObjectFacade.unFormat("CFX0001", xml, context1);

        String newxml=
            "<?xml  version=\"1.0\" encoding=\"GBK\" ?>"+
            "<approot>"+
            	"<public>"+
            	"<tradeCode>drchapplinforeg</tradeCode>"+
            	"<operType>1</operType>"+
            	"</public>"+
            	"<private>"+
            		"<appl>20120325020000420000014</appl>"+
            		"<appdate>2012-03-31</appdate>"+
            		"<zoneno>0200</zoneno>"+
            		"<brno>0042</brno>"+
            		"<branchname>工商银行</branchname>"+
            		"<pname>君&#8226;</pname>"+
            		"<certno>110101190001015678</certno>"+
            		"<tel>13800000000</tel>"+
            		"<medtype>2</medtype>"+
            		"<cardno></cardno>"+
            		"<branchid>美丽的夏威夷</branchid>"+
            		"<acc>0000000000000000000</acc>"+
            		"<accname>美丽的夏威夷</accname>"+
            		"<vouhtype>1</vouhtype>"+
            		"<vouhno></vouhno>"+
            		"<amt>5000000</amt>"+
            		"<cashflag>0</cashflag>"+
            		"<ybyuan></ybyuan>"+
            		"<wsyuan></wsyuan>"+
            		"<esyuan></esyuan>"+
            		"<ysyuan></ysyuan>"+
            		"<wuyuan></wuyuan>"+
            		"<eryuan></eryuan>"+
            		"<yiyuan></yiyuan>"+
            		"<wujiao></wujiao>"+
            		"<erjiao></erjiao>"+
            		"<yijiao></yijiao>"+
            		"<wufen></wufen>"+
            		"<erfen></erfen>"+
            		"<yifen></yifen>"+
            		"<use>备用金</use>"+
            		"<notes>12312131</notes>"+
            		"</private>"+
            "</approot>";
        try
        {
            // The literal is URL-decoded as GBK before parsing; if the encoding is unsupported,
            // the trace is printed and the undecoded text is used.
            newxml = URLDecoder.decode(newxml, "GBK");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Context context21 = new Context();
        XML2ObjectFacade.unFormat("drchapplinforeg", newxml, context21);
        // Both values are CDATA sections, and the DESC text ends in a colon just before the
        // closing marker.
        String testxml=
            "<CBLA><PUB><STATUS><![CDATA[2]]></STATUS><DESC><![CDATA[appcode:]]></DESC></PUB></CBLA>";
        Context context31 = new Context();
        XML2ObjectFacade.unFormat("recvblchk", testxml, context31);
    }
}
