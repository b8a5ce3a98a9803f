/*
 * Serves one channel request by looking up the handler chain for the request URI in
 * HandlerConfigurations and running each of its handlers in list order against the same request
 * and response. It then presents the viewer the handlers left in the channel context under
 * IChannel.RETURN_VIEWER. A missing chain goes to the default error viewer, and a
 * TranFailException from a handler goes to the exception viewer, or to the debug viewer when the
 * request asks for it; in both cases the exception is first stored in the channel context under
 * EXCEPTION_KEY. When the needed viewer is not configured, the exception is thrown to the caller
 * instead.
 */
package com.icbc.ctp.channel;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.flow.exceptions.ChannelException;
import com.icbc.ctp.channel.flow.exceptions.PresentationException;
import com.icbc.ctp.channel.flow.impl.ChannelContextUtil;
import com.icbc.ctp.core.IChannelContext;

/**
 * 通用控制器：按请求uri找到handler链，依次执行链上的handler，
 * 然后展示渠道上下文中的return_viewer。
 * handler抛出的异常存入上下文的CTEException，由异常视图展示；
 * 找不到handler链时由错误视图展示。未配置相应视图时异常抛给调用者。
 */
public class GenericController implements IController {

    private static Log logger = LogFactory.getCtpLog(GenericController.class);

    private static Log debugLog = LogFactory.getDebugLog();

    /**
     * 上下文中异常信息的键，与视图读取的键一致
     */
    public static final String EXCEPTION_KEY = "CTEException";

    private HandlerConfigurations handlerConfigurations = null;

    private IViewer defaultErrorViewer = null;

    private IViewer defaultExceptionViewer = null;

    /**
     * 请求带__debug=true时，异常由此视图展示
     */
    private IViewer defaultDebugExceptionViewer = null;

    /**
     * Returns with no output when no viewer was chosen, for example when the handlers finished but
     * none of them put a return viewer in the context.
     */
    public void doRequest(IChannelRequest request, IChannelResponse response) throws Exception {
        String requestUri = request.getRequestUri();
        HandlerChain chain = null;
        // With no configurations set, chain stays null, so every URI takes the missing-chain path
        // below.
        if (handlerConfigurations != null) {
            chain = handlerConfigurations.findHandlerChain(requestUri);
        }

        IViewer viewer = null;
        if (chain == null) {
            ChannelException e = new ChannelException("channel4ctp-0001",
                    "Can not find handler chain for request uri " + requestUri + ".", new Object[] { requestUri });
            // Without an error viewer the exception is thrown without being logged or stored in
            // the context.
            if (defaultErrorViewer == null) {
                throw e;
            }
            logger.error("->channel4ctp:GenericController", e.getMessage(), e);
            putException(request, e);
            viewer = defaultErrorViewer;
        } else {
            try {
                // A TranFailException from any handler skips the handlers after it; any other
                // exception leaves doRequest uncaught, with no viewer shown.
                for (IChannelHandler handler : chain.getHandlers()) {
                    if (debugLog.isDebugEnabled()) {
                        debugLog.debug("->debug", "run handler " + handler.getHandlerName() + " for " + requestUri);
                    }
                    handler.handleRequest(request, response);
                }
                // The context may still be null if no handler created one; then viewer stays null
                // and the method returns without presenting anything.
                IChannelContext ctx = request.getChannelContext();
                if (ctx != null) {
                    // Whatever is stored under RETURN_VIEWER must be an IViewer, or this cast
                    // throws ClassCastException.
                    viewer = (IViewer) ctx.get(IChannel.RETURN_VIEWER);
                }
            } catch (TranFailException e) {
                IViewer exViewer = defaultExceptionViewer;
                // The debug viewer is chosen only when it is configured and the __debug parameter
                // equals "true" in any case, such as "TRUE"; any other value, or no parameter,
                // keeps the default exception viewer.
                if (defaultDebugExceptionViewer != null && "true".equalsIgnoreCase(request.getParameter("__debug"))) {
                    exViewer = defaultDebugExceptionViewer;
                }
                // When neither exception viewer is configured, the handler's exception is rethrown
                // unchanged.
                if (exViewer == null) {
                    throw e;
                }
                logger.error("->channel4ctp:GenericController", "Handler chain " + chain.getId() + " failed.", e);
                putException(request, e);
                viewer = exViewer;
            }
        }

        if (viewer == null) {
            return;
        }
        if (debugLog.isDebugEnabled()) {
            debugLog.debug("->debug", "present viewer " + viewer.getId() + " for " + requestUri);
        }
        try {
            viewer.doPresentation(request, response);
        } catch (TranFailException e) {
            throw e;
        } catch (Exception e) {
            throw new PresentationException("channel4ctp-0002", "Viewer " + viewer.getId()
                    + " presentation failed for request uri " + requestUri + ".", e);
        }
    }

    /**
     * 将异常放入渠道上下文；没有上下文时新建一个
     */
    private void putException(IChannelRequest request, Exception e) {
        // A request that failed before any handler set a context gets a new one here, so the
        // viewer can still read the exception under EXCEPTION_KEY.
        IChannelContext ctx = request.getChannelContext();
        if (ctx == null) {
            ctx = ChannelContextUtil.create();
            request.setChannelContext(ctx);
        }
        ctx.put(EXCEPTION_KEY, e);
    }

    public HandlerConfigurations getHandlerConfigurations() {
        return handlerConfigurations;
    }

    public void setHandlerConfigurations(HandlerConfigurations handlerConfigurations) {
        this.handlerConfigurations = handlerConfigurations;
    }

    public IViewer getDefaultErrorViewer() {
        return defaultErrorViewer;
    }

    public void setDefaultErrorViewer(IViewer defaultErrorViewer) {
        this.defaultErrorViewer = defaultErrorViewer;
    }

    public IViewer getDefaultExceptionViewer() {
        return defaultExceptionViewer;
    }

    public void setDefaultExceptionViewer(IViewer defaultExceptionViewer) {
        this.defaultExceptionViewer = defaultExceptionViewer;
    }

    public IViewer getDefaultDebugExceptionViewer() {
        return defaultDebugExceptionViewer;
    }

    public void setDefaultDebugExceptionViewer(IViewer defaultDebugExceptionViewer) {
        this.defaultDebugExceptionViewer = defaultDebugExceptionViewer;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("Load success!").append(" handlerConfigurations=").append(handlerConfigurations)
                .append(" defaultErrorViewer=").append(defaultErrorViewer)
                .append(" defaultExceptionViewer=").append(defaultExceptionViewer);
        return info.toString();
    }
}
