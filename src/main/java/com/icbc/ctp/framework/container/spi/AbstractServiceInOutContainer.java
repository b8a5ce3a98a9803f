/*
 * Routes messages on six channels, each held by an Endpoint that subscribes itself as the handler
 * of its channel. Endpoints on in-request, out-reply and out-error pass a message through the
 * in-handlers, then to a set handler or, if none is set, to serve, which asks the resolvers for an
 * IService. The other three endpoints pass it through the out-handlers and must have a set
 * handler. The resolvers, the handler lists and serviceContext are shared by every endpoint.
 * doStop shuts down only the in-request pool, and only when one was built.
 */
package com.icbc.ctp.framework.container.spi;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.container.AbstractLifeCycle;
import com.icbc.ctp.framework.container.IExecutorProvider;
import com.icbc.ctp.framework.container.IService;
import com.icbc.ctp.framework.container.IServiceContainerInHandler;
import com.icbc.ctp.framework.container.IServiceContainerOutHandler;
import com.icbc.ctp.framework.container.IServiceContext;
import com.icbc.ctp.framework.container.IServiceInOutContainer;
import com.icbc.ctp.framework.container.IServiceResolver;
import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.impl.DefaultExecutorProvider;
import com.icbc.ctp.framework.seda.channel.AbstractSubscribableChannel;
import com.icbc.ctp.framework.seda.channel.DirectChannel;
import com.icbc.ctp.framework.seda.channel.ExecutorChannel;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.core.MessageChannel;
import com.icbc.ctp.framework.seda.message.MessageDeliveryException;
import com.icbc.ctp.framework.seda.message.MessageHandler;
import com.icbc.ctp.framework.seda.message.MessageHandlingException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * The service container. Each of its six channels has a dispatcher of the container subscribed
 * to it (channels set later get it too):
 * <ul>
 * <li>in-request, out-reply and out-error: the in-handlers run, then the service the resolvers
 * find handles the message (requestHandle, replyHandle, errorHandle). When none is found, the
 * first resolver that failed, or gave nothing, is told through processNotFoundService. A handler
 * set for in-request takes the place of the services.</li>
 * <li>in-reply, in-error and out-request: the out-handlers run, then the handler set for the
 * channel.</li>
 * </ul>
 * The in-request channel is an ExecutorChannel on a pool built from the metadata, or a
 * DirectChannel when the ext-property EXT_IN_REQUEST_CHANNEL_TYPE_DIRECT is "true"; the others are
 * DirectChannels. Stopping shuts the pool down.
 */
public abstract class AbstractServiceInOutContainer extends AbstractLifeCycle implements IServiceInOutContainer {

	/** Ext-property key; "true" makes the in-request channel a DirectChannel. */
	public static final String EXT_IN_REQUEST_CHANNEL_TYPE_DIRECT = "IN_REQUEST_CHANNEL_TYPE_DIRECT";

	private static final Log logger = LogFactory.getLog(AbstractServiceInOutContainer.class);

	/**
	 * These select which IService method serve calls; endpoints on the handler side carry -1
	 * instead and never reach serve.
	 */
	private static final int REQUEST = 0;
	private static final int REPLY = 1;
	private static final int ERROR = 2;

	private final ServiceContainerMetadata serviceContainerMetadata;

	private IExecutorProvider executorProvider;

	/**
	 * Copy-on-write lists let resolvers and handlers be added while message threads iterate them,
	 * without locking; each iteration sees the list as it stood when it began.
	 */
	private final List<IServiceResolver> resolvers = new CopyOnWriteArrayList<IServiceResolver>();

	private final List<IServiceContainerInHandler> inHandlers = new CopyOnWriteArrayList<IServiceContainerInHandler>();

	private final List<IServiceContainerOutHandler> outHandlers = new CopyOnWriteArrayList<IServiceContainerOutHandler>();

	/**
	 * Passed to every handler and service so they can reach this container.
	 */
	private final IServiceContext serviceContext = new IServiceContext() {
		public IServiceInOutContainer getServiceContainer() {
			return AbstractServiceInOutContainer.this;
		}
	};

	/**
	 * The last flag picks the handler list: true runs the in-handlers, false runs the
	 * out-handlers.
	 */
	private final Endpoint inRequest = new Endpoint("in-request", REQUEST, true);
	private final Endpoint outReply = new Endpoint("out-reply", REPLY, true);
	private final Endpoint outError = new Endpoint("out-error", ERROR, true);
	private final Endpoint inReply = new Endpoint("in-reply", -1, false);
	private final Endpoint inError = new Endpoint("in-error", -1, false);
	private final Endpoint outRequest = new Endpoint("out-request", -1, false);

	/**
	 * Any value other than "true" (in any case), or no value at all, gives the pooled
	 * ExecutorChannel. Only in that case is executorProvider set, so doStop has nothing to shut
	 * down when in-request is direct. Each channel goes through setChannel so its endpoint
	 * subscribes to it.
	 */
	public AbstractServiceInOutContainer(ServiceContainerMetadata serviceContainerMetadata) {
		this.serviceContainerMetadata = serviceContainerMetadata;
		if ("true".equalsIgnoreCase(serviceContainerMetadata.getExtMapValue(EXT_IN_REQUEST_CHANNEL_TYPE_DIRECT))) {
			inRequest.setChannel(new DirectChannel());
		} else {
			executorProvider = new DefaultExecutorProvider(serviceContainerMetadata);
			inRequest.setChannel(new ExecutorChannel(executorProvider.getExecutor()));
		}
		inReply.setChannel(new DirectChannel());
		inError.setChannel(new DirectChannel());
		outRequest.setChannel(new DirectChannel());
		outReply.setChannel(new DirectChannel());
		outError.setChannel(new DirectChannel());
	}

	public String getID() {
		return serviceContainerMetadata.getID();
	}

	public ServiceContainerMetadata getServiceContainerMetadata() {
		return serviceContainerMetadata;
	}

	public void addServiceResolver(IServiceResolver resolver) {
		resolvers.add(resolver);
	}

	/**
	 * The live list is returned, so handlers added to it apply from the next message on.
	 */
	public List<IServiceContainerInHandler> getServiceContainerInHandlers() {
		return inHandlers;
	}

	public List<IServiceContainerOutHandler> getServiceContainerOutHandlers() {
		return outHandlers;
	}

	public MessageChannel getInRequestChannel() {
		return inRequest.channel;
	}

	/**
	 * The endpoint leaves the old channel and joins the new one when each is an
	 * AbstractSubscribableChannel; any other kind of channel is stored and returned but not
	 * subscribed to. The pool behind a replaced ExecutorChannel stays alive until doStop.
	 */
	public void setInRequestChannel(MessageChannel channel) {
		inRequest.setChannel(channel);
	}

	/**
	 * A handler set here takes every in-request message after the in-handlers, so the resolvers
	 * are no longer asked; setting null brings them back.
	 */
	public void setInRequestChannelMessageHandler(MessageHandler handler) {
		inRequest.handler = handler;
	}

	public MessageChannel getInReplyChannel() {
		return inReply.channel;
	}

	public void setInReplyChannel(MessageChannel channel) {
		inReply.setChannel(channel);
	}

	public void setInReplyChannelMessageHandler(MessageHandler handler) {
		inReply.handler = handler;
	}

	public MessageChannel getInErrorChannel() {
		return inError.channel;
	}

	public void setInErrorChannel(MessageChannel channel) {
		inError.setChannel(channel);
	}

	public void setInErrorChannelMessageHandler(MessageHandler handler) {
		inError.handler = handler;
	}

	public void setOutRequestChannel(MessageChannel channel) {
		outRequest.setChannel(channel);
	}

	public void setOutRequestChannelMessageHandler(MessageHandler handler) {
		outRequest.handler = handler;
	}

	public MessageChannel getOutReplyChannel() {
		return outReply.channel;
	}

	public MessageChannel getOutErrorChannel() {
		return outError.channel;
	}

	@Override
	protected void doStop() throws Exception {
		// Only an executor that is an ExecutorService can be shut down; shutdown refuses new tasks
		// and lets queued ones finish.
		if (executorProvider != null) {
			Executor executor = executorProvider.getExecutor();
			if (executor instanceof ExecutorService) {
				((ExecutorService) executor).shutdown();
			}
		}
	}

	/**
	 * Hands the message to the service the resolvers find for it.
	 */
	private void serve(Message<?> message, int kind) {
		IService service = null;
		IServiceResolver notFound = null;
		RuntimeException failure = null;
		// Resolvers are asked in the order they were added, and the first non-null service wins.
		// notFound and failure keep only the first resolver that threw or returned null. If A
		// throws and B and C return null, A gets processNotFoundService and A's exception is
		// logged. If A returns null and B throws, A is told and the log carries no cause.
		for (IServiceResolver resolver : resolvers) {
			try {
				service = resolver.resolveMessage(message);
			} catch (RuntimeException e) {
				if (notFound == null) {
					notFound = resolver;
					failure = e;
				}
				continue;
			}
			if (service != null) {
				break;
			}
			if (notFound == null) {
				notFound = resolver;
			}
		}
		if (service == null) {
			// Both are still null only when the resolver list is empty, the one case that throws
			// back to the channel.
			if (notFound == null) {
				throw new MessageHandlingException(message, "Container '" + getID() + "' has no service resolver.");
			}
			logger.error("Container '" + getID() + "' found no service for the message " + message.getHeaders()
					+ ".", failure);
			// Once the resolver has been told, the message counts as handled and nothing is
			// thrown.
			notFound.processNotFoundService(message);
			return;
		}
		if (kind == REQUEST) {
			service.requestHandle(message, serviceContext);
		} else if (kind == REPLY) {
			service.replyHandle(message, serviceContext);
		} else {
			service.errorHandle(message, serviceContext);
		}
	}

	/**
	 * One channel of the container with the dispatcher subscribed to it.
	 */
	private class Endpoint implements MessageHandler {

		private final String role;

		/** REQUEST, REPLY or ERROR for the service side; -1 for the handler side. */
		private final int kind;

		private final boolean incoming;

		/**
		 * These are volatile because message threads read them without the lock that setChannel
		 * holds.
		 */
		private volatile MessageChannel channel;

		private volatile MessageHandler handler;

		Endpoint(String role, int kind, boolean incoming) {
			this.role = role;
			this.kind = kind;
			this.incoming = incoming;
		}

		/**
		 * Synchronized so two concurrent calls can't leave the endpoint subscribed to both
		 * channels.
		 */
		synchronized void setChannel(MessageChannel newChannel) {
			if (channel instanceof AbstractSubscribableChannel) {
				((AbstractSubscribableChannel) channel).unsubscribe(this);
			}
			channel = newChannel;
			if (newChannel instanceof AbstractSubscribableChannel) {
				((AbstractSubscribableChannel) newChannel).subscribe(this);
			}
		}

		public void handleMessage(Message<?> message) {
			// Each handler gets what the previous one returned; a null return ends the message
			// silently, before any set handler or service sees it.
			Message<?> m = message;
			if (incoming) {
				for (IServiceContainerInHandler h : inHandlers) {
					m = h.handleInMessage(m, serviceContext);
					if (m == null) {
						return;
					}
				}
			} else {
				for (IServiceContainerOutHandler h : outHandlers) {
					m = h.handleOutMessage(m, serviceContext);
					if (m == null) {
						return;
					}
				}
			}
			// Read once into a local so a concurrent setter can't change it between the null check
			// and the call.
			MessageHandler current = handler;
			if (current != null) {
				current.handleMessage(m);
			} else if (kind >= 0) {
				serve(m, kind);
			} else {
				// Only handler-side endpoints get here, since the service side falls back to
				// serve.
				throw new MessageDeliveryException(m, "Container '" + getID() + "' has no handler for its " + role
						+ " channel.");
			}
		}
	}
}
