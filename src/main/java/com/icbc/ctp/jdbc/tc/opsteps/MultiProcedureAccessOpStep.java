/*
 * Runs one stored procedure named by the step's "id" input and announces the run to listeners on
 * the "procedureListenerChain" chain. execute gets the definition from before, which also fires
 * "procedureStart", then hands it to ProcedureExecutor and returns the executor's int. On a
 * TranFailException it fires "procedureExceptionType", logs the failure, sets _transFlag and
 * returns -1. On every path the finally block times the run and calls after, which fires
 * "procedureExecTime" and then "procedureEnd".
 */
package com.icbc.ctp.jdbc.tc.opsteps;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.ExceptionCode;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.GenericEventBroadcaster;
import com.icbc.ctp.event.impl.OpStepExecTimeEvent;
import com.icbc.ctp.event.impl.ProcedureEvent;
import com.icbc.ctp.jdbc.JDBCTemplate;
import com.icbc.ctp.jdbc.ProcedureExecutor;
import com.icbc.ctp.jdbc.exception.ProcedureException;
import com.icbc.ctp.jdbc.exception.ReadDBAccessConfigException;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

@Input(name = {
		"id"
	}, type = {
		"String"
	}, description = {
		"存储过程的ID"
	}, isVariable = {
		false
	})
public class MultiProcedureAccessOpStep extends OperationStep{
	// Injected by module id "jdbcTemplate" or through the setter. before rejects a null template
	// with persistence4ctp-0005, and its definition manager supplies the procedure map.
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;
	
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	private static final String PROCEDURE_ID = "id";
	private static Log ctpLog = LogFactory.getCtpLog(MultiProcedureAccessOpStep.class);
	// May be null, so execute checks it before logging the monitor event.
	private static IMonitorLog monLog = LogFactory.getMonitorLog();
	/**
	 * 执行步骤
	 */
	@Override
	@ExceptionCode(errorCode = {
			"persistence4ctp-0000", 
			"persistence4ctp-0001", 
			"persistence4ctp-0002", 
			"persistence4ctp-0003", 
			"persistence4ctp-0004", 
			"persistence4ctp-0005", 
			"persistence4ctp-0006", 
			"persistence4ctp-0007", 
			"persistence4ctp-0008", 
			"persistence4ctp-0009", 
			"persistence4ctp-0010", 
			"persistence4ctp-0011"
			}, description = {
			"procedure definition not found", 
			"procedure definition not exist in file", 
			"procedure id reduplicate", 
			"can not get the data source or database connection", 
			"set procedure input parameter error", 
			"execute procedure error", 
			"get output result error", 
			"instantiation result object error", 
			"set output result to context error", 
			"close result set error",
			"commit or rollback error",
			"transaction error"
			})
	public int execute(IContext context) throws TranFailException {
		// 获取存储过程ID
		String id =(String) this.getInputValue(context,PROCEDURE_ID);
		
		// Declared outside the try so the catch and finally blocks can pass it to listeners. It is
		// still null when before throws before the lookup returns, which is why the event helpers
		// guard pd.getId().
		ProcedureDefinition pd = null;
		long cost = 0;
		// Wall-clock start in milliseconds. The cost covers the lookup, the start event and the
		// procedure run: a start of 1000 and a finish of 1250 give 250 ms.
		long start = System.currentTimeMillis();
		
		int retVal = 0;
		try{
			pd = before(id,context);
			retVal = ProcedureExecutor.execProcedure(pd,jdbcTemplate,context);
		}catch (TranFailException e) {
			// Fired before logging. If the listener itself fails, the ProcedureException thrown
			// here leaves execute without setting _transFlag or calling inException.
			exceptionExecute(context,pd, e);
			if (monLog != null)
				monLog.error("EVENT0006", null);
			ctpLog.error("->MultiProcedureAccessOpStep", "operation [" + this.getParent().getId() + "] execute procedure opstep id [" + id + "] error", e);
			// Stored as the Integer -1, whereas ProcedureAccessOpStep stores the String "-1" under
			// the same key.
			context.put("_transFlag", -1);
			inException(context, e);
			// Still goes through finally, so the exec-time and end events fire for a failed run
			// too.
			return -1;
		}finally{
			cost = System.currentTimeMillis()-start;
			if (ctpLog.isDebugEnabled()) {
				ctpLog.debug("->MultiProcedureAccessOpStep", "operation [" + this.getParent().getId() + "] execute procedure opstep id [" + id + "]， it cost:" + cost + "ms");
			}
			// A ProcedureException from after propagates out of execute in place of the value
			// returned on either path.
			after(context,pd, cost);
		}

		return retVal;

	}

	// Sends its events only when the chain is enabled. A failure in the exec-time event stops the
	// end event from being sent, and a null pd puts null into the error arguments instead of an
	// id.
	private void after(IContext context, ProcedureDefinition pd,
			long cost) throws ProcedureException{
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent(
				"procedureListenerChain")) {
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(
						new OpStepExecTimeEvent("procedureExecTime",
								this, context,cost,pd));
			} catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002",
						"procedure execute listener error:", 
						e, new Object[] {
								"procedureListenerChain",
								"procedureExecTime", pd == null ? null : pd.getId() });
			}
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(
						new ProcedureEvent("procedureEnd",
								this, pd, context));
			} catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002",
						"procedure execute listener error:", 
						e, new Object[] {
								"procedureListenerChain",
								"procedureEnd", pd == null ? null : pd.getId() });
			}
		}
	}

	// Checks run in this order: template present, lookup in the template's definition map,
	// non-null result, then "procedureStart". A ReadDBAccessConfigException is rethrown unchanged.
	// Any other lookup error, such as the cast failing because id names a SQL definition, becomes
	// persistence4ctp-0005. An unknown id gives persistence4ctp-0000.
	private ProcedureDefinition before(
			String id, IContext context)throws ReadDBAccessConfigException,
			ProcedureException {
		ProcedureDefinition pd = null;
		// 判断jdbc对象是否存在
		if (null == jdbcTemplate) {
			throw new ProcedureException(
					"persistence4ctp-0005",
					"operation ["
							+ this.getParent().getId()
							+ "] execute procedure opstep id [" + id + "] error: get jdbcTemplate faile!",
					new Object[] { id, "JDBCTemplate is Null!" });
		}
		
		// 判断存储过程定义是否存在
		try{
			pd = (ProcedureDefinition)(jdbcTemplate.getDbDefinitionManager().getDefine()
					.get(id));
		}catch (ReadDBAccessConfigException e) {
			throw e;
		}catch (Exception e) {
			throw new ProcedureException(
					"persistence4ctp-0005",
					id + "is not a procedure definition，"
							+ " maybe a sql definition。", e,
					new Object[] {
							id,  e.getMessage() });			
		}
		if (null == pd)
			throw new ProcedureException(
					"persistence4ctp-0000",
					"procedure [" + id + "] not found ",
					new Object[] { id, "procedure not found"});
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent(
				"procedureListenerChain")) {
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(
						new ProcedureEvent(
								"procedureStart", this, pd, context));
			} catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002",
						"procedure execute listener error", 
						e, new Object[] {
								"procedureListenerChain",
								"procedureStart", pd.getId() });
			}
		}
		return pd;
		
	}

	// When the listener throws, the new ProcedureException takes the original step failure idm4ctp
	// as its cause, not the listener's own exception.
	private void exceptionExecute(IContext context, ProcedureDefinition pd,
			Exception idm4ctp) throws ProcedureException {
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent(
				"procedureListenerChain")) {
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(
						new ProcedureEvent(
								"procedureExceptionType",
								this, pd, context, idm4ctp));
			} catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002",
						"procedure execute listener error", 
						idm4ctp, new Object[] {
								"procedureListenerChain",
								"procedureExceptionType", pd == null ? null : pd.getId() });
			}
		}			
	}

}
