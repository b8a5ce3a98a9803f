/*
 * Runs one stored procedure named by the "id" input and takes its definition from the
 * DBAccessDefinitionManager singleton, not from the injected template. beforeExec checks the
 * template, looks up the definition and fires "procedureStart". ProcedureExecutor then runs the
 * procedure, and its int becomes the step result. A TranFailException fires
 * "procedureExceptionType", sets _transFlag to "-1" and returns -1. A NumberFormatException is
 * reported through inException and the step returns 0. afterExec runs last on every path and sends
 * the exec-time and end events. ProcedureExportExcelOpStep reuses this execute.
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
import com.icbc.ctp.jdbc.DBAccessDefinitionManager;
import com.icbc.ctp.jdbc.JDBCTemplate;
import com.icbc.ctp.jdbc.ProcedureExecutor;
import com.icbc.ctp.jdbc.exception.ProcedureException;
import com.icbc.ctp.jdbc.exception.ReadDBAccessConfigException;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

/**
 * 存储过程执行步骤
 */
@Input(name = {
		"id"
		}, type = {
		"String"
		}, description = {
		"存储过程的ID"
		}, isVariable = {
		false
		})
public class ProcedureAccessOpStep extends OperationStep {
	
	// Set by injection or by setJdbcTemplate. ProcedureExportExcelOpStep pushes its own instance
	// in through the setter before each run, because beforeExec needs this field to be non-null.
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;

	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	// Input name under which the procedure id is read from the step's configured inputs.
	private static final String PROCEDURE_ID = "id";

	private static Log procLog = LogFactory.getCtpLog(ProcedureAccessOpStep.class);

	/**
	 * 监控日志
	 */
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
	public int execute(IContext context) throws TranFailException{
		String id = (String) this.getInputValue(context, PROCEDURE_ID);
		// Declared before the try so the catch and finally blocks can use it. It stays null if
		// beforeExec throws before the lookup returns.
		ProcedureDefinition pd = null;
		// Stays 0 unless execProcedure returns normally.
		int returnNum=0;
		long cost = 0;
		long start = System.currentTimeMillis();
		try{						
			pd=beforeExec(id,context);
			// 执行存储过程
			returnNum = ProcedureExecutor.execProcedure(pd,jdbcTemplate,context);					
		}catch (TranFailException e) {
			// If this listener call fails, it throws out of execute and skips the flag, the log
			// and inException below.
			exceptionExecute(context, pd, e);
			if (monLog != null)
				monLog.error("EVENT0006", null);
			context.put("_transFlag", "-1");
			procLog.error("->ProcedureAccessOpStep",
					"operation [" + this.getParent().getId()
							+ "] execute procedure opstep id ["
							+ id
							+ "] error", e);
			inException(context, e);
			
			return -1;
		}catch (NumberFormatException ne) {
			inException(
					context,
					new TranFailException(
							"persistence4ctp-0005",
							"the procedure return value is null or can not be parse to number。",
							ne,
							new Object[] { pd.getId(), ne.getMessage() }));
			// Still 0 here, because the assignment from execProcedure never completed.
			return returnNum;
		}finally{
			cost = System.currentTimeMillis()-start;
			if (procLog.isDebugEnabled()) {
				procLog.debug("->ProcedureAccessOpStep",
						"operation [" + this.getParent().getId()
								+ "] execute procedure opstep id ["
								+ id
								+ "]， it cost:"
								+ cost
								+ "ms");
			}						
			// Runs on success and on both catch paths. A ProcedureException from it replaces
			// whatever value is being returned.
			afterExec(context, pd, cost);
		}
	

		return returnNum;

	}
	
	// Follows the same order as MultiProcedureAccessOpStep.before, but the map comes from
	// DBAccessDefinitionManager.getSinglton(). So the template is only checked for null here, and
	// an entry of another type is reported as persistence4ctp-0000 rather than 0005.
	private ProcedureDefinition beforeExec(String id,IContext context)
				throws ReadDBAccessConfigException, ProcedureException {
		
			ProcedureDefinition pd=null;
			// 判断jdbc对象是否存在
			if (null == jdbcTemplate) {
				throw new ProcedureException(
						"persistence4ctp-0005",
						"operation ["
								+ this.getParent().getId()
								+ "] execute procedure opstep id ["
								+ id
								+ "], jdbcTemplate not found!", new Object[] {
								id, "JDBCTemplate is Null!" });			
			}
			
			// 判断存储过程定义是否存在
			try{
				// The cast throws when id maps to another kind of definition. The generic catch
				// below turns that into persistence4ctp-0000 with a hint that the id may be a SQL
				// definition.
				pd = (ProcedureDefinition)(DBAccessDefinitionManager.getSinglton()
						.getDefine().get(id));
			}catch (ReadDBAccessConfigException e) {
				throw e;
			}catch (Exception e) {
				throw new ProcedureException("persistence4ctp-0000", id
						+ "procedure is not a procedure definition，"
						+ "may be a sql definition。", e, new Object[] {id,"对应的定义不是存储过程定义，可能是sql定义。"});
			}
			if (null == pd) {				
				throw new ProcedureException("persistence4ctp-0000", "procedure [" + id
						+ "] not found\uFF01", new Object[] {id,"找不到对应存储过程定义。"});
			}
			if (GenericEventBroadcaster.getInstance().isBroadCastForEvent(
					"procedureListenerChain")) {
				try {
					GenericEventBroadcaster.getInstance().broadcastEvent(
							new ProcedureEvent("procedureStart",
									this, pd, context));
				} catch (EventHandledException e) {
					throw new ProcedureException("event4ctp-0002",
							"procedure execute listener error", e, new Object[] {
									"procedureListenerChain",
									"procedureStart", pd.getId() });
				}
			}	
			return pd;
		
		
	}
	
	// Sends "procedureExecTime" with the measured cost and then "procedureEnd", only when the
	// chain is enabled. If the first event fails, the second is never sent. pd is null when the
	// lookup failed, hence the guarded id.
	private void afterExec(IContext context,ProcedureDefinition pd,long cost)
		throws ProcedureException{
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent(
				"procedureListenerChain")) {
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(
						new OpStepExecTimeEvent("procedureExecTime",
								this, context,cost,pd));
			} catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002",
						"procedure execute listener error", e, new Object[] {
								"procedureListenerChain",
								"procedureExecTime", pd == null ? null : pd.getId() });
			}
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(
						new ProcedureEvent("procedureEnd", this,
								pd, context));
			} catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002",
						"procedure execute listener error", e, new Object[] {
								"procedureListenerChain",
								"procedureEnd", pd == null ? null : pd.getId() });
			}
		}		
	}
	
	// When the listener throws, the ProcedureException raised takes the step failure idm4ctp as
	// its cause and drops the listener's own exception.
	private void exceptionExecute(IContext context,ProcedureDefinition pd,Exception idm4ctp)
		throws ProcedureException{
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent(
				"procedureListenerChain")) {
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(
						new ProcedureEvent("procedureExceptionType", this, pd,
								context, idm4ctp));
			} catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002",
						"procedure execute listener error", idm4ctp, new Object[] {
								"procedureListenerChain",
								"procedureExceptionType", pd == null ? null : pd.getId() });
			}
		}			
	}

}
