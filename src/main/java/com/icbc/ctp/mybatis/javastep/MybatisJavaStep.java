/*
 * Runs MyBatis mapped statements on connections taken from DataSourceUtils by data source module
 * name, and leaves commit, rollback and release of those connections to DataSourceUtils rather
 * than MyBatis. Each execute method follows the same path: get the factory from
 * MybatisSqlSessionFactoryManager, borrow a connection, open a session on it, substitute the
 * injected context for a null parameter, run the statement, then commit. A failure rolls back, is
 * logged and is rethrown as TranFailException with a method-specific code. commit, rollback and
 * closeConnection use reflection on the session's fields to keep MyBatis from committing or
 * closing the borrowed connection itself.
 */
package com.icbc.ctp.mybatis.javastep;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.ContextAware;
import com.icbc.ctp.core.annotations.JavaStep;
import com.icbc.ctp.jdbc.DataSourceUtils;
import com.icbc.ctp.jdbc.exception.TransactionException;
import com.icbc.ctp.mybatis.ioc.MybatisSqlSessionFactoryManager;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.Transaction;

/**
 * The ContextAware annotation names setContext as the method that receives the IContext; that
 * context becomes the statement parameter whenever a caller passes null.
 */
@JavaStep
@ContextAware(method = "setContext")
public class MybatisJavaStep {
   
    private static final Log mybatisLog = LogFactory.getMybatisLog();
    
    /**
     * Stays null until setContext is called, in which case a null parameter is passed on as null.
     */
    private IContext context;
    
    public void setContext(IContext context) {
        this.context = context;
    }
    
    /**
     * Runs the statement and returns a copy of the parameter map, which holds
     * the procedure's output parameters.
     */
    public HashMap<String, Object> executeProcedure(String statementId, String dataSourceModuleName, Object parameter)
            throws TranFailException {
        // The procedure's mapped statement is dispatched like any other by its command type, so
        // its declaration decides which of insert, update, delete or selectList runs.
        executeSimpleSql(statementId, dataSourceModuleName, parameter);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>)parameter;
        return (HashMap<String, Object>)map.clone();
    }
    
    /**
     * Dispatches to insert, delete, update or selectList by the statement's command type.
     */
    public Object executeSimpleSql(String statementId, String dataSourceModuleName, Object parameter)
            throws TranFailException {
        SqlSessionFactory sqlSessionFactory = MybatisSqlSessionFactoryManager.getInstance().getSqlSessionFactory();
        // The statement id must already be registered by the manager's initialize. The command
        // type read here selects the method, and each method opens its own connection and commits
        // on its own.
        MappedStatement mappedStatement = sqlSessionFactory.getConfiguration().getMappedStatement(statementId);
        SqlCommandType clazz = mappedStatement.getSqlCommandType();
        if(clazz.equals(SqlCommandType.INSERT)) {
            return insert(statementId, dataSourceModuleName, parameter);
        } else if(clazz.equals(SqlCommandType.DELETE)) {
            return delete(statementId, dataSourceModuleName, parameter);
        } else if(clazz.equals(SqlCommandType.UPDATE)) {
            return update(statementId, dataSourceModuleName, parameter);
        } else if(clazz.equals(SqlCommandType.SELECT)) {
            // Every SELECT goes through selectList, so even a single-row query comes back as a
            // List.
            return selectList(statementId, dataSourceModuleName, parameter);
        } else {
            // Any other command type, such as a flush statement, is refused with code
            // MybatisJavaStep0001 before a connection is taken.
            throw new TranFailException("MybatisJavaStep0001",  "Unknown SqlCommandType for: " + statementId);
        }
	}
    
	@JavaStep
	public Object selectOne(String statementId, String dataSourceModuleName, Object parameter)
			throws TranFailException {
        
        SqlSession session = null;
        Connection connection = null;
        try {
            SqlSessionFactory sqlSessionFactory = MybatisSqlSessionFactoryManager.getInstance().getSqlSessionFactory();
            connection = DataSourceUtils.getConnection(dataSourceModuleName);
            // openSession(Connection) binds the session to the borrowed connection instead of the
            // environment's placeholder data source.
            session = sqlSessionFactory.openSession(connection);
    
			// Substituting the injected context lets mapper expressions resolve against the
			// context's data when no parameter is given.
			if (parameter == null)
				parameter = context;
			// MyBatis throws when the query yields more than one row, which lands in the catch
			// below as MybatisJavaStep0002; no row gives null.
			Object object = session.selectOne(statementId, parameter);
			// The commit runs even for a read, so on success the borrowed connection ends its unit
			// of work through DataSourceUtils before it is released.
			commit(session, connection);
			return object;
		} catch (Exception e) {
			// session and connection may still be null here if getting the factory, the connection
			// or the session failed; rollback checks both. If rollback itself throws, that
			// exception leaves the method without the log entry or the wrapping below.
			rollback(session, connection, e);
			mybatisLog.error("com.icbc.ctp.mybatis.javastep.MybatisJavaStep.selectOne(String, String, String) execute fail", e);
			throw new TranFailException("MybatisJavaStep0002" , "com.icbc.ctp.mybatis.javastep.MybatisJavaStep.selectOne(String, String, String) execute fail", e);
		} finally {
		    // Runs on success and failure alike, after commit or rollback.
		    closeConnection(session, connection);
		}
	}

    @JavaStep
    public List<Object> selectList(String statementId, String dataSourceModuleName, Object parameter)
            throws TranFailException {
        
        SqlSession session = null;
        Connection connection = null;
        try {
            SqlSessionFactory sqlSessionFactory = MybatisSqlSessionFactoryManager.getInstance().getSqlSessionFactory();
            connection = DataSourceUtils.getConnection(dataSourceModuleName);
            session = sqlSessionFactory.openSession(connection);
    
			if (parameter == null)
				parameter = context;
            List<Object> resultList = session.selectList(statementId, parameter);
            commit(session, connection);
            return resultList;
        } catch (Exception e) {
            rollback(session, connection, e);
            mybatisLog.error("com.icbc.ctp.mybatis.javastep.MybatisJavaStep.selectList(String, String, String) execute fail", e);
            throw new TranFailException("MybatisJavaStep0003", "com.icbc.ctp.mybatis.javastep.MybatisJavaStep.selectList(String, String, String) execute fail", e);
        } finally {
            closeConnection(session, connection);
        }
    }
    
	public List<Object> selectList(String statementId, String dataSourceModuleName, Object parameter, int offset, int limit)
			throws TranFailException {
        
        SqlSession session = null;
        Connection connection = null;
        try {
            SqlSessionFactory sqlSessionFactory = MybatisSqlSessionFactoryManager.getInstance().getSqlSessionFactory();
            connection = DataSourceUtils.getConnection(dataSourceModuleName);
            session = sqlSessionFactory.openSession(connection);
            
			if (parameter == null)
				parameter = context;
			// MyBatis skips offset rows and returns at most limit rows after them; offset 20 with
			// limit 10 yields rows 21 to 30 of the result.
			RowBounds rowBounds = new RowBounds(offset, limit);
			List<Object> resultList = session.selectList(statementId,
					parameter, rowBounds);
			commit(session, connection);
			return resultList;
        } catch (Exception e) {
            rollback(session, connection, e);
            mybatisLog.error("com.icbc.ctp.mybatis.javastep.MybatisJavaStep.selectList(String, String, String) execute fail", e);
            throw new TranFailException("MybatisJavaStep0004", "com.icbc.ctp.mybatis.javastep.MybatisJavaStep.selectList(String, String, String) execute fail", e);
        } finally {
            closeConnection(session, connection);
        }
	}

    @JavaStep
    public int insert(String statementId, String dataSourceModuleName, Object parameter)
            throws TranFailException {
        
        SqlSession session = null;
        Connection connection = null;
        try {
            SqlSessionFactory sqlSessionFactory = MybatisSqlSessionFactoryManager.getInstance().getSqlSessionFactory();
            connection = DataSourceUtils.getConnection(dataSourceModuleName);
            session = sqlSessionFactory.openSession(connection);
            
			if (parameter == null)
				parameter = context;
            // The affected row count reported by MyBatis; through executeSimpleSql it comes back
            // boxed as an Integer.
            int affectedRows = session.insert(statementId, parameter);
            commit(session, connection);
            return affectedRows;
        } catch (Exception e) {
            rollback(session, connection, e);
            mybatisLog.error("com.icbc.ctp.mybatis.javastep.MybatisJavaStep.insert(String, String, String) execute fail", e);
            throw new TranFailException("MybatisJavaStep0005", "com.icbc.ctp.mybatis.javastep.MybatisJavaStep.insert(String, String, String) execute fail", e);
        } finally {
            closeConnection(session, connection);
        }
    }
    
    @JavaStep
    public int update(String statementId, String dataSourceModuleName, Object parameter)
            throws TranFailException {
        
        SqlSession session = null;
        Connection connection = null;
        try {
            SqlSessionFactory sqlSessionFactory = MybatisSqlSessionFactoryManager.getInstance().getSqlSessionFactory();
            connection = DataSourceUtils.getConnection(dataSourceModuleName);
            session = sqlSessionFactory.openSession(connection);
            
			if (parameter == null)
				parameter = context;
            int affectedRows = session.update(statementId, parameter);
            commit(session, connection);
            return affectedRows;
        } catch (Exception e) {
            rollback(session, connection, e);
            mybatisLog.error("com.icbc.ctp.mybatis.javastep.MybatisJavaStep.update(String, String, String) execute fail", e);
            throw new TranFailException("MybatisJavaStep0006", "com.icbc.ctp.mybatis.javastep.MybatisJavaStep.update(String, String, String) execute fail", e);
        } finally {
            closeConnection(session, connection);
        }
    }
    
    @JavaStep
    public int delete(String statementId, String dataSourceModuleName, Object parameter)
            throws TranFailException {
        
        SqlSession session = null;
        Connection connection = null;
        try {
            SqlSessionFactory sqlSessionFactory = MybatisSqlSessionFactoryManager.getInstance().getSqlSessionFactory();
            connection = DataSourceUtils.getConnection(dataSourceModuleName);
            session = sqlSessionFactory.openSession(connection);
            
			if (parameter == null)
				parameter = context;
            int affectedRows = session.delete(statementId, parameter);
            commit(session, connection);
            return affectedRows;
        } catch (Exception e) {
            rollback(session, connection, e);
            mybatisLog.error("com.icbc.ctp.mybatis.javastep.MybatisJavaStep.delete(String, String, String) execute fail", e);
            throw new TranFailException("MybatisJavaStep0007", "com.icbc.ctp.mybatis.javastep.MybatisJavaStep.delete(String, String, String) execute fail", e);
        } finally {
            closeConnection(session, connection);
        }
    }
    
    /**
     * Closes the session without closing its connection, then hands the
     * connection back to DataSourceUtils.
     */
    private void closeConnection(SqlSession session, Connection connection) throws TranFailException {
        // session is null when opening it failed. The connection is handed back whether or not a
        // session was opened, including when getConnection failed and it is null.
        if(session != null) {
            // Detaching must come before close, because closing the session ends its transaction
            // together with any connection that transaction still holds.
            setNullTransation(session);
            session.close();
        }
        DataSourceUtils.releaseConnection(connection, null);
    }
    
    private void commit(SqlSession session, Connection connection) throws TransactionException {
        // The dirty flag is cleared first so that session.commit does only MyBatis's own
        // bookkeeping without committing the connection. The real commit is made by
        // DataSourceUtils right after.
        disableMybatisTransation(session);
        session.commit();
        // If this commit throws, the caller's catch treats it like a statement failure and rolls
        // back.
        DataSourceUtils.commit(connection, null);
    }
    
    private void rollback(SqlSession session, Connection connection, Exception e) throws TransactionException {
        // These checks are needed because rollback is reached from failures that happen before the
        // session or the connection exists.
        if(session != null) {
            disableMybatisTransation(session);
            session.rollback();
        }
        if(connection != null) {
            DataSourceUtils.rollback(connection, null, e.getMessage(), e);
        }
    }
    
    /**
     * Clears the session's "dirty" flag so that MyBatis itself does not
     * commit or roll back the connection; DataSourceUtils does that.
     */
    private void disableMybatisTransation(SqlSession session) {
        try {
            // The lookup is on the runtime session class, which must itself declare a boolean
            // field named dirty, because getDeclaredField does not search superclasses.
            Field field = session.getClass().getDeclaredField("dirty");
            field.setAccessible(true);
            field.setBoolean(session, false);
        } catch (Exception e) {
            String errMsg = "disableMybatisTransation error";
            mybatisLog.error(errMsg, e);
        }
    }
    
    /**
     * Detaches the connection from the session's transaction so that
     * closing the session leaves the connection open.
     */
    private void setNullTransation(SqlSession session) {
        try {
            // Walks from the session to its executor field, then to the executor's transaction,
            // whose runtime class must declare a field named connection.
            Field field = session.getClass().getDeclaredField("executor");
            field.setAccessible(true);
            Executor excutor = (Executor)field.get(session);
            Transaction transation = excutor.getTransaction();
            Field field_conn = transation.getClass().getDeclaredField("connection");
            field_conn.setAccessible(true);
            // With the field null, the transaction has no connection to close when the session
            // closes.
            field_conn.set(transation, null);
        } catch (Exception e) {
            String errMsg = "disableMybatisTransation error";
            mybatisLog.error(errMsg, e);
        }
    }
	
}
