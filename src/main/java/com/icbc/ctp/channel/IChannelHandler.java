/*
 * Contract for a named handler that processes a request into its response, reporting failure as
 * HandlerException.
 */
package com.icbc.ctp.channel;

import com.icbc.ctp.channel.flow.exceptions.HandlerException;

public interface IChannelHandler {

    //处理请求
    public void handleRequest(IChannelRequest request, IChannelResponse response) throws HandlerException;

    public String getHandlerName();

}
