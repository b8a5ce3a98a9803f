/*
 * A controller runs a request through doRequest and supplies default viewers for errors and
 * exceptions.
 */
package com.icbc.ctp.channel;

/**
 * 控制器接口
 */
public interface IController {
    /**
     * controller的执行方法
     */
    public void doRequest(IChannelRequest request, IChannelResponse response) throws Exception;

    public IViewer getDefaultErrorViewer();

    public IViewer getDefaultExceptionViewer();
}
