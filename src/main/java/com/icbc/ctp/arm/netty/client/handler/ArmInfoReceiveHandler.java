/*
 * Netty 3 handler for the outgoing ARM connection. Each write closes the channel once it
 * completes. Replies are only decoded as GBK and logged at debug level. On any exception the cause
 * is logged and the channel is closed.
 */
package com.icbc.ctp.arm.netty.client.handler;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * ARM 报文连接的处理器：报文写完后关闭连接（每条报文一条连接），
 * 记录对端的应答和异常，异常时关闭连接。
 */
public class ArmInfoReceiveHandler extends SimpleChannelHandler
{
    private static final Log mxLogger = LogFactory.getCtpMxLog();

    /**
     * 应答的字符集
     */
    private static final Charset CHARSET = Charset.forName("GBK");

    /**
     * 写请求完成（成功或失败）后关闭连接。
     */
    @Override
    public void writeRequested(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // The CLOSE listener runs when this write's future completes, whether it succeeds or
        // fails. It is attached before the event is passed down, so it is tied to this write.
        e.getFuture().addListener(ChannelFutureListener.CLOSE);
        super.writeRequested(ctx, e);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // The reply is decoded only when debug is on. A non-buffer message is logged as it is.
        if (mxLogger.isDebugEnabled()) {
            Object msg = e.getMessage();
            if (msg instanceof ChannelBuffer) {
                // Decodes the readable bytes as GBK without moving the reader index.
                msg = ((ChannelBuffer) msg).toString(CHARSET);
            }
            mxLogger.debug("ArmInfoReceiveHandler.messageReceived", msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        // The cause is passed as the message object, so its stack trace is written with the tag.
        mxLogger.error("ArmInfoReceiveHandler.exceptionCaught", e.getCause());
        // The isOpen check avoids closing a channel that is already closed.
        if (e.getChannel().isOpen()) {
            e.getChannel().close();
        }
    }
}
