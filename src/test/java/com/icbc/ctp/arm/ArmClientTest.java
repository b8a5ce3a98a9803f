package com.icbc.ctp.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.arm.netty.client.ArmMessageClient;
import com.icbc.ctp.mx.MxTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ARM listeners of the started webapp send an operation's start and end timing messages through
 * the module ArmMessageClient (Netty), one connection each, to the ARM receiver: here a socket of the
 * test on loopback.
 */
public class ArmClientTest {

    private static ServerSocket receiver;

    private static final BlockingQueue<String> MESSAGES = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void start() throws Exception {
        MxTestSupport.start();
        ArmMessageClient client = (ArmMessageClient) MxTestSupport.module("ArmMessageClient");
        receiver = new ServerSocket(client.getPort(), 50, InetAddress.getByName(client.getIp()));
        Thread t = new Thread("arm receiver") {
            public void run() {
                try {
                    while (true) {
                        Socket s = receiver.accept();
                        InputStream in = s.getInputStream();
                        ByteArrayOutputStream msg = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0;) {
                            msg.write(buf, 0, n);
                        }
                        s.close();
                        // the test's operation only (a timer of the user control runs one too)
                        if (msg.toString("GBK").contains("<TRANCODE>mxtest.mxping</TRANCODE>")) {
                            MESSAGES.add(msg.toString("GBK"));
                        }
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        receiver.close();
        MxTestSupport.stop();
    }

    @Test
    public void anOperationSendsItsStartAndEnd() throws Exception {
        MxTestSupport.run("mxtest.mxping");
        String both = MESSAGES.poll(5, TimeUnit.SECONDS) + MESSAGES.poll(5, TimeUnit.SECONDS);
        assertEquals(both, 2, both.split("type=\"BAMC_ARMTIME_RECV\"").length - 1);
        assertTrue(both, both.contains("<NODENUM>1</NODENUM>"));
        assertTrue(both, both.contains("<STATFLAG>1</STATFLAG><INOUTFLAG>1</INOUTFLAG>")
                && both.contains("<STATFLAG>3</STATFLAG><INOUTFLAG>2</INOUTFLAG>"));

        // with its ARM switch closed the operation sends nothing
        MonitorManager.getInstance().getArmConfig().setConfig("MXTEST.mxping", "2", 100000, "0");
        MxTestSupport.run("mxtest.mxping");
        assertNull(MESSAGES.poll(1, TimeUnit.SECONDS));
    }
}
