/*
 * Extends PrepareContextHandler so that managed actions get their operation definition merged
 * through an overridable hook. Each such request also gets a fresh "reqCtx" Context that is filled
 * from the request parameters. Session contexts returned by the parent class are wrapped as
 * Context and attached to the root context when they have no parent.
 */
package com.icbc.cte.update.handler;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTPKey;
import com.icbc.cte.base.Context;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.handlers.PrepareContextHandler;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.model.OperationDefinition;

import java.util.Enumeration;

/**
 * 兼容处理器
 * <br>将客户端请求参数保存到请求上下文reqCtx中
 * <br>多值参数：系统参数只取第一个值，其他参数以数组形式保存
 * <br>会话上下文无父上下文时连接到根上下文
 */
public class UpdatePrepareContextHandler extends PrepareContextHandler {

	/**
	 * Controls whether the request parameters are also dumped for debugging after they have been
	 * copied.
	 */
	private static Log debugLog = LogFactory.getDebugLog();

	/**
	 * 设置请求上下文值
	 * <br>对受管理的操作，合并操作定义的上下文，
	 * <br>并初始化请求上下文、处理请求参数
	 * 
	 * @param req
	 * @param channelContext
	 * @throws Exception
	 */
	protected void setContextValue(IChannelRequest req, IChannelContext channelContext) throws Exception {
		// 获取服务名
		String actionName = req.getActionName();
		
		// 查收提取操作定义
		if (this.opDefManager.isManaged(actionName)) {
			// For example, "pay.op" becomes "pay" before the definition lookup.
			actionName = actionName.substring(0, actionName.lastIndexOf('.'));//去除点号及其后缀
			OperationDefinition opDef = (OperationDefinition) this.opDefManager.getDefinition(actionName);
			
			// A missing definition skips only the merge. reqCtx is still replaced, and it must be
			// in place before prepareRequestParams runs, because that method reads reqCtx back
			// from the channel context.
			if (opDef != null) {
				// 合并operation定义上下文
				mergeOperationContext(opDef, req, channelContext);
			}
			
			// 初始化请求参数
			channelContext.put("reqCtx", new Context());
			
			// 请求参数处理
			prepareRequestParams(req, channelContext);
		}

	}

	@Override
	protected IContext prepareSessionContext(IChannelRequest req)
			throws HandlerException {
		// The parent result is expected to be a com.icbc.ctp.core.impl.Context so that it can be
		// wrapped.
		com.icbc.ctp.core.impl.Context ctx=(com.icbc.ctp.core.impl.Context) super.prepareSessionContext(req);
		// No session context from the parent means no session for this request, and null is
		// returned unchanged.
		if(ctx==null){
			return null;
		}
		Context sessCtx=Context.getContext(ctx);
		try {
			// Chaining happens only when there is no parent, so an existing parent link is kept.
			if(sessCtx.getParent()==null){
				sessCtx.chainTo(Context.getRoot());
			}
			return sessCtx;
		} catch (CTEInvalidRequestException e) {
			// A failure to chain to the root is reported as HandlerChain0099 with the cause
			// attached.
			throw new HandlerException("HandlerChain0099",
					"Error occur while SessionContext connect to ServerContext",
					e);
		}
	}

	/**
	 * 合并操作定义上下文，默认不做处理，供子类扩展
	 * 
	 * @param opDef
	 *            操作定义
	 * @param req
	 *            channel请求
	 * @param channelContext
	 *            channel上下文
	 */
	protected void mergeOperationContext(OperationDefinition opDef, IChannelRequest req,
			IChannelContext channelContext) throws Exception {
	}
	
	/**
	 * 请求参数处理
	 * 
	 * @param req
	 * @param channelContext
	 * @throws Exception
	 */
    protected void prepareRequestParams(IChannelRequest req, IChannelContext channelContext) throws Exception
    {
        // Walks every parameter name and writes the values into reqCtx under the same names.
        Enumeration<String> enumer = req.getParameterNames();
       	// 获取数据区上下文
       	Context reqCtx = ((Context)channelContext.get("reqCtx"));
       	
        while (enumer.hasMoreElements()) {
            String paramName = (String)enumer.nextElement();
            String[] paramValues = req.getParameterValues(paramName);
            //多值参数
            if(paramValues.length>1){
            	if(CTPKey.CSKeys.contains(paramName)){//是否存在于cs系统的系统参数中，是则只取第一个值
            		reqCtx.put(paramName, paramValues[0]);
            	}else{//非系统参数以数组保存
            		reqCtx.put(paramName, paramValues);
            	}
            }else if(paramValues.length==1){
            	// A single value is stored as a plain String. A zero-length value array adds no
            	// entry.
            	reqCtx.put(paramName, paramValues[0]);
            }
        }
        
        // The debug dump runs only after all parameters are in reqCtx.
        if (debugLog.isDebugEnabled())
        {
        	prepareRequestDebugParams(req,channelContext);
        }
        
    }
	
	
    public String toString(){
		StringBuilder info = new StringBuilder(); 
		info.append("Load success!").append(" ");
		info.append("HANDLER_NAME").append("=").append("Compatibility mode channel context processor");
		return info.toString();
	}
}
