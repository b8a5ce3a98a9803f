/*
 * Writes one startup report to the CTP log at info level when the module factory has finished
 * post-processing. afterProcessModuleFactory calls getIocInfo, which joins the output of
 * getEnvInfo, checkProjectInfo and getIocList into titled sections separated by dashed lines.
 * Lines end in \r\n, and warnings carry <b> and <font> markup inside the plain text.
 */
package com.icbc.ctp.channel;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;
import com.icbc.ctp.ioc.processor.ModuleFactoryAfterProcessException;
import com.icbc.ctp.ioc.processor.ModuleFactoryAfterProcessor;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * 输出IOC启动信息
 */
public class ModuleInfoLogger implements ModuleFactoryAfterProcessor {

    /**
     * Exposed through getPriority and setPriority; nothing in this class reads it.
     */
    private int priority = 100000;

    public void afterProcessModuleFactory(ConfigurableApplicationContext beanFactory) throws ModuleFactoryAfterProcessException {
        Log ctpLog = LogFactory.getCtpLog();

        ctpLog.info("->initLog", getIocInfo(beanFactory));
    }

    public String getIocInfo(ConfigurableApplicationContext beanFactory) {
        StringBuilder sb = new StringBuilder("系统初始化完毕，信息如下：\r\n");
        sb.append("-----------------------------------------------\r\n");
        sb.append("系统环境变量为:\r\n");
        sb.append(getEnvInfo());
        sb.append("\r\n");
        sb.append("-----------------------------------------------\r\n");
        sb.append("<b>系统部分设置参数检查<b>:\r\n");
        sb.append(checkProjectInfo());
        sb.append("\r\n");
        sb.append("-----------------------------------------------\r\n");
        sb.append("已启动的IOC模块:\r\n");
        sb.append(getIocList(beanFactory, true));
        sb.append("\r\n");
        return sb.toString();
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public StringBuilder getEnvInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("JVM堆栈: ");
        // maxMemory is in bytes and is divided with integer division, so 2147483648 bytes prints
        // as 2048M; a JVM without a heap limit reports Long.MAX_VALUE.
        long total = Runtime.getRuntime().maxMemory();
        total = total / (1024 * 1024);
        sb.append("最大堆栈"+"="+total + "M\r\n");

        try{
            // Both values are fetched before anything is appended, so a lookup failure drops the
            // whole machine line; the exception is swallowed so the report is still produced.
            String ip = InetAddress.getLocalHost().getHostAddress();
            String hostName= InetAddress.getLocalHost().getHostName();
            sb.append("机器信息: ip=");
            sb.append(ip+" 主机名="+hostName);
        }catch(Exception e){
        }


        return sb;
    }

    public StringBuilder getIocList(ConfigurableApplicationContext beanFactory,boolean bMainModule)
    {
        StringBuilder sb = new StringBuilder();
        List<String> startList = beanFactory.getStartList();
        Map<String, Object> map = beanFactory.getSingletons();
        int i=0;
        // Names follow getStartList order, each followed by " ,", with a line break after every
        // fifth: 12 names break after the 5th and the 10th.
        for(String name : startList){
            sb.append(name);
            sb.append(" ,");
            i++;
            if((i%5) == 0){
                sb.append("\r\n");
            }
        }
        sb.append("\r\n<b><font color='red'>主要模块信息</font></b>\r\n");
        for(String name : startList){
            // A start-list name with no singleton entry gets a notice instead of module details.
            Object module =  map.get(name);
            if (module != null)
            {
                String temp = module.toString();
                sb.append("模块名称: "+name);
                sb.append(" 信息为：");
                sb.append(temp);
            }
            else
                sb.append("启动加载模块"+name+"从模块工厂获取为空");

            sb.append("\r\n");
        }

        return sb;
    }

    public StringBuilder checkProjectInfo()
    {
        StringBuilder sb = new StringBuilder();
        String envInfo = CTEConstance.getEnvProperty("enableCache");
        // Only the exact string "true" suppresses the warning; "TRUE", "false" or a null value
        // (printed as "null") all get it.
        if("true".equals(envInfo))
        {
            sb.append("应用对象缓存标志="+envInfo);
        }
        else
        {
            sb.append("应用对象缓存标志="+envInfo);
            sb.append("<b><font color='red'> 请注意生产上此值必须为 true </font></b>");
        }
        sb.append("\r\n");

        envInfo = CTEConstance.getEnvProperty("sessionTimeout");
        sb.append("应用会话超时时间="+envInfo);
        sb.append("\r\n");

        envInfo = CTEConstance.getEnvProperty("logPath");
        sb.append("日志文件存储路径="+envInfo);
        // The path warning is appended for every value, because no path is checked.
        sb.append(" <b><font color='red'>请确认生产上此路径存在</font></b>");
        sb.append("\r\n");

        // The key is looked up exactly as spelled here, so it must match the configured property
        // name character for character.
        envInfo = CTEConstance.getEnvProperty("multi_temp_uplaod_path");
        sb.append("文件上传临时存储路径="+envInfo);
        sb.append(" <b><font color='red'>请确认生产上此路径存在</font></b>");
        sb.append("\r\n");

        envInfo = CTEConstance.getEnvProperty("file_save_path");
        sb.append("文件上传存储路径="+envInfo);
        sb.append(" <b><font color='red'>请确认生产上此路径存在</font></b>");
        sb.append("\r\n");

        Log debugLog = LogFactory.getDebugLog();
        if (debugLog.isDebugEnabled()) {
            sb.append("应用debugLogger调试日志级别为debug,<b><font color='red'>请注意生产环境上此日志级别建议打到info,避免影响效率</font></b>");
        }
        // The line break is appended even when the debug notice is not, which leaves an empty
        // line.
        sb.append("\r\n");

        Log ctpLog = LogFactory.getCtpLog();
        if (ctpLog.isDebugEnabled()) {
            sb.append("应用日志级别为debug,<b><font color='red'>请注意生产环境上此日志级别建议打到info或者error,避免影响效率</font></b>");
        }
        sb.append("\r\n");

        return sb;
    }

}
