/*
 * Sends the same ARM start and end messages as the flow listener, but for operations run outside a
 * flow. Each start and end handler first checks isFlowc and does nothing when the flow listener
 * has marked the run. onBeforeExecuted passes the same two gates and opens a trace named after the
 * operation with a new UUID. onAfterExecuted sends the end message with the failure flag and
 * clears the ARM data. onExecuteThrowing records an exception only for operations whose isInclude
 * is false.
 */
package com.icbc.cte.mc;

import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.arm.config.ArmConfigInfo;
import com.icbc.ctp.arm.message.ArmMessageBean;
import com.icbc.ctp.arm.netty.client.ArmMessageClient;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractOperationListener;
import com.icbc.ctp.event.impl.OperationEvent;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.util.UUIDGenerator;

public class ArmInfoOperationListener extends AbstractOperationListener{

    /**
     * Constant key returned by getOpStartTime; no handler in this class reads it.
     */
    private static final String OP_START_TIME = "_op_start_time";
    
	@Override
	public String getEventListenerName() {
		return "ArmInfoOperationListener";
	}

	@Override
	public void onAfterExecuted(IOperationEvent event)
			throws EventHandledException {
		  Operation op = (Operation) event.getOperation();
		  SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		  // Inside a flow, the flow listener sends the end message, so this branch neither sends
		  // nor clears.
		  if(!srdh.isFlowc()){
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
			        IContext context = (((OperationEvent)event).getContext());
			        if(context.containsKey("CTEException")){
			            bean.setSuccFlag("2");
			        }
			        
			        ArmMessageClient.getInstance().sendMessage(bean.toString());
			  
			}
				// Cleared for every operation outside a flow, even when ARM was not enabled.
				srdh.clearArmInfo();
	}
		
	}

	@Override
	public void onBeforeExecuted(IOperationEvent event)
			throws EventHandledException {
        Operation op = (Operation) event.getOperation();
        String name = op.getName();
        
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		// The same channel and per-name switch gates as the flow listener, but checked against the
		// operation name.
		if(!srdh.isFlowc()){
			ArmConfigInfo armConfig = MonitorManager.getInstance().getArmConfig();
            if(!MonitorManager.getInstance().isCollectionSwitchOpen(
                    AppMonitorSwitch.ARM_CHANNEL)){
                return;
            }
            
			if(armConfig == null || !armConfig.isSwitchOpen(name)){
				
			    return;	
			}
			if(armConfig != null && armConfig.isSendArmInfo(name)){
                // Unlike the flow start, clearArmInfo is not called; the new id and name overwrite
                // the old ones and the sequence number advances from its current value.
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
	
	}

	@Override
	public void onExecuteThrowing(IOperationEvent event) {
		Operation op = (Operation) event.getOperation();
		// Exceptions from included operations are not recorded, so they set no exception flag for
		// the end message.
		if(!op.isInclude()){
			SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
			srdh.setArmException();
		}
	}

    public static String getOpStartTime() {
        return OP_START_TIME;
    }

}
