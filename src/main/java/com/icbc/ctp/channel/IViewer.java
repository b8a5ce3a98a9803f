/*
 * An identified viewer that renders output for a request into its response.
 */
package com.icbc.ctp.channel;

/**
 * 展示接口
 */
public interface IViewer {

	public String getId();
	
	public void setId(String id);

	public void doPresentation(IChannelRequest req, IChannelResponse res) throws Exception;

}
