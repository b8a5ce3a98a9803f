/*
 * Reuses the DebugProcessorHandler flow under its own handler name, building a new
 * AjaxBizProcessor each time createProcessor is called.
 */
package com.icbc.ctp.engine.processor.handler;

import com.icbc.ctp.engine.processor.AbstractProcessor;
import com.icbc.ctp.engine.processor.AjaxBizProcessor;

/**
 * 以AjaxBizProcessor处理*.opg请求：__ajaxParam中的参数作为操作输入，操作输出以XML返回
 */
public class AjaxBizProcessorHandler extends DebugProcessorHandler {

	public String getHandlerName() {
		return "AjaxBizProcessorHandler";
	}

	protected AbstractProcessor createProcessor() {
		return new AjaxBizProcessor();
	}
}
