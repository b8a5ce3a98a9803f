/*
 * Decides from an authFlag whether a request is sent out to ssic or resumed after it. The flag
 * comes from the channel context if present, otherwise from EnvProperties. Flag "1" snapshots the
 * request data into the session under "_ssic_data_map" and sets a JSP return viewer at forwardUrl.
 * Flag "2" copies that snapshot back into the channel context, and "0" fails. A save on one
 * request must therefore come before a load on a later request of the same session.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.viewers.JspViewer;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;

import java.util.HashMap;
import java.util.Map;

public class SsicProcessHandler implements IChannelHandler {
	
	private static Log logger = LogFactory.getCtpLog(CoreEngineHandler.class);
	private static final String HANDLER_NAME = "SsicProcessHandler";
	
	/**
	 * Static, so every instance shares one page; it stays empty until setForwardUrl is called, and
	 * the viewer then gets an empty page name.
	 */
	private static String forwardUrl  = "";
	
	public String getHandlerName() {
		return HANDLER_NAME;
	}
	
	public String tosString(){
		return HANDLER_NAME;
	}

	public void handleRequest(IChannelRequest request, IChannelResponse response) throws HandlerException {
		
		String sysAuthFlag = "";
		
		IChannelContext context = request.getChannelContext();
		
		// A value in the channel context takes precedence over the environment setting; a failed
		// read or a non-String value becomes HandlerException channel4ctp-0038.
		if(context.containsKey("authFlag")){
			try {
				sysAuthFlag = (String) context.getValueAt("authFlag");
			} catch (Exception e) {
				logger.error("->channel4ctp:" + HANDLER_NAME, 
						HANDLER_NAME+"Get ssic flag from context fail.", e);
				throw new HandlerException("channel4ctp-0038", 
						HANDLER_NAME+"Get ssic flag from context fail.", e);
			}
		}else{
			sysAuthFlag = EnvProperties.getInstance().get("authFlag");
		}
		
		// Only "0", "1" and "2" have an effect; any other flag value leaves the context untouched
		// and the request continues.
		if(sysAuthFlag.equals("0")){
			logger.error("->channel4ctp:" + HANDLER_NAME, 
						HANDLER_NAME + "Ssic flag  authFlag set 0,there is no need to connect ssic.");
			throw new HandlerException("channel4ctp-0039", 
						HANDLER_NAME + "Ssic flag  authFlag set 0,there is no need to connect ssic.");
		}else if(sysAuthFlag.equals("1")){
			// The snapshot is taken before return_viewer is set on the context.
			this.saveData(context);
			this.setViewerToSsic(context);
		}else if(sysAuthFlag.equals("2")){
			this.loadData(context);
		}
		
	}

	/**
	 * Builds a new map on each call, holding the same value objects as the context, and puts it
	 * under the same session key, replacing any earlier snapshot.
	 */
	private void saveData(IChannelContext context){
		IContext sessContext = context.getSessionContext();
		
		Map<String, Object> ssicDataMap = new HashMap<String, Object>();
		
		for(Map.Entry<String, Object> ctxEntry : context.getData().entrySet()){
			// These four keys are left out, so loadData never writes them back over the context of
			// the later request.
			if(ctxEntry.getKey().equals("flowActionName")
					||ctxEntry.getKey().equals("sessCtx")
					||ctxEntry.getKey().equals("servCtx")
					|| ctxEntry.getKey().equals("_last_viewer_id")){
				continue;
			}
			ssicDataMap.put(ctxEntry.getKey(), ctxEntry.getValue());
		}
		
		sessContext.getData().put("_ssic_data_map", ssicDataMap);
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	private void loadData(IChannelContext context) throws HandlerException{
		IContext sessContext = context.getSessionContext();
		
		Map<String, Object> ssicDataMap = null;
		try {
			ssicDataMap = (Map<String, Object>) sessContext.getValueAt("_ssic_data_map");
			for(Map.Entry<String, Object> ctxEntry : ssicDataMap.entrySet()){
				context.getData().put(ctxEntry.getKey(), ctxEntry.getValue());
			}
		} catch (Exception e) {
			logger.error("->channel4ctp:" + HANDLER_NAME, 
					HANDLER_NAME+"Load data form session fail.", e);
			throw new HandlerException("channel4ctp-0040", 
					HANDLER_NAME + "Load data form session fail.", e);
		} 
		
	}
	
	/**
	 * Each call makes a fresh viewer with id "ssicForwardView" and the current static forwardUrl;
	 * a failure to store it becomes channel4ctp-0041.
	 */
	private void setViewerToSsic(IChannelContext context) throws HandlerException{
		JspViewer retView = new JspViewer();
		retView.setId("ssicForwardView");
		retView.setPageName(forwardUrl);
		try{
			context.setValueAt("return_viewer",retView);
		}catch(Exception e){
			logger.error("->channel4ctp:" + HANDLER_NAME, 
					HANDLER_NAME+"Set ssic redirect page fail.", e);
			throw new HandlerException("channel4ctp-0041", 
					HANDLER_NAME + "Set ssic redirect page fail.", e);
		}
	}

	public static Log getLogger() {
		return logger;
	}

	public static void setLogger(Log logger) {
		SsicProcessHandler.logger = logger;
	}

	public static String getForwardUrl() {
		return forwardUrl;
	}

	public static void setForwardUrl(String forwardUrl) {
		SsicProcessHandler.forwardUrl = forwardUrl;
	}

	public static String getHANDLER_NAME() {
		return HANDLER_NAME;
	}
	
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("Load success!").
		append(" handlerName=").append(HANDLER_NAME).
		append(" forwardUrl=").append(forwardUrl);
		return info.toString();
	}
}
