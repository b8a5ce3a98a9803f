/*
 * Static helpers shared by the message handlers. They move ExecuteStatus to and from message
 * headers, build an IContext from a message payload, wrap a context as a reply payload, and hand
 * messages to the IMessageRouterUtil implementation that SrvLoaderUtil finds. genPayLoad writes
 * the "_HEADER_CONTEXT_NAME" and "_HEADER_CONTEXT_UUID" headers that getContext reads, just as
 * mergeStatus writes the four status headers that getStatusFromMsg reads. Both getContext methods
 * read the "isDynCreateSubContext" property through PropertyConfigurer on each call.
 */
package com.icbc.ctp.core.impl.messagehandler;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IChannelContextable;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.IExecutorContainer;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.ExecuteStatus;
import com.icbc.ctp.core.impl.proxy.IContextEnhancer;
import com.icbc.ctp.core.impl.proxy.cache.IOpSubContextCache;
import com.icbc.ctp.core.impl.proxy.cglib.CglibUtil;
import com.icbc.ctp.event.impl.CreateContextFromMessageListener;
import com.icbc.ctp.framework.extensionpoint.CTPExtension;
import com.icbc.ctp.framework.extensionpoint.CTPExtensionPoint;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.util.SrvLoaderUtil;
import com.icbc.ctp.util.router.IMessageRouterUtil;
import com.icbc.ctp.utility.ClassUtil;
import com.icbc.ctp.utility.StringUtil;
import com.icbc.ctp.utility.UUIDUtil;

import java.util.List;
import java.util.Map;

public class MsgHandleUtil {

	private static Log log = LogFactory.getLog(MsgHandleUtil.class);

	public static int counter = 0;

	public static String genKey() {
		return UUIDUtil.getUUID();
	}

	/**
	 * Builds the reply from the parent context. The parent becomes the payload with its own name
	 * and uuid headers, and the original message's headers fill only the headers still unset. The
	 * status headers and the parent's stored reply channel id are then written over them before
	 * the message goes to the container's in-reply channel.
	 */
	public static void reply(IContext context, IContext parent,
			ExecuteStatus executeStatus, Message<?> message, IExecutorContainer container) {
		String returnChannelReal = (String) parent.get("$icbc.reply.channel.id");

		 Message m = MsgHandleUtil.mergeStatus(MsgHandleUtil.genPayLoad(parent).copyHeadersIfAbsent(message.getHeaders()),
				executeStatus).setHeader("$icbc.reply.channel.id",
				returnChannelReal).build();

		container.getInReplyChannel().send(m);
	}

	/**
	 * Writes channelId into "$icbc.request.channel.id", then picks the router method by the exact
	 * type string; a type matching none of the five names, null included, leaves the message
	 * unsent without error.
	 */
	public static void sendMessage(String channelId, Message message,String type){
		message = MessageBuilder.fromMessage(message).setHeader("$icbc.request.channel.id", channelId).build();
		
		@SuppressWarnings("unchecked")
		SrvLoaderUtil<IMessageRouterUtil> loader = new SrvLoaderUtil();

		// The router is looked up on every call; if no implementation is found, CORE_00073 is
		// raised before anything is sent.
		IMessageRouterUtil router = loader.load(IMessageRouterUtil.class);
		if(router == null)
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00073,
					"Not found the implement of IMessageRouterUtil");
		
		if("TransportServiceRouter".equals(type))
			router.sendTransportServiceRouter(message);
		else if("FlowcOpgServiceRouter".equals(type))
			router.sendFlowcOpgServiceRouter(message);
		else if("OpgOpstepServiceRouter".equals(type))
			router.sendOpgOpstepServiceRouter(message);
		else if("OpgEndpointRouter".equals(type))
			router.sendOpgEndpointRouter(message);
		else if("ResponseRouter".equals(type)){
			router.sendResponseRouter(message);
		}
	}

	public static void sendResponseMessage(Message  message){
		@SuppressWarnings("unchecked")
		SrvLoaderUtil<IMessageRouterUtil> loader = new SrvLoaderUtil();

		IMessageRouterUtil router = loader.load(IMessageRouterUtil.class);
		if(router == null)
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00073,
					"找不到路由工具类IMessageRouterUtil的实现类");
		
		router.sendResponseRouter(message);
	}
	public static MessageBuilder<?> mergeStatus(Message<?> message,
			ExecuteStatus executeStatus) {
		MessageBuilder<?> builder = MessageBuilder.fromMessage(message);
		return mergeStatus(builder, executeStatus);
	}

	/**
	 * Writes the current op type, next op name, flow name and flow-op execution type as headers
	 * and returns the same builder for chaining.
	 */
	public static MessageBuilder<?> mergeStatus(MessageBuilder<?> builder,
			ExecuteStatus executeStatus) {

		MessageBuilder<?> returnBuilder = builder.setHeader("_HEADER_OPERATION_TYPE",
				executeStatus.getCurrOpType())
			.setHeader("_HEADER_NEXT_OP",
				executeStatus.getNextOpName()).setHeader(
				"_HEADER_FLOW_NAME", executeStatus.getFlowName())
			.setHeader("_HEADER_FLOW_OP_EXE_TYPE",
				executeStatus.getFlowOPExeType());

		return returnBuilder;
	}

	/**
	 * Each header is read in its own try, so a value that is not a String leaves only that field
	 * unset; an absent header passes null to its setter.
	 */
	public static ExecuteStatus getStatusFromMsg(Message<?> message) {
		ExecuteStatus executeStatus = new ExecuteStatus();
		try{
			executeStatus.setCurrOpType((String) message.getHeaders().get(
				"_HEADER_OPERATION_TYPE"));
		}catch(Exception e){}
		try{
			executeStatus.setFlowOPExeType((String) message.getHeaders().get(
				"_HEADER_FLOW_OP_EXE_TYPE"));
		}catch(Exception e){}
		try{
			executeStatus.setFlowName((String) message.getHeaders().get("_HEADER_FLOW_NAME"));
		}catch(Exception e){}
		try{
			executeStatus.setNextOpName((String) message.getHeaders().get("_HEADER_NEXT_OP"));
		}catch(Exception e){}
		return executeStatus;
	}

	public static IContext getContext(Message<?> message) {

		// Without a context name header, the name is the service code followed by a UUID, e.g.
		// code "OP1" gives "OP1" plus the UUID text; if the code is absent too, string
		// concatenation makes the prefix "null".
		String name = (String) message.getHeaders().get(
				"_HEADER_CONTEXT_NAME");
		if (name == null || name.equals("")) {
			
			String opName = (String) message.getHeaders().get("$icbc.kernel.service.code");
			
			name = opName+UUIDUtil
					.getUUID();
		}
		Object payLoad = message.getPayload();

		if (!(payLoad instanceof Map)) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90101,
					"Message PayLoad is not a Map.");
		}

		Context context = null;
		PropertyConfigurer.getInstance();
		// Boolean.valueOf accepts only a case-insensitive "true", so any other configured value
		// keeps the plain Context path.
		String isDynCreateSubContext = (String) PropertyConfigurer.getPros()
				.get("isDynCreateSubContext");
		if (StringUtil.isNullOrBlank(isDynCreateSubContext)) {// 未配置时默认为false，直接使用通用Context
			isDynCreateSubContext = "false";
		}

		// A payload that already is a context object is reused as it is, with its own name and
		// data; the name computed above is not applied to it.
		if (payLoad instanceof com.icbc.cte.base.Context
				|| payLoad instanceof IChannelContextable) {
			context = (Context) payLoad;
		} else {
			if (!Boolean.valueOf(isDynCreateSubContext)) {// true: 动态生成单独的subContext, false: 不生成
				context = ContextUtil.create(); 
				context.setName(name);
				context.setData((Map<String, Object>) payLoad);
			} else {
				/**
				 * 动态加载对应operation之下的子Context对象，针对每个operation节点使用不同的Context
				 */
				String opName = (String) message.getHeaders().get("$icbc.kernel.service.code");// 真实操作名
				// Example: with no service code, op type "X" and request channel "flow_type_a",
				// the cache key is "flow_type." followed by getContextName("X"). If either the op
				// name or the request channel is missing, a plain Context is built instead.
				if(null==opName){// 无服务码时使用操作类型
					opName=(String) message.getHeaders().get("_HEADER_OPERATION_TYPE");
				}
				String type = (String) message.getHeaders().get("$icbc.request.channel.id");// 请求通道id
				if (null != opName && type != null) { 
					opName=CglibUtil.getContextName(opName);
					if(type!=null&& type.startsWith("flow_type")){// 流程中的节点使用flow_type前缀
						opName="flow_type."+opName;
					} 
					try {
						// Later messages with the same key reuse the cached generated class. That
						// class must expose a constructor taking the context name and the payload
						// map.
						Class<?> clazz =IOpSubContextCache.Instance.getOpContext(opName);
						if(null==clazz){
							clazz=IContextEnhancer.Instance.getDynClassWithOpName(Context.class, opName);
							IOpSubContextCache.Instance.registOpContext(opName,clazz);
						}  
						context=(Context)clazz.getConstructor(String.class,Map.class).newInstance(name,(Map) payLoad);//context
					} catch (Throwable e) {
                          log.error("动态生成的子Context异常！", e);
                          throw new RuntimeException("动态生成的子Context异常！", e);
					} 
				} else {
					context = ContextUtil.create(); // 如果operation不存在原来的逻辑
					context.setName(name);
					context.setData((Map<String, Object>) payLoad);
				}
			}
		}
		String uuid = (String) message.getHeaders().get(
				"_HEADER_CONTEXT_UUID");
		// The uuid header replaces the context's uuid, even on a reused context, and may be null;
		// listeners run only after name, data and uuid are set.
		context.setUuid(uuid);
		handlerMessage(message, "CreateContextFromMessage", context);
		return context;
	}
 
	/**
	 * Builds an empty context for a name. The name is mapped through CglibUtil.getContextName and
	 * serves both as the context name and, in dynamic mode, as the cache key. Generated classes
	 * here need a single String constructor, unlike the String-and-Map one used for messages.
	 */
	public static IContext getContext(String name) {
		PropertyConfigurer.getInstance();
		String isDynCreateSubContext = (String) PropertyConfigurer.getPros()
				.get("isDynCreateSubContext");
		if (StringUtil.isNullOrBlank(isDynCreateSubContext)) {// 未配置时默认为false，直接使用通用Context
			isDynCreateSubContext = "false";
		}

		Context context = null;
		String opName=CglibUtil.getContextName(name); 
		if (!Boolean.valueOf(isDynCreateSubContext)) {// true: 动态生成单独的subContext, false: 不生成
			context = (Context) ContextUtil.create();
			context.setName(opName);
		} else {
			 Class<?> clazz=IOpSubContextCache.Instance.getOpContext(opName);
			 try {
				 if(null==clazz){
						clazz=IContextEnhancer.Instance.getDynClassWithOpName(Context.class, opName); 
						IOpSubContextCache.Instance.registOpContext(opName,clazz);
						}  
				 context=(Context)(clazz).getConstructor(String.class).newInstance(opName);
			 }
			 catch (Throwable e) {
                 log.error("动态生成的子Context异常！", e);
                 throw new RuntimeException("动态生成的子Context异常！", e);
			 } 
		}
		return context;
	}

	/**
	 * Runs each CreateContextFromMessageListener listed under the named extension point, in
	 * extension order and then attribute-key order. A missing or failing extension-point lookup
	 * means no listeners run. A class that cannot be instantiated, or a listener whose action
	 * throws, is logged; a class that is not a listener is skipped. The loop then goes on, so
	 * these exceptions do not stop context creation.
	 */
	private static void handlerMessage(Message<?> message, String name,
			IContext context) {
		List<CTPExtension> endpoint_extensions = null;
		try {
			CTPExtensionPoint endpoint_point = (CTPExtensionPoint) FileSystemXmlApplicationContext
					.get(name);
			endpoint_extensions = endpoint_point.getExtensions();
		} catch (Exception e) {

		}
		if (endpoint_extensions != null) {
			for (CTPExtension extension : endpoint_extensions) {
				if (extension.getAttr() != null) {
					Object listener = null;
					for (String className : extension.getAttr().keySet()) {
						listener = null;
						try {
							listener = ClassUtil.newInstance(className, null);
						} catch (Exception e) {
							log.error("获取处理链" + name + "失败，类无法实例化", e);
						}
						if (listener != null
								&& listener instanceof CreateContextFromMessageListener) {
							CreateContextFromMessageListener l = (CreateContextFromMessageListener) listener;
							try {
								l.action(context, message);
							} catch (Exception e) {
								log.error(
										"执行处理链" + l.getName()
												+ "失败", e);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * The context itself becomes the payload, and its name and uuid go into the headers that
	 * getContext reads for naming and uuid.
	 */
	public static MessageBuilder genPayLoad(IContext context){
		return MessageBuilder.withPayload(context).setHeader("_HEADER_CONTEXT_NAME", context.getName()).setHeader("_HEADER_CONTEXT_UUID", context.getUuid());
	}
	 
}
