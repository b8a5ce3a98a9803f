/*
 * Creates and registers a new HTTP-backed session for a request that does not carry one yet. The
 * request is rejected if the channel context already holds a dse_sessionId, or if no session
 * manager has been injected. Otherwise the servlet request is wrapped in an HttpChannelSession,
 * which is added to the manager. Its context is then filled with the session id, an initial page
 * token, a FlowContextUtil and a language code. Last, that session context is attached to the
 * channel context so later handlers in the chain can read it.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.FlowContextUtil;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.channel.session.HttpChannelSession;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.IEventBroadcaster;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * <DESC>
 * <ul>
 * <li>Descript:会话创建处理器</li>
 * </ul>
 * 
 */
public class HttpSessionHandler implements IChannelHandler {

    /**
     * log实例
     */
    private static Log logger = LogFactory.getCtpLog(HttpSessionHandler.class);

    /**
     * 处理器名称
     */
    private static final String HANDLER_NAME = "HTTP session creator handler";

    /**
     * 会话管理器
     */
    private ISessionManager sessionManager = null;

    /**
     * 事件广播器实例
     */
    private IEventBroadcaster eventBroadcaster = null;

    /**
     * @see com.icbc.ctp.channel.IChannelHandler#getHandlerName()
     */
    public String getHandlerName() {
        return HANDLER_NAME;
    }

    public String toString() {

        return HANDLER_NAME;
    }

    /**
     * @see com.icbc.ctp.channel.IChannelHandler#handleRequest(com.icbc.ctp.channel.IChannelRequest,
     *      com.icbc.ctp.channel.IChannelResponse)
     */
    @Override
    public void handleRequest(IChannelRequest request, IChannelResponse response)
            throws HandlerException {

        logger.debug("->channel4ctp:HTTPSessionHandler", HANDLER_NAME + " is running...");

        IChannelContext context = request.getChannelContext();

        Object sessionId = context.get("dse_sessionId");

        // Any non-null value counts as an existing session, even an empty string.
        if (sessionId != null) {
            throw new HandlerException(
                    "channel4ctp-0026",
                    HANDLER_NAME
                            + "An error has happen :The request of session create can not contains a param of sessionId.",
                    new Object[] { HANDLER_NAME });
        }
        if (sessionManager == null) {
            throw new HandlerException("channel4ctp-0027", HANDLER_NAME + "An error has happen :"
                    + "sessionManager is null.", new Object[] { HANDLER_NAME });

        }
        // The request must be an HttpChannelRequest, otherwise the cast throws ClassCastException,
        // which is not converted to a HandlerException.
        HttpServletRequest httpRequest = getHttpRequest(request);
        HttpChannelSession httpsession = new HttpChannelSession(httpRequest);
        // The session is registered before its fields are filled, so the manager holds it while
        // addSessionField is still running.
        sessionManager.addSession(httpsession);
        addSessionField(request, httpsession);
        // From here on, sessCtx expressions used by later handlers, such as PageTokenHandler's
        // sessCtx._token, resolve to this session.
        context.setSessionContext(httpsession.getSessionContext());

    }

    /**
     * 获取httpreq对象，提供给子类使用
     * 
     * @param request
     * @return
     */
    protected HttpServletRequest getHttpRequest(IChannelRequest request) {
        return ((HttpChannelRequest) request).getHttpReqeust();
    }

    /**
     * 初始化session上一些字段
     * 
     * @param request
     * @param session
     */
    private void addSessionField(IChannelRequest request, IChannelSession session) {

        IContext sessCtx = session.getSessionContext();
        String sessionId = session.getId();
        sessCtx.put("dse_sessionId", sessionId);

        // The token starts at "0". PageTokenHandler accepts only a submitted token equal to this
        // value and then raises it by one. CoreEngineHandler fails if a session lacks
        // flow_context_util.
        sessCtx.put("_token", "0");
        // the flow data of the session, as SessionCreatorHandler keeps it
        sessCtx.put("flow_context_util", new FlowContextUtil());

        // The language is chosen in this order: the Language parameter, then the request locale,
        // then the JVM default. A blank value such as " " falls through to the next choice. The
        // default is stored in Locale.toString form, for example "en_US".
        String locale = request.getParameter("Language");
        if (locale == null || locale.trim().length() == 0) {
            locale = request.getLocale();
        }

        if (locale == null || locale.trim().length() == 0) {
            locale = Locale.getDefault().toString();
        }
        sessCtx.put("Language", locale);
    }

    /**
     * @return ISessionManager 返回 sessionManager。
     */
    public ISessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * @param sessionManager
     *            设置 sessionManager 为参数 sessionManager。
     */
    public void setSessionManager(ISessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * @return IEventBroadcaster 返回 broadcaster。
     */
    public IEventBroadcaster getBroadcaster() {
        return eventBroadcaster;
    }

    /**
     * @param broadcaster
     *            设置 broadcaster 为参数 broadcaster。
     */
    public void setBroadcaster(IEventBroadcaster broadcaster) {
        this.eventBroadcaster = broadcaster;
    }

}
