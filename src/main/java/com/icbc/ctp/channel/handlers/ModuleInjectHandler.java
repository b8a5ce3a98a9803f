/*
 * Copies modules from the injected IoC container into the server-wide context and into the current
 * request's session context. Module names come from the container's server and session lists. Each
 * entry is keyed by the name with its first eight characters removed. A key that is already
 * present is skipped, so a module is fetched at most once per server and once per session, apart
 * from retries after a failure. setApplicationContext must run before any request, and the context
 * it receives must be a FileSystemXmlApplicationContext.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.context.ApplicationContextAware;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

/**
 * <DESC>
 * <ul>
 * <li>Descript:在handler链开始处初始化serverContext和sessionContext</li>
 * </ul>
 *         
 */
public class ModuleInjectHandler implements IChannelHandler, ApplicationContextAware {

	protected static final String HANDLER_NAME = "server/session data inject handler";

	private static Log logger = LogFactory.getCtpLog(PrepareContextHandler.class);

	 protected FileSystemXmlApplicationContext ioc; 

	/**
	 * @see com.icbc.ctp.channel.IChannelHandler#getHandlerName()
	 */
	@Override
	public String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	public void handleRequest(IChannelRequest request, IChannelResponse response)
			throws HandlerException {
		IChannelContext channelContext = request.getChannelContext();
		for (String serv : ioc.getServerModules()) {
			// A module name shorter than eight characters makes substring throw. This call is
			// outside the try, so that exception escapes the loop.
			String key = serv.substring(8);
			if (ChannelContext.getServerContext().containsKey(key)) {
				continue;
			}
			try {
				// A failed lookup is only logged. The key stays absent, so the next request tries
				// again.
				ChannelContext.getServerContext().put(key, ioc.getModule(serv));
			} catch (Exception e) {
				logger.error("server/session data inject handler inject server module " 
						+ serv + " fail.", e);
			}
			
		}
		
		
		for (String sess : ioc.getSessionModules()) {
			String key = sess.substring(8);
			// This needs a session context already attached to the channel context. The skip here
			// makes the injection happen once per session.
			if (channelContext.getSessionContext().containsKey(key)) {
				continue;
			}
			try {
				channelContext.getSessionContext().put(key, ioc.getModule(sess));
			} catch (Exception e) {
				logger.error("server/session data inject handler inject session module " 
						+ sess + " fail.", e);
			}
			
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws ModulesException {
		// The cast fails if the container is another ApplicationContext type.
		this.ioc = (FileSystemXmlApplicationContext) applicationContext;
		
	}

}
