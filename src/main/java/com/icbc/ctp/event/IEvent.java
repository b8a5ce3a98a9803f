/*
 * Defines what every broadcast event exposes: a chain name, an event type and a source object. The
 * chain name picks which listener chain GenericEventBroadcaster hands the event to, and the type
 * picks which callback an abstract listener invokes. The constants supply both kinds of string, so
 * producers and listeners must use the same constant for a match.
 */
package com.icbc.ctp.event;

public interface IEvent {
	/**
	 * FlowEvent sets this chain name in both constructors, and AbstractFlowListener compares
	 * events against the flow type strings below.
	 */
	String FLOW_EVENTCHAIN_NAME = "flowListenerChain";
	String FLOW_EXECUTE_BEFORE_EVENT = "flowExecuteBeforeType";
	String FLOW_EXECUTE_AFTER_EVENT = "flowExecuteAfterType";
	String FLOW_EXECUTE_EXECEPTION_EVENT = "flowExecuteExceptionType";
	String FLOW_EXECUTE_NORMAL_AFTER_EVENT = "flowExecuteNormalType";
	String FLOW_UNIT_EXECUTE_BEFORE_EVENT = "flowUnitExecuteBeforeType";

	/**
	 * Chain names are matched ignoring case when GenericEventBroadcaster looks up a chain.
	 */
	String OP_EVENTCHAIN_NAME = "opListenerChain";
	String OPSTEP_EVENTCHAIN_NAME = "opStepListenerChain";
	String SESSION_EVENTCHAIN_NAME = "sessionListenerChain";
	String PROCEDURE_EVENTNAME_NAME = "procedureListenerChain";
	String MULTI_PROCEDURE_EVENTNAME_NAME = "multiProcedureListenerChain";
	String DSR_EVENTCHAIN_NAME = "dsrListenerChain";

	String OP_EXECUTE_BEFORE_EVENT = "opExecuteBeforeType";
	String OP_EXECUTE_AFTER_EVENT = "opExecuteAfterType";
	String OP_EXECUTE_EXECEPTION_EVENT = "opExecuteExceptionType";

	String OPSTEP_EXECUTE_BEFORE_EVENT = "opStepExecuteBeforeType";
	String OPSTEP_EXECUTE_AFTER_EVENT = "opStepExecuteAfterType";
	String OPSTEP_EXECUTE_EXECEPTION_EVENT = "opStepExecuteExceptionType";

	String SESSION_CREATEED_EVENT = "sessionCreateEventType";
	String SESSION_DESTROY_EVENT = "sessionDestroyEventType";
	String SESSION_OVERTIME_EVENT = "sessionOvertimeEventType";

	/**
	 * AbstractProcedureListener compares against these procedure type strings, including the two
	 * check types and the exception type.
	 */
	String PROCEDURE_START_EVENT = "procedureStart";
	String PROCEDURE_END = "procedureEnd";

	String PROCEDURE_SIZE_CHECK_EVENT = "procedureSize";
	String PROCEDURE_EXEC_TIME_CHECK_EVENT = "procedureExecTime";
	String PROCEDURE_EXECEPTION_EVENT = "procedureExceptionType";

	String DSR_EXECUTE_BEFORE_EVENT = "dsrExecuteBeforeType";
	String DSR_EXECUTE_AFTER_EVENT = "dsrExecuteAfterType";
	String DSR_EXECUTE_EXECEPTION_EVENT = "dsrExecuteExceptionType";
	String DSR_EXECUTE_NORMAL_AFTER_EVENT = "dsrExecuteNormalType";

	String MQ_EXECUTE_BEFORE_EVENT = "mqExecuteBeforeType";
	String MQ_EXECUTE_AFTER_EVENT = "mqExecuteAfterType";
	String MQ_EXECUTE_EXECEPTION_EVENT = "mqExecuteExceptionType";
	String MQ_EXECUTE_NORMAL_AFTER_EVENT = "mqExecuteNormalType";

	String CQL_EXECUTE_BEFORE_EVENT = "cqlExecuteBeforeType";
	String CQL_EXECUTE_AFTER_EVENT = "cqlExecuteAfterType";
	String CQL_EXECUTE_EXECEPTION_EVENT = "cqlExecuteExceptionType";
	String CQL_EXECUTE_NORMAL_AFTER_EVENT = "cqlExecuteNormalType";

	/**
	 * If no chain has this name, the broadcaster drops the event without error.
	 */
	String getEventChainName();

	/**
	 * Listeners compare this value with equals, so case matters, and a type they do not know calls
	 * no callback.
	 */
	String getEventType();

	Object getSource();
}
