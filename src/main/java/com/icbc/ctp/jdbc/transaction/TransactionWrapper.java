/*
 * Adapts the static, thread-bound TransactionManager to the ITransactionManager interface; each
 * method forwards directly, so all state stays in TransactionManager's thread locals.
 */
package com.icbc.ctp.jdbc.transaction;

import com.icbc.ctp.core.transaction.ITransactionManager;

import java.sql.Connection;

/**
 * 委托给TransactionManager的ITransactionManager实现类
 */
public class TransactionWrapper implements ITransactionManager {
    public Connection getCurrentConnection(){
        return TransactionManager.getCurrentConnection();
    }
    public void rollBackImmed(String reason, Exception ex){
        TransactionManager.rollBackImmed(reason,ex);
    }
    public ThreadLocal<Integer> getCurrentDeep(){
        return TransactionManager.getCurrentDeep();
    }
    public Object getCurrentTransaction(){
        return TransactionManager.getCurrentTransaction();
    }
    public void setCurrentTransaction(Object transaction){
        // Any object that is not a Transaction fails the cast; null passes and clears the thread's
        // transaction.
        TransactionManager.setCurrentTransaction((Transaction)transaction);
    }
}
