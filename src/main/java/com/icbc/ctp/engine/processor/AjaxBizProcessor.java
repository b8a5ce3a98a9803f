/*
 * Business processor for Ajax calls: it builds the parameter set through
 * ParameterBuilder.createAjaxParamSet and leaves running the request to AbstractBizProcessor.
 */
package com.icbc.ctp.engine.processor;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.http.HttpChannelResponse;
import com.icbc.ctp.engine.processor.parameter.IParameterSet;
import com.icbc.ctp.engine.processor.parameter.ParameterBuilder;

public class AjaxBizProcessor extends AbstractBizProcessor {

	private static final Log logger = LogFactory.getLog(AjaxBizProcessor.class);
	
	public IParameterSet createParameterSet(IChannelRequest request,
			IChannelResponse response){
		if(logger.isInfoEnabled()){
			logger.info("进入了AjaxBizProcessor实现类！");
		}
		((HttpChannelResponse)response).getHttpResponse().setCharacterEncoding("UTF-8");
		return ParameterBuilder.createAjaxParamSet(request);
	}
}
