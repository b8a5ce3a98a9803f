/*
 * Base class of the request processors. process asks the subclass for a parameter set, passes it
 * to doProcess and returns the XML that comes back. Any throwable from either step is logged,
 * wrapped in a TranFailException with code PROCESSOR_DEBUG_00001 and handed to processException,
 * after which process returns null. The default doProcess and processException do nothing, so
 * subclasses override them to produce output and to report errors.
 */
package com.icbc.ctp.engine.processor;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.engine.processor.parameter.IParameterSet;
import com.icbc.ctp.infra.exception.ProcessorExceptionCode;

import java.io.IOException;

public abstract class AbstractProcessor {
	private static final Log logger = LogFactory
			.getLog(AbstractProcessor.class);
	
	public abstract IParameterSet createParameterSet(
			IChannelRequest request, IChannelResponse response);
	
	/**
	 * Returns null by default, so a subclass that overrides only createParameterSet produces no
	 * XML.
	 */
	public String doProcess(IChannelRequest request,
			IChannelResponse response, IParameterSet parameterSet)
			throws Throwable {
		return null;
	}
	
	public String process(IChannelRequest request, IChannelResponse response)
	throws IOException{
		String xml = null;
		try {
			IParameterSet parameterSet = createParameterSet(request, response);
			xml = doProcess(request, response, parameterSet);
			
		} catch (Throwable e) {
			logger.error(e);
			// Wraps the failure itself, so processException reports it with all its causes.
			TranFailException tranFailException = new TranFailException(
					ProcessorExceptionCode.PROCESSOR_DEBUG_00001,e.getMessage(),e);
			// An IOException thrown by processException is not caught here and propagates to the
			// caller of process.
			processException(request, response,tranFailException );
		} 
		return xml;
	}
	
	/**
	 * Empty by default, so failures are only logged unless a subclass writes them to the response.
	 */
	public void processException(IChannelRequest request,
			IChannelResponse response, TranFailException exObj)
	throws IOException {}

	/**
	 * Only stored and returned here; process never reads it.
	 */
	private String requestSuffix;

	public void setRequestSuffix(String requestSuffix) {
		this.requestSuffix = requestSuffix;
	}

	public String getRequestSuffix() {
		return requestSuffix;
	}
}
