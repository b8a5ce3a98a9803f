/*
 * Holds the data of one request as a Context named channelContext, with the shared server context
 * and the optional session and flow contexts stored as entries of its data map under the IChannel
 * prefix keys. The server context is one static instance, linked into each channel context when it
 * is built. Session and flow contexts are set per request through setters that drop the entry when
 * given null.
 */
package com.icbc.ctp.channel;

import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IChannelContextable;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Context;

/**
 * 渠道上下文：一次请求的数据空间。
 * 会话、流程和服务器上下文保存在数据Map的sessCtx、flowCtx、servCtx下，
 * 因此"sessCtx.xxx"之类的表达式可以直接取值赋值。
 */
public class ChannelContext extends Context implements IChannelContext, IChannelContextable {

    private static final long serialVersionUID = -2836178342591208461L;

    /**
     * 服务器上下文，所有请求共享
     */
    private static volatile Context serverContext = new Context(IChannel.SERVER_CONTEXT_PREFIX);

    public ChannelContext() {
        super("channelContext");
        // Stores a reference to the server context current at construction, so contexts built
        // before a reset keep pointing at the old one.
        getData().put(IChannel.SERVER_CONTEXT_PREFIX, serverContext);
    }

    /**
     * 获取服务器上下文
     */
    public static IContext getServerContext() {
        return serverContext;
    }

    /**
     * 重建服务器上下文，之后创建的渠道上下文使用新的服务器上下文
     */
    public static void reset() {
        // Existing channel contexts are not touched; only those built from now on see the new,
        // empty server context.
        serverContext = new Context(IChannel.SERVER_CONTEXT_PREFIX);
    }

    public IContext getSessionContext() {
        // Null when no session context was set; a non-IContext value under this key would fail the
        // cast with ClassCastException.
        return (IContext) getData().get(IChannel.SESSION_CONTEXT_PREFIX);
    }

    public void setSessionContext(IContext sessionContext) {
        setSubContext(IChannel.SESSION_CONTEXT_PREFIX, sessionContext);
    }

    public IContext getFlowContext() {
        return (IContext) getData().get(IChannel.FLOW_CONTEXT_PREFIX);
    }

    public void setFlowContext(IContext flowContext) {
        setSubContext(IChannel.FLOW_CONTEXT_PREFIX, flowContext);
    }

    /**
     * null时移除该键
     */
    private void setSubContext(String key, IContext ctx) {
        // Removing the key instead of storing null means expressions such as "sessCtx.xxx" find no
        // entry at all.
        if (ctx == null) {
            getData().remove(key);
        } else {
            getData().put(key, ctx);
        }
    }
}
