/*
 * Factory for parameter sets: each create method builds one concrete set, attaches the channel
 * request and runs init before returning, so the returned set has already read its request.
 * setRequest must come first because init reads from the request, as the JSON variant does with
 * the body.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.ctp.channel.IChannelRequest;

public class ParameterBuilder {
    
    /**
     * 根据请求构造参数集
     */

    public static IParameterSet createAjaxParamSet(IChannelRequest request) {
	AbstractParameterSet parameterSet = new AjaxParameterSet();
	parameterSet.setRequest(request);
	buildParameterSet(parameterSet);
	return parameterSet;
    }
    
    public static IParameterSet createHttpParamSet(IChannelRequest request) {
	AbstractParameterSet parameterSet = new HttpParameterSet();
	parameterSet.setRequest(request);
	buildParameterSet(parameterSet);
	return parameterSet;
    }
    
    
    public static IParameterSet createJSONParamSet(IChannelRequest request){
	AbstractParameterSet parameterSet = new JSONParameterSet();
	parameterSet.setRequest(request);
	buildParameterSet(parameterSet);
	return parameterSet;
    }

    public static IParameterSet createFlexParamSet(Object[] inputs,String componentName,String flowName){
        return null;
    }

    /**
     * Shared by every factory method except createFlexParamSet, which creates nothing.
     */
    private static void buildParameterSet(AbstractParameterSet parameterSet) {
	parameterSet.init();
    }

    public static IParameterSet createDebugParamSet(IChannelRequest request) {
	AbstractParameterSet parameterSet = new DebugParameterSet();
	parameterSet.setRequest(request);
	buildParameterSet(parameterSet);
	return parameterSet;
    }

    

}
