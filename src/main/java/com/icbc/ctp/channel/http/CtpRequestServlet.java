/*
 * Receives every HTTP request for the channel and hands it to the IOC module default_controller.
 * doPost wraps the servlet request, using the multipartResolver module for uploads, records the
 * client IP and user id in the per-thread runtime data, strips the context path from the URI,
 * names the action from the last URI segment and then calls the controller. Errors during handling
 * are logged, and their stack trace is written to the response. The servlet registers with the
 * access-control broker at init; rejectedExec and resumeExec flip a static flag that doPost checks
 * before doing any work.
 */
package com.icbc.ctp.channel.http;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannel;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.IController;
import com.icbc.ctp.channel.commons.MultipartResolver;
import com.icbc.ctp.channel.session.SessionManager;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.infra.management.accesscontrol.AccessControllerBroker;
import com.icbc.ctp.infra.management.accesscontrol.IAccessController;
import com.icbc.ctp.ioc.context.ApplicationContextException;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CtpRequestServlet extends HttpServlet implements IChannel 
                             ,IAccessController
{
	
	private static final long serialVersionUID = 5196227783328103357L;
	private String resolverName = "multipartResolver";
    private static Log logger = LogFactory.getCtpLog();
    private static Log debugLog = LogFactory.getDebugLog();
    /**
     * Static, so one rejectedExec call stops new requests on every instance of this servlet and
     * its subclasses until resumeExec sets it back.
     */
    private static AtomicBoolean accessStatus = new AtomicBoolean(true);
    
	/**
	 * Overridable factory lookup; doPost and destroy both go through it.
	 */
	protected FileSystemXmlApplicationContext getIocContext() {
	    return FileSystemXmlApplicationContext.getFactory();
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	                   throws ServletException {
	    this.doPost(req, resp);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
	    // A refused request gets an exception thrown to the container instead of a response
	    // written here.
	    if((!accessStatus.get())){
    		throw new RejectedExecutionException("The current application refused access.");
    	}
       try{
            //从IOC工厂直接获取默认的控制器
            HttpChannelRequest channelRequest = null;
            try {
                FileSystemXmlApplicationContext appContext = this.getIocContext();
                // Both modules are looked up anew on every request, so a refreshed factory is used
                // without restarting this servlet.
                IController controller = (IController) appContext
                        .getModule("default_controller");
                //专门的http请求处理解析器
                MultipartResolver resolver = (MultipartResolver) appContext
                        .getModule(resolverName);
            	//判断http请求的数据类型
                if (resolver.isMultipart(req)) {
            	    //上传类数据包处理方式
                    channelRequest = resolver
                            .resolveMultipart(req);
                } else {
            	    //普通类数据包处理方式
                    channelRequest = new HttpChannelRequest(req);
                }  
                // Runs before the controller so that the flow sees this request's IP and user id
                // rather than values left on the thread.
                addSystemData(req);
                /*----------------------------
                 * 这里改变request对象中的URI路径，去掉上下文路径
                 */
                String requestUri = req.getRequestURI();
                String contextPath = req.getContextPath();
                // Drops the context path: /app/pay/submit.flowc with context path /app becomes
                // /pay/submit.flowc; under the root context the path is empty and the URI stays
                // whole.
                requestUri = requestUri.substring(contextPath.length());
                channelRequest.setRequestUri(requestUri);
                
                /*--------------------------------------------*/
                //设置flowc名称
                this.setFlowcName(req, channelRequest);
                //调试日志
                if(debugLog.isDebugEnabled()){
                	debugLog.debug("->debug",channelRequest);
                }
                //构造http响应对象
                HttpChannelResponse channelResponse = new HttpChannelResponse(
                        resp);
                //进入http请求分发路由
                controller.doRequest(channelRequest,channelResponse);
            } catch (Exception e) {
                // Any failure while building or dispatching the request is logged and its full
                // stack trace written to the client; a failure while writing that trace is only
                // logged.
                logger.error("->channel4ctp:CtpRequestServlet",
                        "CtpRequestServlet has an erroe when receiving a request.",e);
                try {
                    //把错误堆栈输出到响应中
                    this.printErrorOutput(req, resp, e);
                } catch (Exception e1) {
                    logger.error("->channel4ctp:CtpRequestServlet",e1);
                }
            }
        }catch(Throwable e){
            throw e;
        }
    }
    
    /**
     * 添加一些系统数据：客户端IP和userId
     * @param req HttpServletRequest
     */
    public static void addSystemData(HttpServletRequest req) {
        // When dse_sessionId is non-blank, the user id comes from that session; otherwise it comes
        // straight from the userId request parameter.
        SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
        // A flow of an earlier request on this thread leaves its action behind.
        srdh.clearFlowActionInfo();
        //客户端的IP
        srdh.setClientIp(req.getRemoteAddr());
        String sessionId = req.getParameter("dse_sessionId");
        String userId = null;
        if(sessionId != null && sessionId.trim().length() != 0){
        	//如果获取不到则return;
        	SessionManager manager = null;
			try {
				// A failed lookup is treated like a missing module: the user id is set to null and
				// the method returns.
				manager = (SessionManager)FileSystemXmlApplicationContext.get("sessionManager");
			}
			catch (Exception e) {
				//啥也不干吧
			}
			if(manager == null){
				srdh.setUserId(null);
				return;
			}
        	// An unknown session leaves userId null. Inside a session the userId entry is
        	// preferred; failing that, the id property of the user entry is read, and any error
        	// there leaves null.
        	IChannelSession session = manager.getSession(sessionId);
        	if(session != null){
        		IContext context = session.getSessionContext();
        		userId = (String)context.get("userId");
        		if(userId == null){
        			try{
        				Object user = context.getValueAt("user");
        				userId = BeanUtils.getProperty(user,"id");
        			}catch(Exception e){
        			//如果啥也没有获取到也不抛异常
        			}
        		}
        	}
        	srdh.setUserId(userId);
        }else{
        	userId = req.getParameter("userId");
        	srdh.setUserId(userId);
        }
    }
		
	private void printErrorOutput(HttpServletRequest req, HttpServletResponse resp, Exception e) {
		// The encoding is set before getWriter is called, because the servlet API ignores later
		// encoding changes once the writer has been obtained.
		resp.setCharacterEncoding(CTEConstance.getAppEncoding());//更改字符编码为自定义的字符集
		try {
			resp.getWriter().write(getThrowableStackMsg(e));
		} catch (IOException e1) {
			logger.error("->channel4ctp:CtpRequestServlet",e1);
		}
	}

	/**
	 * 从请求的URI中获取所访问的Action名称，并设置到渠道请求中
	 * @param req Servlet中的请求对象
	 * @param creq 渠道请求对象
	 */
	public void setFlowcName(HttpServletRequest req,
            HttpChannelRequest creq) {
        // 返回http请求消息中发起的地址
        String requestUri = req.getRequestURI();
        // Takes everything after the last slash: /app/pay/submit.flowc gives submit.flowc, and a
        // URI ending in a slash gives an empty name. With no slash at all, index is 0 and the name
        // stays null.
        int index = requestUri.lastIndexOf('/') + 1;
        String flowcName = null;
        if (index > 0) {
            flowcName = requestUri.substring(index);
        }
        creq.setActionName(flowcName);
	}
	
	private String getThrowableStackMsg(Throwable e) {
		try{
			// A null throwable gets a fixed message; otherwise the printed stack trace is
			// returned, with toString as the fallback if printing fails.
			if(e == null){
				return "request happen error";
			}
			StringWriter stringWriter = new StringWriter();
			PrintWriter print = new PrintWriter(stringWriter);
			e.printStackTrace(print);
			return new String(stringWriter.getBuffer());
		}catch(Exception ee){
			return e.toString();
		}
	}
	
	public void destroy() {
	    try{
	        // Closes the factory obtained through getIocContext, then removes this servlet's
	        // access-control registration.
	        FileSystemXmlApplicationContext appContext = this.getIocContext();
	        if(null != appContext){
	            appContext.close();
	        }
	    }catch(ApplicationContextException e){
	        logger.error("->channel4ctp:CtpRequestServlet",
					"CtpRequestServlet destroy error",e);
	    }
	     //解除接入控制
		AccessControllerBroker.INSTANCE.unregister(CTPStartupServlet.class.getName());
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannel#getChannelName()
	 */
	@Override
	public String getChannelName() {
		return "HTTP渠道";
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannel#start()
	 */
	@Override
	public void start() {
		
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannel#stop()
	 */
	@Override
	public void stop() {
		
	}
	/**
	 * servlet初始化时调用，注册接入控制；
	 * 而doPost方法是在每次请求的时候被调用。
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		super.init();
		// Registers under the startup servlet's class name, and destroy unregisters that same key.
		AccessControllerBroker.INSTANCE.register(CTPStartupServlet.class.getName(), this);
	}

	@Override
	public void rejectedExec() {
		// Called through IAccessController to stop accepting requests, while resumeExec restores
		// acceptance.
		accessStatus.set(false);
	}
	
	@Override
	public void resumeExec() {
		accessStatus.set(true);	
	}
	

}
