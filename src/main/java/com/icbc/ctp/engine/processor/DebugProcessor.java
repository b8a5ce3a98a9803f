/*
 * Business processor used for testing. It differs from the Ajax one only in its parameter source,
 * ParameterBuilder.createDebugParamSet, and in not setting the response encoding; execution and
 * error output come from AbstractBizProcessor.
 */
package com.icbc.ctp.engine.processor;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.engine.processor.parameter.IParameterSet;
import com.icbc.ctp.engine.processor.parameter.ParameterBuilder;

/**
 * 
 * 测试时使用的processor
 * 
 */
public class DebugProcessor extends AbstractBizProcessor {

	private static final Log logger = LogFactory
			.getLog(DebugProcessor.class);
	
	public IParameterSet createParameterSet(IChannelRequest request,
			IChannelResponse response){
		if(logger.isInfoEnabled()){
			logger.info("DebugProcessor implements class!");
		}
		return ParameterBuilder.createDebugParamSet(request);
	}
}
