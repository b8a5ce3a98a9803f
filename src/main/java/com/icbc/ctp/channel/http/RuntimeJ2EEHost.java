/*
 * Starts and stops the platform as a servlet context listener. On start it stores the servlet
 * context, initialises logging, loads env.properties from the common home and then loads the IOC
 * files through JAVAHost. On shutdown it stops the runtime, closes the factory and stops the
 * logger provider last.
 */
package com.icbc.ctp.channel.http;

import com.icbc.ctp.channel.http.ioc.WebApplicationContext;
import com.icbc.ctp.core.runtime.JAVAHost;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.framework.runtime.J2EEHost;
import com.icbc.ctp.framework.runtime.RuntimeStartupManager;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.logging.LoggerProviderManager;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class RuntimeJ2EEHost implements ServletContextListener {

	public static final String IOC_FILE_DIRNAME = "module";

	public static final String ENV_PROP_NAME = "env.properties";

	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		WebApplicationContext.setServletContext(servletContext);
		//用J2EEHost的方式来初始化logger
		J2EEHost.initLog(servletContext);
		//加载common目录下的环境变量文件
        loadEnvProp();
        //装载IOC文件，注意：装载IOC文件的工作要在装载环境变量文件之后哟!
        JAVAHost.loadIocFile();
	}

	public void contextDestroyed(ServletContextEvent event) {
		RuntimeStartupManager.stop();
		try {
			//关闭IOC工厂，异常只打印不抛出
			FileSystemXmlApplicationContext.getFactory().close();	
		} catch (Exception e) {
			// Close errors are only printed to standard error, so the logger provider below is
			// still stopped.
			e.printStackTrace();
		}
		LoggerProviderManager.getCurrentLoggerLaunchProvider(null).stop();
	}

	public void loadEnvProp() {
		// A common home of /conf gives /conf/env.properties, the same file that initSystem in
		// CTPStartupServlet loads.
		String path = new StringBuilder().append(ApplicationContext.getInstance().getCommonHome()).append("/").append(ENV_PROP_NAME).toString();
		PropertyConfigurer.getInstance().initPors(path);
	}

}
