/*
 * Minimal response contract: a content type setter and an output stream for raw bytes.
 */
package com.icbc.ctp.channel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 响应接口定义
 */
public interface IChannelResponse {

	public void setContentType(String contentType);
	
	public OutputStream getOutputStream()throws IOException;
}
