/*
 * Checks that firing the application-information job makes the TCP send module deliver one framed
 * XML report to a listener the test opens on loopback. The shared webapp is started once for the
 * class. The test binds its socket on the module's own ip and port before calling init, accepts
 * the one connection, fires the job and reads until the closing root tag. It then checks the
 * fixed-width header against the XML's length. The finally block terminates the module and closes
 * the listener, so the port is free for later runs.
 */
package com.icbc.ctp.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.mx.MxTestSupport;
import com.icbc.ctp.tc.services.TCPSendDataService;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AppInfoNotifyTcpJob sends the application information through the module SocketSendDataService
 * (TCPSendDataService over CindyTCPClient) to the monitoring centre's TCP receiver, here a socket of
 * the test on loopback.
 */
public class SocketSendDataServiceTest {

    @BeforeClass
    public static void start() throws Exception {
        MxTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MxTestSupport.stop();
    }

    @Test
    public void theJobSendsTheFramedApplicationInformation() throws Exception {
        TCPSendDataService service = (TCPSendDataService) MxTestSupport.module("SocketSendDataService");
        // A backlog of 1 on the module's configured address is enough, since the module opens a
        // single connection; the socket must be bound before init, or the client has nothing to
        // connect to.
        ServerSocket receiver = new ServerSocket(service.getPort(), 1, InetAddress.getByName(service.getIp()));
        try {
            // the client connects at init: now that the receiver listens
            service.init();
            Socket c = receiver.accept();
            // Without a read timeout, read would block for good if the job sent nothing; with it,
            // the test fails after 10 s.
            c.setSoTimeout(10000);
            MxTestSupport.fire("AppInfoNotifyTcpJob");
            String frame = read(c.getInputStream(), "</APPROOT>");
            // Everything before "<?xml" is the header; if no XML arrived, indexOf gives -1 and
            // substring throws.
            String xml = frame.substring(frame.indexOf("<?xml"));
            // 12-character header (length of the rest: xml + 38), 14 + 24 fixed characters
            assertEquals(String.format("%04d", xml.length() + 38) + "00000000" + "10000000000000"
                    + "000000000000000000000000", frame.substring(0, 50));
            // For a 500-character XML the header must begin with "0538", the length plus 38.
            assertTrue(xml, xml.contains("type=\"BAMC_APPINFO_REPORT\"") && xml.contains("mode=\"syn\"")
                    && xml.contains("<APPSNAME>F-CTP</APPSNAME>") && xml.contains("<SITE>127.0.0.1</SITE>"));
            c.close();
        } finally {
            // The module is terminated before the receiver is closed, so its client is not left
            // writing to a closed port.
            service.terminate();
            receiver.close();
        }
    }

    /**
     * Reads until the end marker is in the text read so far, or until the stream ends.
     */
    private static String read(InputStream in, String end) throws Exception {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        while (sb.indexOf(end) < 0) {
            int n = in.read(buf);
            // A negative count means the peer closed; the partial text is returned, so the
            // assertions fail instead of looping.
            if (n < 0) {
                break;
            }
            // ISO-8859-1 turns each byte into one character, so the header's length is counted in
            // bytes.
            sb.append(new String(buf, 0, n, "ISO-8859-1"));
        }
        return sb.toString();
    }
}
