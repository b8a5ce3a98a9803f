/*
 * Turns each request message into a reflective call on a plain Java object: the service-code
 * header names the class, the function-code header names the method, and the payload map's
 * inMessage entry is the argument. The instance and resolved method are cached per
 * class-and-method pair in a static map, so all handler instances share one object per pair. A
 * non-null result goes to the container's reply channel and any throwable goes to its error
 * channel, each carrying the original headers plus a routing header.
 */
package com.icbc.ctp.core.javacontainer;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;
import com.icbc.ctp.framework.seda.message.MessageDeliveryException;
import com.icbc.ctp.framework.seda.message.MessageHandler;
import com.icbc.ctp.framework.seda.message.MessageHandlingException;
import com.icbc.ctp.framework.seda.message.MessageRejectedException;
import com.icbc.ctp.utility.ClassUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***
 * Java容器消息处理器，对容器输入请求通道的消息进行处理。
 */
public class JavaInRequestChannelMessageHandler implements MessageHandler{
	protected static Log logger = LogFactory.getCtpLog();
	private DefaultJavaContainerImpl container = null;

	private static Map<String, InvocationWrapper> cache = new ConcurrentHashMap<String, InvocationWrapper>();
	
	@SuppressWarnings("unchecked")
	public void handleMessage(Message<?> message) throws MessageRejectedException,
			MessageHandlingException, MessageDeliveryException {
		/*
		 *  Java方法有两种选择：
		 *    函数情况1:接收一个对象，之后返回一个：
		 *                public Object hellow(Object o)
		 *                
		 *    函数情况2:接收一个socketid一个对象，之后返回一个：
		 *                public Object hellow(String socketId,Object o)
		 */
		String socketID=null;
		// The socket-id header is preferred as the caller identifier; without it the message ID is
		// used for the two-argument form.
		if(message.getHeaders().get("$icbc.access.tcp.socket.id")==null){
			socketID=(String)message.getHeaders().get("$icbc.message.id", String.class);
		}else{
			socketID = (String)message.getHeaders().get("$icbc.access.tcp.socket.id", String.class);
		}
		String javaClassName  	= (String)message.getHeaders().get("$icbc.kernel.service.code");
		String methodName		= (String)message.getHeaders().get("$icbc.inbound.function.code");
		Object[] realParameters1 = new Object[1];
		Map<String, Object> inMessage=(Map<String, Object>) message.getPayload();
		realParameters1[0] = inMessage.get("inMessage");
		
		Object[] realParameters2 = new Object[2];
		realParameters2[0] = socketID;
		realParameters2[1] = inMessage.get("inMessage");
		try{
			String key = javaClassName + "&&" + methodName;
			InvocationWrapper wrapper = cache.get(key);
			if(wrapper == null){
				Class<?> clazz = Class.forName(javaClassName);
				// newInstance needs a no-argument constructor it can reach; the single instance
				// created here is reused for every later call through the cache.
				Object instance = clazz.newInstance();
				// The two-argument signature is looked up first, so when a class declares both
				// forms the socket-aware one is chosen.
				java.lang.reflect.Method method = ClassUtil.getMethod(clazz, methodName, realParameters2);
				if(method == null){
					method = ClassUtil.getMethod(clazz, methodName, realParameters1);
				}
				if(method==null){
					throw new RuntimeException("not found kernel.service.code="+javaClassName+", function.code="+methodName);
				}
				wrapper = new InvocationWrapper(instance, method);
				cache.put(key, wrapper);
			}
			Object outMessage = null;
			// The parameter count of the cached method decides which prepared argument array is
			// passed.
			if(wrapper.getMethod().getParameterTypes().length == 1){
									outMessage = wrapper.invoke(realParameters1);
			}else{
									outMessage = wrapper.invoke(realParameters2);
			}
			// A null result sends nothing, so void or null-returning methods produce no reply
			// message.
			if(outMessage == null)
									return;

			MessageBuilder<?> builder = MessageBuilder.withPayload(outMessage);
			builder.copyHeaders(message.getHeaders());
			// This header tells downstream routing which header holds the reply channel ID; the
			// error path names the error-channel header instead.
			builder.setHeader("$icbc.channel.id.field.to.use", "$icbc.reply.channel.id");
			//	    向响应通道输出消息
			this.container.getInReplyChannel().send(builder.build());
		}catch (Throwable e) {
			// Failures in class lookup, instantiation and method resolution land here, as do
			// exceptions thrown by the target method, which arrive wrapped in
			// InvocationTargetException; the throwable itself becomes the error message payload.
			logger.error("JAVA Service: kernel.service.code=" + javaClassName + ", function.code=" + methodName + " invoke error.",e);
			MessageBuilder<?> builder = MessageBuilder.withPayload(e);
			builder.copyHeaders(message.getHeaders());
			builder.setHeader("$icbc.channel.id.field.to.use", "$icbc.reply.error.channel.id");
			//	    容器执行Java服务异常时，向响应出错通道发送消息。
			builder.setHeader("$icbc.exception", "true");
			//	    向出错通道输出消息
			this.container.getInErrorChannel().send(builder.build());
		}
	}

	public void setContainer(DefaultJavaContainerImpl container) {
		this.container = container;
	}
	
	/**
	 * Pairs the shared target object with its resolved method, so one cache lookup yields both.
	 */
	public static class InvocationWrapper{
		private Object instance;
		private java.lang.reflect.Method method;
		public InvocationWrapper(Object instance, Method method) {
			this.instance = instance;
			this.method = method;
		}
		public Object getInstance() {
			return instance;
		}
		public void setInstance(Object instance) {
			this.instance = instance;
		}
		public java.lang.reflect.Method getMethod() {
			return method;
		}
		public void setMethod(java.lang.reflect.Method method) {
			this.method = method;
		}
		public Object invoke(Object[] parameters) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
			return this.method.invoke(instance, parameters);
		}
	}
}
