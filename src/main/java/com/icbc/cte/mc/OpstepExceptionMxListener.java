/*
 * Registers a step listener under a fixed name; all three step hooks have empty bodies, so
 * attaching it records nothing and leaves step execution unchanged.
 */
package com.icbc.cte.mc;

import com.icbc.ctp.event.IOpStepEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractOpStepListener;

/**   
*
*  
* @类描述:交易步异常监控器
* <pre>	 
* 				未实现
*  </pre>    
*/


public class OpstepExceptionMxListener extends AbstractOpStepListener {



	@Override
	public String getEventListenerName() {
		return "监控交易步异常事件监听器";
	}

	@Override
	public void onAfterExecuted(IOpStepEvent event)
			throws EventHandledException {
		
	
	}

	@Override
	public void onBeforeExecuted(IOpStepEvent event)
			throws EventHandledException {
	
	}

	/**
	 * Steps that throw reach this hook and return without any handling.
	 */
	@Override
	public void onExecuteThrowing(IOpStepEvent event) {

	}

}
