/*
 * Boots the platform inside a web container and can re-run that boot on demand. init sets up
 * logging and the servlet context, then initSystem resets constants, loads env.properties from the
 * common home, resets Settings from WEB-INF/config/dse.ini, rebuilds the IOC factory from the
 * modules.xml files found under WEB-INF/config/contributions, and finally seeds the server
 * context. Each GET or POST repeats initSystem and answers with an HTML status page built by the
 * moduleInfoLog module. The appContext field is shared by initIOC and destroy, and initSystem is
 * synchronized so overlapping re-initialisations run one at a time.
 */
package com.icbc.ctp.channel.http;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.CTEException;
import com.icbc.cte.base.Settings;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.channel.ModuleInfoLogger;
import com.icbc.ctp.channel.flow.impl.ChannelContextUtil;
import com.icbc.ctp.channel.http.ioc.WebApplicationContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.framework.runtime.J2EEHost;
import com.icbc.ctp.framework.runtime.RuntimeStartupManager;
import com.icbc.ctp.ioc.ConstructorException;
import com.icbc.ctp.ioc.FactortInitialException;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.context.ApplicationContextException;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.logging.LoggerProviderManager;
import com.icbc.ctp.util.file.FileUtil;
import com.icbc.ctp.utility.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化加载业务的服务端
 */
public class CTPStartupServlet extends HttpServlet{
	
	private static final long serialVersionUID = 7307293530793706029L;
	
	private String INIT_OP = "loadserverdataop";
	/**
	 * Defaults to true, which makes initOpExcute seed the server context and makes userInitExtend
	 * skip its compatibility steps; it also picks the label on the status page and is passed to
	 * Settings.reset.
	 */
	private boolean isNewProject = true;
	/**
	 * Holds the factory built by the last initIOC so that the next initIOC and destroy can close
	 * it; destroy sets it back to null.
	 */
	private FileSystemXmlApplicationContext appContext = null;
	private Log ctpLog;//普通日志logger
	
	/**
	 * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
	 */
	private static final int refreshLogConfigInteval = 1000*60*10;
	public static int getRefreshlogconfiginteval(){
		return refreshLogConfigInteval;
	}
	
	/**
	 * Called last in initSystem, after the IOC factory is refreshed; any exception reaches
	 * initSystem and from there init or doPost.
	 */
	private void initOpExcute() throws Exception{
		Operation op = null;
		try {
			ChannelContext channelCtx = ChannelContextUtil.create();
			if(isNewProject)
				updateServerCtx(channelCtx);
			
			userInitExtend();
			
		} catch (Exception e) {
			throw e;
		}finally{
			if(op != null) {
				op.close();
			}
		}
	}
	
	/**
	 * 提供一个可重写的方法，新项目需要什么就重写什么
	 * 
	 * @param cc
	 * @throws ContextEvaluateException
	 */
	protected void updateServerCtx(ChannelContext cc) throws ContextEvaluateException {
		// Both values are read from the environment properties and written into the process-wide
		// server context, not into the cc argument; a subclass that overrides this method replaces
		// both writes.
		ChannelContext.getServerContext().setValueAt("authFlag", 
				CTEConstance.getEnvProperty("authFlag"));
		ChannelContext.getServerContext().setValueAt("enableSSIC", 
				CTEConstance.getEnvProperty("enableSSIC"));
	}
	
	/**
	 * 提供一个用于兼容上一个版本平台的环境。
	 * 本方法仅在非全新应用系统时执行，要注意。
	 * 
	 * @throws Exception
	 */
	protected void userInitExtend() throws Exception {
		// With isNewProject left at its default of true this branch is skipped, and both helpers
		// it calls have empty bodies.
		if(!isNewProject){
			initSsic();
			initAuth();
		}
	}
	
	private void initAuth() throws Exception{
		//空实现
	}
	
	private void initSsic() throws Exception{
		//空实现
	}
	
	
	/**
	 * CTP funtion: Servlet函数，用于初始化IOC工厂和Servlet本身
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so that getServletConfig, used by the path helpers, returns
		// this config.
		super.init(config);
		// Every failure, Errors included, is caught and logged, so the servlet stays in service
		// even when startup fails, and a later GET or POST retries through initSystem.
		try {		
			J2EEHost.initLog(config.getServletContext());//初始化日志
			WebApplicationContext.setServletContext(config.getServletContext());
			initSystem();
		} catch (Throwable e) {
			// ctpLog is assigned inside initSystem, so it is still null when the failure happens
			// before that point, and then only the container log gets the error.
			if(ctpLog != null){
				ctpLog.error("ctpdemo->CTPStartupServlet", "init method execute failed", e);
			}
			log("System init fail!", e);
		}
	}
	
	/**
	 * CTP funtion: 获取配置文件
	 * 
	 * @return
	 */
	private String getDseFilePath() {
		// The separator is appended only when the web root path lacks a trailing one; for a root
		// of /srv/app the result is /srv/app/WEB-INF/config/dse.ini.
		String separator = System.getProperty("file.separator");
		StringBuffer buf = new StringBuffer(
				getServletConfig().getServletContext().getRealPath(
						""));
		if (!StringUtil.isEndsWithFileSysSep(
				buf.toString())) {
			buf.append(separator);
		}
		buf.append("WEB-INF");
		buf.append(separator);
		buf.append("config");
		buf.append(separator);
		buf.append("dse.ini");
		return buf.toString();
	}

	/**
	 * CTP funtion: ioc配置文件位置
	 * 
	 * @return
	 */
	private String getContributionsPath() {
		// Built the same way as getDseFilePath, giving the directory that initIOC searches for
		// modules.xml files, e.g. /srv/app/WEB-INF/config/contributions.
		String separator = System.getProperty("file.separator");
		StringBuffer buf = new StringBuffer(
				getServletConfig().getServletContext().getRealPath(
						""));
		if (!StringUtil.isEndsWithFileSysSep(
				buf.toString())) {
			buf.append(separator);
		}
		buf.append("WEB-INF");
		buf.append(separator);
		buf.append("config");
		buf.append(separator);
		buf.append("contributions");
		return buf.toString();
	}
	
	/**
	 * Reads the logPath entry of WEB-INF/config/contributions/common/env.properties; returns null
	 * when the key is absent and throws if the file cannot be opened. The stream is closed in
	 * finally whether or not loading succeeds.
	 */
	public String getLogFilePropertiesVariableValue() throws IOException {
		String separator = System.getProperty("file.separator");
		StringBuffer buf = new StringBuffer(
				getServletConfig().getServletContext().getRealPath(""));
		if (!StringUtil.isEndsWithFileSysSep(buf.toString())) {
			buf.append(separator);
		}
		buf.append("WEB-INF");
		buf.append(separator);
		buf.append("config");
		buf.append(separator);
		buf.append("contributions");
		buf.append(separator);
		buf.append("common");
		buf.append(separator);
		buf.append("env.properties");
		String envFilePath = buf.toString();
		Properties pros = new Properties();
		FileInputStream stream = new FileInputStream(envFilePath);
		try {
			pros.load(stream);
			return pros.getProperty("logPath");
		} finally {
			if(stream != null){
				stream.close();
			}
		}
	}


	/**
	 * CTP funtion: 获取log4j.xml位置
	 * 
	 * @return
	 * @throws Exception 
	 */
	private String getLogFilePath() throws Exception {
		// A missing logPath entry stops here with an exception instead of setting an empty system
		// property.
		String logVariable = getLogFilePropertiesVariableValue();
		if(logVariable== null){
			throw new Exception("get logPath is null, check the setting in the env.properties file please");
		}
		// Publishes the value JVM-wide as the system property logPath before the log4j.xml
		// location is returned.
		System.setProperty("logPath", logVariable);
		String separator = System.getProperty("file.separator");
		StringBuffer buf = new StringBuffer(getServletConfig()
				.getServletContext().getRealPath(""));
		if (!StringUtil.isEndsWithFileSysSep(buf.toString())) {
			buf.append(separator);
		}
		buf.append("WEB-INF");
		buf.append(separator);
		buf.append("config");
		buf.append(separator);
		buf.append("contributions");
		buf.append(separator);
		buf.append("common");
		buf.append(separator);
		buf.append("log");
		buf.append(separator);
		buf.append("log4j.xml");
		return buf.toString();
	}
	
	/**
	 * CTP funtion: 系统初始化
	 * 
	 * @throws Exception
	 */
	private synchronized void initSystem() throws IOException, CTEException, Exception {
		// Constants are reset and the logger is fetched before anything else, because initIOC
		// reports its errors through ctpLog.
		CTEConstance.reset();
		ctpLog = LogFactory.getCtpLog(CTPStartupServlet.class);
		// A common home of /conf gives /conf/env.properties; it is loaded before Settings and the
		// IOC files, the same order RuntimeJ2EEHost keeps.
		String path = new StringBuilder().append(ApplicationContext.getInstance().getCommonHome()).append("/").append("env.properties").toString();
		PropertyConfigurer.getInstance().initPors(path);
		Settings.reset(this.getDseFilePath(), isNewProject);
		// The synchronous module-get flag is raised only for the IOC build and is cleared once
		// initIOC returns normally.
		FileSystemXmlApplicationContext.setSyncGetModuleFlag(true);
		this.initIOC(this.getContributionsPath(),
				"modules.xml");
		FileSystemXmlApplicationContext.setSyncGetModuleFlag(false);
		
		this.initOpExcute();
	}

	
	private void initIOC(String contributionsPath, String IOC_PREFIX)
			throws ModulesException, FactortInitialException,
			ConstructorException {
		// Re-initialisation closes the previous factory first; if that close fails, the error is
		// logged and rethrown and no new factory is built.
		if(appContext != null){
			try {
				appContext.close();
			} catch (ApplicationContextException e) {
				ctpLog.error("ctpdemo->CTPStartupServlet", "destroy the module factory object failed", e);
					throw e;
			}
		}
		List<String> paths = new ArrayList<String>();
		File moduledir = new File(contributionsPath);
		String filter = new String(IOC_PREFIX);
		ArrayList<String> fileExtList = new ArrayList<String>(10);
		fileExtList.add(filter);
		// Collects the files under the contributions directory that FileUtil matches against the
		// single filter modules.xml, and passes their absolute paths to the factory in the order
		// returned.
		File[] defFiles = FileUtil.getInstance().listFileByExt(moduledir,fileExtList, true);
		for (File file : defFiles) {
			paths.add(file.getAbsolutePath());
		}
		// The factory comes from the static getFactory accessor, which the other servlets here
		// also use to reach modules.
		appContext = FileSystemXmlApplicationContext.getFactory();
		WebApplicationContext.setServletContext(getServletContext());
		// When no file matches, only an error is logged: refresh is skipped and no exception is
		// raised.
		if (paths.size() > 0) {
			try {
				appContext.refresh(paths);
			} catch (ModulesException e) {
				ctpLog.error("ctpdemo->CTPStartupServlet", "create module failed", e);
				throw e;
			} catch (FactortInitialException e) {
				ctpLog.error("ctpdemo->CTPStartupServlet", "factory initialize error", e);
				throw e;
			} catch (ConstructorException e) {
				ctpLog.error("ctpdemo->CTPStartupServlet", "contruct method failed", e);
				throw e;
			}

		} else {
			ctpLog.error("ctpdemo->CTPStartupServlet", "do not find file name ends with modules.xml");
		}
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Every GET or POST rebuilds the whole system through initSystem before reporting, so each
	 * request to this servlet is a full reload.
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		StringBuilder sb = new StringBuilder();
		
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		PrintWriter pw = response.getWriter();
		
		sb.append("<HEAD><H1><B>CTPDEMOStartupServlet</B></H1><HR size=0.5></HEAD>");
		sb.append("<BODY>");
		
		try {
			this.initSystem();
			//检验是否所有的模块都加入成功了，会用到moduleInfoLog模块。
			try{
				// A moduleInfoLog module of type ModuleInfoLogger is taken as the sign that the
				// modules loaded, and its getIocInfo output is appended to the page; any other
				// result yields a failure line instead.
				Object obj = FileSystemXmlApplicationContext.get("moduleInfoLog");
				if(obj != null && obj instanceof ModuleInfoLogger){
					{
						sb.append("CTPStartupServlet init ok");
						sb.append("<BR><HR size=0.5>");
						sb.append("<p><a href='"
								+ request.getContextPath()
								+ "/index.jsp'><b>Sign in Page...</b></a></p>");
						sb.append("<center><a href=\"index.jsp\">sign page</a></center>");
						sb.append("<pre>");
						if(isNewProject)
							sb.append("<font color='red'>全新应用系统</font>\r\n");
						else
							sb.append("<font color='red'>旧平台升级后的兼容应用系统</font>\r\n");
						sb.append( (	(ModuleInfoLogger)obj
								).getIocInfo(FileSystemXmlApplicationContext.getFactory()));	
					}
				}else{
					sb.append("初始化失败，未在ctp-modules.xml文件中定义moduleInfoLog模块");
				}
			}catch(Exception e){
				// A failure in this check still lets the partly built page be printed below,
				// unlike a failure in initSystem.
				sb.append("CTPStartupServlet init fail\r\n");
				sb.append(e.toString());
				ctpLog.error("ctpdemo->CTPStartupServlet", "module info check failed", e);
			}
			pw.println(sb.toString());
		} catch (Exception e) {
			// When initSystem fails, the header, a failure line and the exception text are
			// written; the closing tags below are printed in both paths.
			sb.append("CTPStartupServlet init fail\r\n");
			pw.print(sb.toString());
			pw.write(e.toString());
			if(ctpLog != null){
				ctpLog.error("ctpdemo->CTPStartupServlet", "doPost method failed", e);
			}else{
				this.log("doPost method failed", e);
			}
		}
		pw.println("</BODY></HTML>");

	}

	public void destroy(){
		// Stops the runtime, closes the factory, then stops the logger provider last so that a
		// close error can still be logged.
		RuntimeStartupManager.stop();
		try {
			if(appContext != null){
				appContext.close();
				appContext = null;
			}
		} catch (ApplicationContextException e) {
			ctpLog.error("ctpdemo->CTPStartupServlet", "destroy error", e);
			log("CTPStartupServlet destroy error" + e.toString());
		}
		LoggerProviderManager.getCurrentLoggerLaunchProvider(null).stop();
	}

	public void setINIT_OP(String iNIT_OP) {
		INIT_OP = iNIT_OP;
	}

	public String getINIT_OP() {
		return INIT_OP;
	}
}
