package com.icbc.ctp.jdbc;

import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * The database of the database-access tests: the PostgreSQL of .ci/postgres (started by it when it
 * does not answer), filled with src/test/resources/jdbc-test.sql before the webapp starts; the
 * MariaDB of .ci/mariadb for the procedures that return dynamic result sets.
 */
public final class JdbcTestSupport {

    private static boolean loaded;

    private JdbcTestSupport() {
    }

    /** Loads the test rows once per JVM, then starts the webapp. */
    public static synchronized void start() throws Exception {
        if (!loaded) {
            Connection con;
            try {
                con = connect();
            } catch (SQLException e) {
                run(".ci/postgres", e);
                con = connect();
            }
            try {
                Statement st = con.createStatement();
                st.execute(new String(Files.readAllBytes(new File("src/test/resources/jdbc-test.sql").toPath()), "UTF-8"));
                st.close();
            } finally {
                con.close();
            }
            loaded = true;
        }
        WebApp.url();
    }

    /**
     * Starts the webapp and checks that its data source MARIADB answers: the MariaDB of .ci/mariadb
     * (started by it when it does not), for the procedures that return dynamic result sets.
     */
    public static synchronized void startMariaDb() throws Exception {
        start();
        DataSource ds = (DataSource) FileSystemXmlApplicationContext.get("MARIADB");
        try {
            ds.getConnection().close();
        } catch (SQLException e) {
            run(".ci/mariadb", e);
        }
    }

    private static void run(String script, SQLException cause) throws Exception {
        Process p = new ProcessBuilder(script).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException(script + " failed", cause);
        }
    }

    /** A connection with the settings of the shipped env.properties (auto-commit on). */
    public static Connection connect() throws Exception {
        Properties env = new Properties();
        InputStream in = new FileInputStream("src/main/webapp/WEB-INF/config/contributions/common/env.properties");
        try {
            env.load(in);
        } finally {
            in.close();
        }
        Class.forName(env.getProperty("dbDriver"));
        return DriverManager.getConnection(env.getProperty("dbUrl"), env.getProperty("dbUser"), env.getProperty("dbPassword"));
    }

    /** The first column of the first row of a query with the given parameters, as a string. */
    public static String query(String sql, Object... args) throws Exception {
        Connection con = connect();
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            con.close();
        }
    }
}
