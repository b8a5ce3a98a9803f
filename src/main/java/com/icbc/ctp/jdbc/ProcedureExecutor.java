package com.icbc.ctp.jdbc;

import com.icbc.cte.base.Context;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.GenericEventBroadcaster;
import com.icbc.ctp.ioc.ConstructorException;
import com.icbc.ctp.ioc.FactortInitialException;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.exception.ProcedureException;
import com.icbc.ctp.jdbc.reader.IResult;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.ResultContext;
import com.icbc.ctp.jdbc.reader.ResultList;
import com.icbc.ctp.jdbc.reader.ResultObject;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;
import com.icbc.ctp.jdbc.transaction.Transaction;
import com.icbc.ctp.jdbc.transaction.TransactionManager;
import com.icbc.ctp.logging.ISysLogger;
import com.icbc.ctp.logging.SysLoggerFactoryProvider;
import com.icbc.ctp.persistence.event.impl.MultiProcEvent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * according  ProcedureDefinition to execute PROCEDURE
 */
public class ProcedureExecutor {
	private static Log log = LogFactory.getCtpLog(ProcedureExecutor.class);
	/**
	 * Caches placeholder patterns by parameter count. Two threads may both miss and build the
	 * pattern, but both store the same string.
	 */
	private static Map<Integer, String> callName = new Hashtable<Integer, String>();

	/***********************************************************************************
	 * Function: execProcedure(String) <br>
	 * Description: execute PROCEDURE with id <br>
	 * Input: String id : PROCEDURE id <br>
	 * Others: uses the "jdbcTemplate" bean <br>
	 ***********************************************************************************/
	public static int execProcedure(String id, IContext context) throws TranFailException, ModulesException,
			FactortInitialException, ConstructorException {
		JDBCTemplate jdt = (JDBCTemplate) FileSystemXmlApplicationContext.get("jdbcTemplate");

		return execProcedure(id, jdt, context);
	}

	/***********************************************************************************
	 * Function:
	 * execProcedure(String, JDBCTemplate)<br> Description: execute PROCEDURE with id using<br>
	 * the given JDBCTemplate<br> Input: String id : PROCEDURE id<br>
	 * jdbcTemplate: jdbctemplate realization<br>
	 * Others: the definition is looked up in the template's definition manager<br>
	 ***********************************************************************************/
	public static int execProcedure(String id, JDBCTemplate jdbcTemplate, IContext context) throws TranFailException {
		Map<String, IDBAccessDefinition> defines = jdbcTemplate.getDbDefinitionManager().getDefine();

		ProcedureDefinition procedured = null;
		try {
			// A definition of another type fails this cast and is reported as
			// persistence4ctp-0005. An unknown id gives null, which is handled below.
			procedured = (ProcedureDefinition) defines.get(id);
		} catch (Exception e) {
			throw new ProcedureException(
					"persistence4ctp-0005",
					id + "the definition [ " + id + "] is not a procedure definition, maybe a sql definition",
					e,
					new Object[] { id, e.getMessage() });
		}

		if (null == procedured) {
			throw new ProcedureException("persistence4ctp-0000", "procedure definition not found:" + id + "",
					new Object[] { id, "procedure definition not found" });
		}
		return execProcedure(procedured, jdbcTemplate, context);
	}

	/***********************************************************************************
	 * Function:
	 * execProcedure(ProcedureDefinition , JDBCTemplate)<br> Description: execute PROCEDURE with ProcedureDefinition<br>
	 * object using the given JDBCTemplate<br> Input: ProcedureDefinition pd: PROCEDURE
	 * Definition<br> jdbcTemplate: instance of jdbctemplate<br>
	 * Others: runs once, or once per element when an input list is defined<br>
	 ***********************************************************************************/
	public static int execProcedure(ProcedureDefinition pd, JDBCTemplate jdbcTemplate, IContext context)
			throws TranFailException {
		String inputListName = pd.getInputList();
		// With no input list the procedure runs once. Otherwise it runs once per element of that
		// list.
		if (null == inputListName) {
			return execSingleProcedure(pd, jdbcTemplate, context);
		}
		return execMultiProcedure(pd, jdbcTemplate, context);
	}

	private static ISysLogger sysLogger = SysLoggerFactoryProvider.getFactory().getCqlLogger();

	/***********************************************************************************
	 * Function: execSingleProcedure(ProcedureDefinition,JDBCTemplate)<br>
	 * Description: execute ONE PROCEDURE with ProcedureDefinition <br>
	 * No batch or ops <br> object using the given JDBCTemplate<br>
	 * Input: ProcedureDefinition pd: PROCEDURE Definition<br>
	 * jdbcTemplate: instance of jdbctemplate<br>
	 ***********************************************************************************/
	private static int execSingleProcedure(ProcedureDefinition procedured, JDBCTemplate jdbcTemplate, IContext context)
			throws TranFailException {
		sysLogger.entry("execSingleProcedure start");
		String callName = getCallName(procedured);
		int result = 0;
		// If the procedure has error list retuen condition
		try {
			List<TranFailException> exceptionList = new ArrayList<TranFailException>();
			// The same list object is put in the context and later attached to CTPException, so
			// anything added to it during execution shows up there.
			if (procedured.getErrorI18nFlagTable().size() > 0) {
				context.put("multi_proc_exception_list", exceptionList);
			}
			result = executeProcedureUseJdbcTemplate(null, procedured, jdbcTemplate, context, callName);

			if (procedured.getErrorI18nFlagTable().size() > 0) {
				// If the CTPException object is already set to context,  just set the procexcetionList in this object
				TranFailException tfe = (TranFailException) context.get("CTPException");
				if (tfe != null) {
					tfe.setProcExceptionList(exceptionList);
				}
			}
			sysLogger.exit("execSingleProcedure end");
		}
		catch (TranFailException e) {
			sysLogger.exception("execSingleProcedure TranFailException", e);
			throw e;
		}
		return result;
	}

	/***********************************************************************************
	 * Function: execMultiProcedure(ProcedureDefinition, JDBCTemplate)<br>
	 * Description: execute PROCEDURE with ProcedureDefinition object has Batch or ops <br>
	 * using the given JDBCTemplate<br> Input: <br>
	 * ProcedureDefinition pd: PROCEDURE Definition <br>
	 * jdbcTemplate: instance of jdbctemplate <br>
	 ***********************************************************************************/
	private static int execMultiProcedure(ProcedureDefinition procedured, JDBCTemplate jdbcTemplate, IContext context)
			throws TranFailException {
		sysLogger.entry("execMultiProcedure start");
		String callName = getCallName(procedured);
		int result = 0;
		String id = procedured.getId();
		// Obtain the parameters of the PROCEDURE
		Object inputListObject = context.getValueAt(procedured.getInputList());
		// batch procedures run in one transaction
		if (procedured.isBatch()) {
			// The batch transaction is ended in the finally block below, whatever the outcome.
			TransactionManager.startTransaction(jdbcTemplate.getDataSource(procedured.getDbResourceName()));
		}
		try {
			if (inputListObject != null) {
				// -1 marks an input that is neither a List nor a String[]. The loop is then
				// skipped.
				int inputListLength = -1;
				// If obtained parameters are in the List object
				if (inputListObject instanceof List) {
					List<?> batchList = (List<?>) inputListObject;
					inputListLength = batchList.size();
				}
				// in addition to the List object, the collection may also be a String array (String[])
				if (inputListObject instanceof String[])
				{
					String[] batchList = (String[]) inputListObject;
					inputListLength = batchList.length;
				}
				// When a collection was found, the procedure runs once per element
				TranFailException tmpEx = null;
				if (inputListLength != -1) {
					// An empty collection makes no call and returns 0.
					if (inputListLength == 0) {
						result = 0;
					}
					// If the procedure has Error list return script
					List<TranFailException> exceptionList = new ArrayList<TranFailException>();
					if (procedured.getErrorI18nFlagTable().size() > 0) {
						context.put("multi_proc_exception_list", exceptionList);
					}
					for (int i = 0; i < inputListLength; i++) {
						List<InputParam> newList = getRealList(procedured.getInputs(), i, context);
						// Exposes the element being run to listeners and callbacks through the
						// context.
						context.put("dse_multi_procedure_execute_index", i);
						long time = System.currentTimeMillis();
						beforeMultiProcExecute(newList, procedured, context, callName);
						try {
							result = executeProcedureUseJdbcTemplate(newList, procedured, jdbcTemplate, context,
									callName);
						}
						catch (TranFailException e) {
							// Only the latest failure is kept. Without an operation transaction
							// the loop goes on, and that failure is thrown after the loop.
							tmpEx = e;
							// within an operation transaction the first failure stops the loop
							if (TransactionManager.isUseOpTransaction()) {
								break;
							}
						}
						finally {
							// a transaction marked rollback-only ends the execution at once
							try {
								Transaction t = TransactionManager.getCurrentTransaction();
								if (null != t && t.isRollbackOnly()) {
									// A rollback-only transaction returns the last result at once.
									// The stored failure is not rethrown, and the exception list
									// is not attached.
									return result;
								}
							}
							finally {
								// The nested finally makes the end events fire even on that early
								// return. The cost also counts the start listeners.
								afterMultiProcExecute(newList, procedured, context, callName,
										System.currentTimeMillis() - time);
							}
						}
					}

					if (procedured.getErrorI18nFlagTable().size() > 0) {
						// If the CTPException object is already set to context,  just set the procexcetionList in this object
						TranFailException tfe = (TranFailException) context.get("CTPException");
						if (tfe != null) {
							tfe.setProcExceptionList(exceptionList);
						}
					}

					if (null != tmpEx) {
						throw tmpEx;
					}
				}

				// A single String runs the procedure once, with every ".?" source resolved to
				// element zero.
				if (inputListObject instanceof String) {
					List<InputParam> newList = getRealList(procedured.getInputs(), -1, context);
					result = executeProcedureUseJdbcTemplate(newList, procedured, jdbcTemplate, context, callName);
				}
			}
			sysLogger.exit("execMultiProcedure end");
		}
		catch (TranFailException e) {
			if (TransactionManager.isUseOpTransaction()) {
				// Marks the operation transaction for rollback before the error is rethrown.
				TransactionManager.setRollBack("procedure execute error:" + id + e.getMessage(), e);
			}
			sysLogger.exception("execMultiProcedure TranFailException", e);
			throw e;
		}
		finally {
			// end the transaction started for batch procedures
			if (procedured.isBatch()) {
				TransactionManager.endTransaction();
			}
		}
		return result;
	}

	private static void afterMultiProcExecute(List<InputParam> newList, ProcedureDefinition procedured,
			IContext context, String callName, long cost) throws ProcedureException {
		MultiProcEvent event = new MultiProcEvent("procedureEnd", newList, procedured, context, callName);
		MultiProcEvent timeEvent = new MultiProcEvent("procedureExecTime", newList, procedured, context, callName, cost);
		// The time event goes out before the end event. If a time listener fails, the end event is
		// never sent.
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("multiProcedureListenerChain")) {
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(timeEvent);
			}
			catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002", "procedure execute listener error", e,
						new Object[] { "procedureListenerChain", "procedureExecTime", procedured.getId() });
			}
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			}
			catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002", "procedure execute listener error", e,
						new Object[] { "procedureListenerChain", "procedureEnd", procedured.getId() });
			}
		}
	}

	private static void beforeMultiProcExecute(List<InputParam> newList, ProcedureDefinition procedured,
			IContext context, String callName) throws ProcedureException {
		MultiProcEvent event = new MultiProcEvent("procedureStart", newList, procedured, context, callName);
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("multiProcedureListenerChain")) {
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			}
			catch (EventHandledException e) {
				throw new ProcedureException("event4ctp-0002", "procedure execute listener error", e,
						new Object[] { "procedureListenerChain", "procedureStart", procedured.getId() });
			}
		}
	}

	/**
	 * Builds one placeholder per parameter, for example 3 gives "(?,?,?)" and 0 gives "()".
	 */
	private static String getCallPattern(int paramSize) {
		String callPattern = null;
		if (callName.containsKey(paramSize)) {
			callPattern = callName.get(paramSize);
		}
		else {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			for (int i = 0; i < paramSize; i++) {
				if (i != paramSize - 1)
					sb.append("?,");
				else
					sb.append("?");
			}
			sb.append(")");

			callPattern = sb.toString();
			callName.put(paramSize, callPattern);
		}
		return callPattern;
	}

	/**
	 * Get this procedure full name, like {call procedure_name(?,?,?)} , with all the parameters.
	 * 
	 * @param pd
	 * @return
	 */
	public static String getCallName(ProcedureDefinition pd) {
		String procedureName = pd.getProcedureName();
		List<InputParam> inputList = pd.getInputs();
		List<IResult> results = pd.getResults();
		// Each input and each result takes one placeholder to start with. Example: 2 inputs, a
		// ResultContext with 3 properties and a ResultList on a TD procedure give 2 + 2 + 2 - 1 =
		// 5, so the call is "{call name(?,?,?,?,?)}".
		int paramSize = inputList.size() + results.size();
		// for TD procedures, object and list results take no placeholder
		for (IResult result : results) {
			if (result instanceof ResultContext) {
				ResultContext rc = (ResultContext) result;
				if (rc.getResultPropertys() != null && rc.getResultPropertys().size() > 1) {
					// A ResultContext takes one placeholder per property.
					paramSize += rc.getResultPropertys().size() - 1;
				}
			}
			else if (result instanceof ResultObject || result instanceof ResultList) {
				if (pd.isTDProcedure()) {
					paramSize--;
				}
			}
		}
		String callPattern = getCallPattern(paramSize);
		String callName = new StringBuffer().append("{call ").append(procedureName).append(callPattern).append("}")
				.toString();
		return callName;
	}

	/**
	 * Returns fresh copies holding only src and type, so the definition's own inputs are never
	 * changed.
	 */
	public static List<InputParam> getRealList(List<InputParam> inputList, int i, IContext context)
			throws ContextEvaluateException {
		List<InputParam> result = new ArrayList<InputParam>();
		for (InputParam input : inputList) {
			InputParam temp = new InputParam();
			temp.setSrc(input.getSrc());
			temp.setType(input.getType());
			// The ".?" marker is replaced by the index. For "a.?.b" with i = 2, a Context gives
			// "a.2.b" and any other context gives "a[2].b".
			if (temp.getSrc().contains(".?")) {
				String src = temp.getSrc();
				if (i == -1) {
					if (context instanceof Context) {
						temp.setSrc(src.replace(".?", ".0"));
					}
					else {
						// With no index, every ".?" is removed. "[0]" is added only when the value
						// found there is a String[] or a List.
						String srcTemp = src.replace(".?", "");
						if (context.getValueAt(srcTemp) instanceof String[]
								|| context.getValueAt(srcTemp) instanceof List<?>)
							temp.setSrc(srcTemp + "[0]");
						else
							temp.setSrc(srcTemp);
					}
				}
				else {
					if (context instanceof Context) {
						temp.setSrc(src.replace(".?", "." + i));
					}
					else {
						temp.setSrc(src.replace(".?", "[" + i + "]"));
					}

				}
			}
			result.add(temp);
		}
		return result;
	}

	private static int executeProcedureUseJdbcTemplate(List<InputParam> newList, ProcedureDefinition procedured,
			JDBCTemplate jdbcTemplate, IContext context, String callName) throws TranFailException {

		CallableStatementCallback csc = createCallableStatement(newList, procedured, context);

		// Runs the call string with the callback, and the callback's result is returned as the row
		// count.
		return (Integer) jdbcTemplate.execute(callName, csc);
	}

	protected static CTPCallableStatementCallback createCallableStatement(List<InputParam> newList,
			ProcedureDefinition procedured, IContext context) {
		// A missing value or a failed lookup keeps "false".
		String isExcelExport = "false";
		try {
			isExcelExport = (String) context.getValueAt("isExcelExport");
		}
		catch (ContextEvaluateException e1) {
		}
		// The checks run in order: Excel export first, then TD, then file output, then the default
		// callback.
		if ("true".equalsIgnoreCase(isExcelExport))
			return new ExcelExportCallableStatementCallback(procedured, newList, context);
		else if (procedured.isTDProcedure()) {
			// The class named by TD_driver must have a (ProcedureDefinition, List, IContext)
			// constructor. If creating it fails, the error is logged and null is returned.
			String className = EnvProperties.getInstance().get("TD_driver");
			CTPCallableStatementCallback cb = null;
			Class clazz;
			try {
				clazz = Class.forName(className);
				Constructor con = clazz.getConstructor(ProcedureDefinition.class, List.class, IContext.class);
				cb = (CTPCallableStatementCallback) con.newInstance(procedured, newList, context);
			}
			catch (Exception e) {
				log.error("CTPCallableStatementCallback-createCallableStatement",
						"create TD specified StatementCallback error", e);
			}
			return cb;
		}
		else if (procedured.getListSaveToFile() == null) {
			return new CTPCallableStatementCallback(procedured, newList, context);
		}
		else {
			return new FileCallableStatementCallback(procedured, newList, context);
		}
	}
}
