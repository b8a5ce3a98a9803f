/*
 * Wraps the MyBatis Executor update call and both query calls, timing each one with the wall
 * clock. A successful call is described and logged at debug only when debug is enabled, so
 * describe does no work otherwise. A failing call is always logged at error with its exception and
 * then rethrown unchanged.
 */
package com.icbc.ctp.mybatis.interceptor;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Properties;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * Logs every MyBatis statement to the MyBatis log: statement id, SQL and parameter with the time
 * taken at debug level, and the statement that failed at error level.
 */
@Intercepts({
		// Each signature names an Executor method by its exact parameter list, and the args in
		// intercept follow that list, so args[0] is the statement and args[1] its parameter.
		@Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }),
		@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
				RowBounds.class, ResultHandler.class }),
		@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
				RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class }) })
public class MybatisInterceptor implements Interceptor {

	private static final Log mybatisLog = LogFactory.getMybatisLog();

	public Object intercept(Invocation invocation) throws Throwable {
		Object[] args = invocation.getArgs();
		MappedStatement ms = (MappedStatement) args[0];
		Object parameter = args[1];
		long start = System.currentTimeMillis();
		try {
			Object result = invocation.proceed();
			if (mybatisLog.isDebugEnabled()) {
				mybatisLog.debug("MybatisInterceptor", describe(ms, parameter, args) + " cost:"
						+ (System.currentTimeMillis() - start) + "ms");
			}
			return result;
		} catch (Exception e) {
			mybatisLog.error("MybatisInterceptor", describe(ms, parameter, args) + " failed", e);
			throw e;
		}
	}

	private String describe(MappedStatement ms, Object parameter, Object[] args) {
		try {
			// The six-argument query already carries its BoundSql at index 5; the other calls
			// rebuild it from the parameter.
			BoundSql boundSql = args.length == 6 ? (BoundSql) args[5] : ms.getBoundSql(parameter);
			// Runs of whitespace collapse to single spaces, so a multi-line SQL statement is
			// logged on one line.
			return "[" + ms.getId() + "] " + boundSql.getSql().replaceAll("\\s+", " ").trim() + " parameter:" + parameter;
		} catch (Exception e) {
			// the SQL itself may be what fails to build
			return "[" + ms.getId() + "]";
		}
	}

	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	public void setProperties(Properties properties) {
	}
}
