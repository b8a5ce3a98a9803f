/*
 * Part of the Oracle stand-in (no Oracle server can be had here; PostgreSQL takes its place): a small
 * JDBC driver that wraps PostgreSQL's driver. Where the code registers Oracle's cursor type (-10) for
 * an OUT parameter, it registers PostgreSQL's REF_CURSOR instead, and Oracle's SYSDATE in statement text
 * becomes PostgreSQL's LOCALTIMESTAMP; everything else goes to PostgreSQL's driver unchanged. Written for
 * this project, not taken from any driver.
 */
package oracle.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts URLs "jdbc:oracle-standin:postgresql://host:port/database" and connects to
 * "jdbc:postgresql://host:port/database".
 */
public class CursorDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:oracle-standin:";

    /** Oracle's cursor type code (OracleTypes.CURSOR). */
    public static final int ORACLE_CURSOR = -10;

    private final Driver postgres = new org.postgresql.Driver();

    static {
        try {
            DriverManager.registerDriver(new CursorDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection con = postgres.connect("jdbc:" + url.substring(URL_PREFIX.length()), info);
        return con == null ? null : (Connection) wrap(Connection.class, con);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return postgres.getPropertyInfo(url, info);
    }

    public int getMajorVersion() {
        return postgres.getMajorVersion();
    }

    public int getMinorVersion() {
        return postgres.getMinorVersion();
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /** Callable statements made by the connection are wrapped too; their -10 becomes REF_CURSOR. */
    private static Object wrap(Class<?> type, final Object target) {
        return Proxy.newProxyInstance(CursorDriver.class.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if ("registerOutParameter".equals(m.getName()) && args.length >= 2
                                && Integer.valueOf(ORACLE_CURSOR).equals(args[1])) {
                            args[1] = Integer.valueOf(Types.REF_CURSOR);
                        }
                        if (m.getName().startsWith("prepare") && args != null && args[0] instanceof String) {
                            args[0] = ((String) args[0]).replaceAll("(?i)\\bsysdate\\b", "localtimestamp");
                        }
                        Object result;
                        try {
                            result = m.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if ("prepareCall".equals(m.getName())) {
                            result = wrap(CallableStatement.class, result);
                        }
                        return result;
                    }
                });
    }
}
