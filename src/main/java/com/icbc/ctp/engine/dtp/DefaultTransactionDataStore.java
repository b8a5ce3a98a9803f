/*
 * Implements ITransactionDataStore by turning each operation into one named statement or procedure
 * run through MybatisJavaStep. Each method that reaches the database first asks the
 * GlobalTransactionDataSourceConfig singleton for the current data source name and creates a fresh
 * MybatisJavaStep, so the store keeps no state between calls. Atomic actions and business
 * activities each have current and history statements for counting, inserting and querying by xid,
 * and activities also have a reversed-activity insert. List queries turn a null or empty result
 * into an empty array, while single-record queries pass null through. moveDataToHistory runs a
 * procedure with a cutoff time and returns the flag it writes back.
 */
package com.icbc.ctp.engine.dtp;

import com.icbc.ctp.framework.dtp.AtomicActionData;
import com.icbc.ctp.framework.dtp.BusinessActivityData;
import com.icbc.ctp.framework.dtp.ITransactionDataStore;
import com.icbc.ctp.framework.dtp.Xid;
import com.icbc.ctp.mybatis.javastep.MybatisJavaStep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DefaultTransactionDataStore implements ITransactionDataStore {

	/**
	 * The cast requires the countActions statement to yield a Long; another numeric type would
	 * fail with ClassCastException.
	 */
	@Override
	public Long countAtomicActions() throws Exception {

		// The name is read on every call rather than cached, so a name later passed to
		// setDataSourceStr applies to the next call; the first call may also create the singleton.
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
		Long count = (Long)javaStep.selectOne("com.icbc.ctp.engine.dtp.countActions", dsName, null);
		
	    return count;
	}

	@Override
	public Long countBusinessActivities() throws Exception {
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
		Long count = (Long)javaStep.selectOne("com.icbc.ctp.engine.dtp.countActivities", dsName, null);
		
	    return count;
	}
	
	/**
	 * History counts use their own statements, so they cover only rows in the history store.
	 */
	@Override
	public Long countHistoryAtomicActions()throws Exception{
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
		Long count = (Long)javaStep.selectOne("com.icbc.ctp.engine.dtp.countHistoryActions", dsName, null);
		
	    return count;
	}

	@Override
	public Long countHistoryBusinessActivities()throws Exception{
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
		Long count = (Long)javaStep.selectOne("com.icbc.ctp.engine.dtp.countHistoryActivities", dsName, null);
		
	    return count;
	}
	
	/**
	 * Here the xid arrives as a plain String, whereas the query methods pass an Xid object as the
	 * statement parameter.
	 */
	@Override
	public void deleteActionsByXid(String xid) throws Exception{
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.delete("com.icbc.ctp.engine.dtp.deleteActionsByXid", dsName, xid);
		
	    return;
	}
	@Override
	public void deleteActivityByXid(String xid)throws Exception{
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.delete("com.icbc.ctp.engine.dtp.deleteActivityByXid", dsName, xid);
		
	    return;
	}

	@Override
	public void insertAction(AtomicActionData atomicActionData)	throws Exception {
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.insert("com.icbc.ctp.engine.dtp.insertAction", dsName, atomicActionData);
		
	    return;

	}
	
	/**
	 * updateAction is the only update operation; business activities are written only by inserts.
	 */
	@Override
	public void updateAction(AtomicActionData atomicActionData)	throws Exception {
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.update("com.icbc.ctp.engine.dtp.updateAction", dsName, atomicActionData);
		
	    return;

	}

	@Override
	public void insertBusinessActivity(BusinessActivityData businessActivityData) throws Exception {
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.insert("com.icbc.ctp.engine.dtp.insertActivity", dsName, businessActivityData);
		
	    return;
	}

	@Override
	public void insertHistoryAction(AtomicActionData atomicActionData) throws Exception {
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.insert("com.icbc.ctp.engine.dtp.insertActionHistory", dsName, atomicActionData);
		
	    return;
	}

	@Override
	public void insertHistoryBusinessActivity(BusinessActivityData businessActivityData) throws Exception {
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.insert("com.icbc.ctp.engine.dtp.insertActivityHistory", dsName, businessActivityData);
		
	    return;

	}
	
	/**
	 * Reversed activities are written through their own insertReversedActivity statement, apart
	 * from the current and history activity inserts.
	 */
	@Override
	public void insertReversedActivity(BusinessActivityData businessActivityData)throws Exception{
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    javaStep.insert("com.icbc.ctp.engine.dtp.insertReversedActivity", dsName, businessActivityData);
		
	    return;
	}
	
    /**
     * Results come back in list order, so three rows give an array of length three; the typed
     * toArray throws ArrayStoreException if any element is not AtomicActionData.
     */
    @Override
    public AtomicActionData[] queryAtomicActionsByByXid(Xid xid) throws Exception {

		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    List<Object> ads = javaStep.selectList("com.icbc.ctp.engine.dtp.queryActionsByXid", dsName, xid);

	    if (ads == null || ads.size() == 0)
	        return new AtomicActionData[0];
	    
		return ads.toArray(new AtomicActionData[ads.size()]);
    }
    
	/**
	 * The step's result is returned unchanged, including null if the step returns null.
	 */
	@Override
	public BusinessActivityData queryBusinessActivityByXid(Xid xid)throws Exception {		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    BusinessActivityData ad = (BusinessActivityData)javaStep.selectOne("com.icbc.ctp.engine.dtp.queryActivityByXid", dsName, xid);
	    return ad;
	}

	@Override
	public AtomicActionData[] queryHistoryAtomicActionsByByXid(Xid xid) throws Exception {
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    List<Object> ads = javaStep.selectList("com.icbc.ctp.engine.dtp.queryHistoryActionsByXid", dsName, xid);

	    if (ads == null || ads.size() == 0)
	        return new AtomicActionData[0];
	    
		return ads.toArray(new AtomicActionData[ads.size()]);		
	}

	@Override
	public BusinessActivityData queryHistoryBusinessActivityByXid(Xid xid) throws Exception {
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    BusinessActivityData ad = (BusinessActivityData)javaStep.selectOne("com.icbc.ctp.engine.dtp.queryHistoryActivityByXid", dsName, xid);
		
	    return ad;
	}
	
	@Override
	public BusinessActivityData[] queryBusinessActivitiesByProperties(
			Properties properties) {
		return null;
	}

	@Override
	public BusinessActivityData[] queryHistoryBusinessActivitiesByProperties(
			Properties properties) {
		return null;
	}
	
	@Override
	public BusinessActivityData[] queryReversedBusinessActivitiesByProperties(
			Properties properties) {
		return null;
	}

	/**
	 * Reads from the current activity store only; rows in the history store are not searched.
	 */
	@Override
	public BusinessActivityData[] queryBusinessActivitiesBeforeTime(long time)throws Exception {
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    // The cutoff is joined into the where text as a number, e.g. time 1700000000000 gives
	    // "where startTime < 1700000000000", so it must use the same unit as the startTime column.
	    String condition="where startTime < "+time;
		List<Object> ads = javaStep.selectList("com.icbc.ctp.engine.dtp.queryActivitiesByWhere", dsName, condition);

	    if (ads == null || ads.size() == 0)
	        return new BusinessActivityData[0];
	    
	    return ads.toArray(new BusinessActivityData[ads.size()]);
	}

	@Override
	public String moveDataToHistory(long time) throws Exception {
		
		String dsName =  GlobalTransactionDataSourceConfig.getInstance().getDataSourceStr();
		
	    MybatisJavaStep javaStep = new MybatisJavaStep();
	    
	    // The procedure reads its input and writes its output through this same map, so it must be
	    // a mutable map kept until after the call.
	    Map<String,Object> parameterObject=new HashMap<String,Object>();
	    parameterObject.put("beforeTime", time);
	    
	    javaStep.executeProcedure("com.icbc.ctp.engine.dtp.moveToHistory", dsName, parameterObject);
	    
	    //存储过程的输出参数out_flag写回parameterObject
	    String message=(String)parameterObject.get("out_flag");
	    // Map.get returns null if the procedure did not set out_flag, and that null is returned to
	    // the caller.
	    return message;
	}

}
