/*
 * Sends ARM trace messages at the start and end of a flow, keeping trace state in the runtime data
 * returned by SystemRuntimeDataHelper.getCurInstance(). onBeforeExecuted marks the run as inside a
 * flow, which ArmInfoOperationListener checks so that it stays silent. If the ARM collection
 * channel and the flow's configuration allow it, onBeforeExecuted starts a trace with a fresh id
 * and sends a start message. onExecuteThrowing records an exception. onAfterExecuted sends the end
 * message, marked failed on a recorded exception or a CTEException in the context, and then clears
 * the ARM data.
 */
package com.icbc.cte.mc;

import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.arm.config.ArmConfigInfo;
import com.icbc.ctp.arm.message.ArmMessageBean;
import com.icbc.ctp.arm.netty.client.ArmMessageClient;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.IFlowEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractFlowListener;
import com.icbc.ctp.event.impl.FlowEvent;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.util.UUIDGenerator;

public class ArmInfoFlowcListener extends AbstractFlowListener{

	@Override
	public void onAfterExecuted(IFlowEvent event)
			throws EventHandledException {
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		// The end message reuses the name, id and sequence number stored at start and does not
		// advance the sequence number.
		if(srdh.isArmEnable()){
			ArmMessageBean bean = new ArmMessageBean(srdh.getArmName(),srdh.getArmId());
			bean.setSeqNo(srdh.getArmSeqNo());
			bean.setIp(AppInfo.getSysInfo("servip"));
			bean.setStatFlag("3");
			bean.setInOutFlag("2");
			bean.setType("1");
	        if(srdh.isArmException()){
	        	bean.setSuccFlag("2");
	        }
	        IContext context = ((FlowEvent)event).getContext();
	        if(context.containsKey("CTEException")){
	            bean.setSuccFlag("2");
	        }
	        
	        ArmMessageClient.getInstance().sendMessage(bean.toString());
		
		}
		// Runs whether or not a message was sent, including when ARM was not enabled.
		srdh.clearArmInfo();
		
	}

	@Override
	public void onAfterNormalExecuted(IFlowEvent event)
			throws EventHandledException {
	}

	@Override
	public void onBeforeExecuted(IFlowEvent event)
			throws EventHandledException {
		//先设置flowc为true，代表在流程中，重复判断用
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();	
		// Set before any early return, so the flag holds even when no trace is started.
		srdh.setFlowc(true);
		String name = event.getFlow().getId();
		ArmConfigInfo armConfig = MonitorManager.getInstance().getArmConfig();
        // Two gates: first the global ARM collection channel, then this flow's switch in the ARM
        // configuration; either one closed means no trace starts.
        if(!MonitorManager.getInstance().isCollectionSwitchOpen(
                AppMonitorSwitch.ARM_CHANNEL)){
            return;
        }
        
		if(armConfig == null || !armConfig.isSwitchOpen(name)){
		    return;
		}
		if(armConfig != null && armConfig.isSendArmInfo(name)){
			// Earlier ARM data is cleared before the new id and name are stored, then the sequence
			// number is advanced so the start message carries it.
			srdh.clearArmInfo();
			String armId = UUIDGenerator.generate();
			srdh.setArmId(armId);
			srdh.setArmName(name);
			ArmMessageBean bean = new ArmMessageBean(name,armId);
			srdh.addArmSeqNo();
			bean.setSeqNo(srdh.getArmSeqNo());
			bean.setIp(AppInfo.getSysInfo("servip"));
			bean.setStatFlag("1");
			bean.setInOutFlag("1");
			bean.setType("1");
	        
	        ArmMessageClient.getInstance().sendMessage(bean.toString());
			
		}	
		
	}

	@Override
	public void onBeforeUnitExecuted(IFlowEvent event)
			throws EventHandledException {
	}

	@Override
	public void onExecuteThrowing(IFlowEvent event) {
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		srdh.setArmException();
	}


	@Override
	public String getEventListenerName() {
		return "ArmInfoFlowcListener";
	}

}
