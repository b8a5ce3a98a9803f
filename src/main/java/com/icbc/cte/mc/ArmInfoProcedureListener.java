/*
 * Records database procedure calls inside an active ARM trace as pairs of messages. Before the
 * call it sends an application-to-database message, then one on the database side. After the call
 * it sends the reverse, database-to-application, then one on the application side. The application
 * address comes from AppInfo "servip" and the database address from DataSourceIpManager for the
 * event's context and procedure definition. It never starts or clears a trace; it uses the name
 * and id stored by the flow or operation listener and acts only while ARM is enabled.
 */
package com.icbc.cte.mc;

import com.icbc.cte.mc.util.AppInfo;
import com.icbc.ctp.arm.message.ArmMessageBean;
import com.icbc.ctp.arm.netty.client.ArmMessageClient;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.IOpStepEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractProcedureListener;
import com.icbc.ctp.jdbc.DataSourceIpManager;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.persistence.event.impl.ProcedureEvent;

public class ArmInfoProcedureListener extends AbstractProcedureListener {

	@Override
	public void onAfterExecuted(IOpStepEvent event)
			throws EventHandledException {
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		if(srdh.isArmEnable()){
			// Both addresses are looked up on every call, so each message pair reflects the data
			// source chosen for this procedure and context.
			String appIp = AppInfo.getSysInfo("servip");
			String dbIp = null;
			IContext context = ((ProcedureEvent)event).getContext();
			ProcedureDefinition pd = ((ProcedureEvent)event).getPd();
			dbIp = DataSourceIpManager.getInstance().getDataSourceIp(context, pd);
			ArmMessageBean bean = new ArmMessageBean(srdh.getArmName(),srdh.getArmId());
			bean.setSeqNo(srdh.getArmSeqNo());
			// The database is the source and the application the next hop, the reverse of the pair
			// sent in onBeforeExecuted.
			bean.setIp(dbIp);
			bean.setNextIp(appIp);
			bean.setStatFlag("2");
			bean.setInOutFlag("2");
			bean.setType("2");
			bean.setNextType("1");
	
	        // Failure is marked if an exception was recorded earlier in the trace or the context
	        // holds CTEException; both checks are repeated for the second message.
	        if(srdh.isArmException()){
	        	bean.setSuccFlag("2");
	        }
	        if(context.containsKey("CTEException")){
	            bean.setSuccFlag("2");
	        }
	        ArmMessageClient.getInstance().sendMessage(bean.toString());	
			
	        ArmMessageBean beanIn = new ArmMessageBean(srdh.getArmName(),srdh.getArmId());
	        // The sequence number advances only between the two messages of a pair, so the two
	        // carry different numbers and the second one's number is also used by the next pair's
	        // first message.
	        srdh.addArmSeqNo();
	        beanIn.setSeqNo(srdh.getArmSeqNo());
	        beanIn.setIp(appIp);
	        beanIn.setStatFlag("2");
	        beanIn.setInOutFlag("1");
	        beanIn.setType("1");
	        if(srdh.isArmException()){
	        	beanIn.setSuccFlag("2");
	        }
	        if(context.containsKey("CTEException")){
	            beanIn.setSuccFlag("2");
	        }
	        ArmMessageClient.getInstance().sendMessage(beanIn.toString());	
		}
	}

	@Override
	public void onBeforeExecuted(IOpStepEvent event)
			throws EventHandledException {
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		if(srdh.isArmEnable()){
			String appIp = AppInfo.getSysInfo("servip");
			String dbIp = null;
			IContext context = ((ProcedureEvent)event).getContext();
			ProcedureDefinition pd = ((ProcedureEvent)event).getPd();
			dbIp = DataSourceIpManager.getInstance().getDataSourceIp(context, pd);
			ArmMessageBean bean = new ArmMessageBean(srdh.getArmName(),srdh.getArmId());
			bean.setSeqNo(srdh.getArmSeqNo());
			bean.setIp(appIp);
			// Outgoing hop: application as source, database as next hop, with the types set to
			// match.
			bean.setNextIp(dbIp);
			bean.setStatFlag("2");
			bean.setInOutFlag("2");
			bean.setType("1");
			bean.setNextType("2");
			if(srdh.isArmException()){
	        	bean.setSuccFlag("2");
	        }
	        if(context.containsKey("CTEException")){
	            bean.setSuccFlag("2");
	        }
	        ArmMessageClient.getInstance().sendMessage(bean.toString());	
			
	        ArmMessageBean beanIn = new ArmMessageBean(srdh.getArmName(),srdh.getArmId());
	        // The second message of the pair is stamped with the database address alone, after the
	        // sequence number advances.
	        srdh.addArmSeqNo();
	        beanIn.setSeqNo(srdh.getArmSeqNo());
	        beanIn.setIp(dbIp);
	        beanIn.setStatFlag("2");
	        beanIn.setInOutFlag("1");
	        beanIn.setType("2");
	        if(srdh.isArmException()){
	        	beanIn.setSuccFlag("2");
	        }
	        if(context.containsKey("CTEException")){
	            beanIn.setSuccFlag("2");
	        }
	        ArmMessageClient.getInstance().sendMessage(beanIn.toString());	
		}
	}

	@Override
	public void onExecuteThrowing(IOpStepEvent event) {
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		// Any procedure exception sets the exception flag that later messages in the trace check.
		srdh.setArmException();

	}

	@Override
	public String getEventListenerName() {
		return "ArmInfoProcedureListener";
	}

}
