package com.icbc.ctp.framework.dtp;

import java.util.Properties;

/**
 * Where business activities and their atomic actions are recorded: the active records, the
 * history of ended ones and the rolled-back (reversed) activities. The implementation is found
 * through SrvLoaderUtil (META-INF/services).
 */
public interface ITransactionDataStore {

	Long countAtomicActions() throws Exception;

	Long countBusinessActivities() throws Exception;

	Long countHistoryAtomicActions() throws Exception;

	Long countHistoryBusinessActivities() throws Exception;

	void deleteActionsByXid(String xid) throws Exception;

	void deleteActivityByXid(String xid) throws Exception;

	void insertAction(AtomicActionData atomicActionData) throws Exception;

	void updateAction(AtomicActionData atomicActionData) throws Exception;

	void insertBusinessActivity(BusinessActivityData businessActivityData) throws Exception;

	void insertHistoryAction(AtomicActionData atomicActionData) throws Exception;

	void insertHistoryBusinessActivity(BusinessActivityData businessActivityData) throws Exception;

	void insertReversedActivity(BusinessActivityData businessActivityData) throws Exception;

	AtomicActionData[] queryAtomicActionsByByXid(Xid xid) throws Exception;

	BusinessActivityData queryBusinessActivityByXid(Xid xid) throws Exception;

	AtomicActionData[] queryHistoryAtomicActionsByByXid(Xid xid) throws Exception;

	BusinessActivityData queryHistoryBusinessActivityByXid(Xid xid) throws Exception;

	BusinessActivityData[] queryBusinessActivitiesByProperties(Properties properties) throws Exception;

	BusinessActivityData[] queryHistoryBusinessActivitiesByProperties(Properties properties) throws Exception;

	BusinessActivityData[] queryReversedBusinessActivitiesByProperties(Properties properties) throws Exception;

	/** Active activities begun before the time (milliseconds since 1970). */
	BusinessActivityData[] queryBusinessActivitiesBeforeTime(long time) throws Exception;

	/**
	 * Moves the records of activities begun before the time to the history.
	 * 
	 * @return the store's report of the move
	 */
	String moveDataToHistory(long time) throws Exception;
}
