/*
 * Outbound encoder that turns String messages into GBK-encoded ChannelBuffers and passes any other
 * object down unchanged.
 */
package com.icbc.ctp.arm.netty.client.handler.codec;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

/**
 * 把要发送的 ARM 报文（String）按 GBK 编码为 ChannelBuffer；其他对象原样下传。
 * 报文不加长度头：每条报文使用一条连接，发送后关闭连接。
 */
public class ArmInfoEncoder extends OneToOneEncoder
{
    /**
     * 报文字符集，与报文声明的 encoding 一致
     */
    private static final Charset CHARSET = Charset.forName("GBK");

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg)
            throws Exception {
        if (msg instanceof String) {
            // copiedBuffer makes a new buffer holding the GBK bytes of the string, with no length
            // prefix.
            return ChannelBuffers.copiedBuffer((String) msg, CHARSET);
        }
        // For example, a ChannelBuffer that is already encoded goes through untouched.
        return msg;
    }
}
