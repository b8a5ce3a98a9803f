package com.icbc.ctp.mx;

import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.tc.services.UDPSendDataService;
import com.icbc.ctp.test.WebApp;

import java.io.Closeable;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Scanner;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;

/**
 * The monitoring tests' platform: the started webapp whose MonitorManager (common/mx-modules.xml,
 * host localhost) holds the configuration of mx-test.sql, every switch open; the monitoring centre's
 * receivers are the tests' own sockets on loopback.
 */
public final class MxTestSupport {

    public static final String HOST = "localhost";

    private MxTestSupport() {
    }

    /** Starts the webapp, loads mx-test.sql (server port: the webapp's) and reloads MonitorManager. */
    public static void start() throws Exception {
        JdbcTestSupport.start();
        InputStream in = MxTestSupport.class.getResourceAsStream("mx-test.sql");
        String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        Connection con = JdbcTestSupport.connect();
        try {
            con.createStatement().execute(sql);
        } finally {
            con.close();
        }
        sql("insert into ctp_mx_server_info values (?, ?, ?)", HOST, "127.0.0.1", new URL(WebApp.url()).getPort());
        MonitorManager.getInstance().init();
    }

    /**
     * Closes every switch and ARM again (no rows for the host) and leaves no statistics period, so
     * that other tests, and the next start, run unmonitored.
     */
    public static void stop() throws Exception {
        sql("delete from ctp_mx_monitor_flag where hostname = ?", HOST);
        sql("delete from ctp_mx_arm_config where hostname = ?", HOST);
        sql("delete from ctp_mx_statistics_period");
        MonitorManager.getInstance().init();
    }

    public static void sql(String sql, Object... args) throws Exception {
        Connection con = JdbcTestSupport.connect();
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.execute();
        } finally {
            con.close();
        }
    }

    public static Object module(String id) throws Exception {
        return FileSystemXmlApplicationContext.get(id);
    }

    /** Runs the operation through the operation factory (the OP container, the listener chains). */
    public static Context run(String name) throws Exception {
        Context ctx = ContextUtil.create();
        ((OpAssemblyFactory) module("operationFactory")).createOperation(name).doExecute(ctx);
        return ctx;
    }

    /** Fires the job of quartz_jobs.xml now, through the webapp's scheduler. */
    public static void fire(String job) throws Exception {
        scheduler().triggerJob(JobKey.jobKey(job, "mx"));
    }

    /** The scheduler that web.xml's QuartzInitializerListener started from WEB-INF/classes/quartz.properties. */
    public static Scheduler scheduler() {
        Scheduler scheduler = SchedulerRepository.getInstance().lookup("ctpScheduler");
        if (scheduler == null) {
            throw new AssertionError("the webapp's Quartz scheduler ctpScheduler is not running");
        }
        return scheduler;
    }

    /** The monitoring centre's UDP receiver of one kind of record (a key of UDPSendDataService's ports). */
    public static final class UdpSink implements Closeable {

        private final DatagramSocket socket;

        public UdpSink(String key) throws Exception {
            UDPSendDataService service = (UDPSendDataService) module("UDPSendDataService");
            socket = new DatagramSocket(service.getPort(key), InetAddress.getByName(service.getIp()));
        }

        /** The first packet (GBK text) holding text within ms; null when none came. */
        public String receive(String text, long ms) throws Exception {
            byte[] buf = new byte[65536];
            for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    return null;
                }
                String s = new String(p.getData(), 0, p.getLength(), "GBK");
                if (s.contains(text)) {
                    return s;
                }
            }
            return null;
        }

        /** The next count packets holding text (in any order), joined; fails when fewer came within ms. */
        public String receive(String text, int count, long ms) throws Exception {
            StringBuilder all = new StringBuilder();
            long end = System.currentTimeMillis() + ms;
            for (int i = 0; i < count; i++) {
                String s = receive(text, Math.max(1, end - System.currentTimeMillis()));
                if (s == null) {
                    throw new AssertionError(i + " of " + count + " packets with " + text + ": " + all);
                }
                all.append(s);
            }
            return all.toString();
        }

        public void close() {
            socket.close();
        }
    }
}
