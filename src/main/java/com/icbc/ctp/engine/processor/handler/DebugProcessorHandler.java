/*
 * Serves a debug request as a channel handler: handleRequest gets a processor from
 * createProcessor, lets it process the request and response, and writes any XML string it returns
 * to the response as UTF-8 with an XML content type. Subclasses can swap the processor by
 * overriding createProcessor.
 */
package com.icbc.ctp.engine.processor.handler;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.engine.processor.AbstractProcessor;
import com.icbc.ctp.engine.processor.DebugProcessor;
import com.icbc.ctp.infra.exception.ProcessorExceptionCode;

import java.io.IOException;

public class DebugProcessorHandler implements IChannelHandler {
	
	private static final Log logger = LogFactory.getLog(DebugProcessorHandler.class);
	
	/**
	 * (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelHandler#getHandlerName()
	 */
	public String getHandlerName() {
		return "DebugProcessorHandler";
	}

	/**
	 * (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelHandler#handleRequest(com.icbc.ctp.channel.IChannelRequest, com.icbc.ctp.channel.IChannelResponse)
	 */
	public void handleRequest(IChannelRequest request, IChannelResponse response) throws HandlerException {
		// A new processor is created for every request, so no processor state carries over between
		// calls.
		AbstractProcessor debug = createProcessor();
		try {
			if (logger.isDebugEnabled()){
				logger.debug("DebugProcessorHandler");
			}
			// __debug=true时处理器直接返回XML，由此写回客户端
			String xml = debug.process(request, response);
			// On a null result nothing is written here, and the response stays as the processor
			// left it.
			if (xml != null) {
				response.setContentType("text/xml;charset=UTF-8");
				response.getOutputStream().write(xml.getBytes("UTF-8"));
			}
		} catch (IOException e) {
			logger.error(e);
			throw new HandlerException(ProcessorExceptionCode.PROCESSOR_DEBUG_00002, e.getMessage());
		} 
	}

	/**
	 * 本handler使用的处理器
	 */
	protected AbstractProcessor createProcessor() {
		return new DebugProcessor();
	}

}
