/*
 * Starts the standalone host through JavaHost and checks its lifecycle from outside. The host
 * stays alive until it is stopped or restarted over JMX. Its JMX connector accepts only the admin
 * credentials read from the prepared env.properties. It ends with status 1 when no modules.xml is
 * left under the contributions. One test instead starts a JMX connector server in this JVM on
 * loopback sockets and checks that closing the connection from MBeanServerFactory also closes its
 * connector. Each host test prepares its own directory, starts the host from it, and calls kill()
 * in a finally block, so a failed assertion leaves no host running.
 */
package com.icbc.ctp.core.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.ctp.infra.management.MBeanServerFactory;
import com.icbc.ctp.infra.management.ext.JmxServiceUrlHelper;
import com.icbc.ctp.test.JavaHost;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.junit.Test;

/**
 * The standalone host from the shell: JAVAHost, stopped by JAVAHostJmxManager over JMX.
 */
public class JAVAHostTest {

    @Test
    public void hostRunsUntilStoppedOverJmx() throws Exception {
        JavaHost host = JavaHost.start(JavaHost.prepare("host-run"));
        try {
            // Every assertion passes the host's output as its message, so a failure shows what the
            // host printed.
            assertTrue(host.output(), host.isAlive());
            // stop() must return 0, and the output must then hold the line the host prints when it
            // stops.
            assertEquals(host.output(), 0, host.stop());
            assertTrue(host.output(), host.output().contains("stop application process end"));
        } finally {
            // kill() also runs after a successful stop, so here it is called on a host that may
            // already have ended.
            host.kill();
        }
    }

    @Test
    public void restartOverJmxKeepsTheHostRunning() throws Exception {
        JavaHost host = JavaHost.start(JavaHost.prepare("host-restart"));
        try {
            // restart() must return 0; the host must still be alive afterwards, and a later stop
            // must still return 0.
            assertEquals(host.output(), 0, host.restart());
            assertTrue(host.output(), host.output().contains("restart application process end"));
            assertTrue(host.output(), host.isAlive());
            assertEquals(host.output(), 0, host.stop());
        } finally {
            host.kill();
        }
    }

    @Test
    public void jmxConnectorLetsInOnlyTheAdminAccount() throws Exception {
        // The directory is kept because the admin port, user and password are read from its
        // env.properties.
        File dir = JavaHost.prepare("host-auth");
        JavaHost host = JavaHost.start(dir);
        try {
            Properties env = new Properties();
            InputStream in = new FileInputStream(new File(dir, "WEB-INF/config/contributions/common/env.properties"));
            try {
                env.load(in);
            } finally {
                in.close();
            }
            JMXServiceURL url = new JMXServiceURL(JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", Integer.parseInt(env.getProperty("adminPort").trim()), null));
            // Two attempts that must be refused: first no credentials at all, then the admin user
            // with a wrong password. Each must end in SecurityException.
            for (Object credentials : new Object[] { null, new String[] { env.getProperty("adminUser"), "not the password" } }) {
                try {
                    JMXConnectorFactory.connect(url, Collections.singletonMap(JMXConnector.CREDENTIALS, credentials)).close();
                    // Reached only if the connection was accepted. The cast works for both
                    // entries, because null casts to String[] and Arrays.toString prints it as
                    // null.
                    fail("connected with " + Arrays.toString((String[]) credentials));
                } catch (SecurityException e) {
                }
            }
            // The real admin user and password must connect, and the host must still be alive
            // after the refused attempts.
            JMXConnectorFactory.connect(url, Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { env.getProperty("adminUser"), env.getProperty("adminPassword") })).close();
            assertTrue(host.output(), host.isAlive());
        } finally {
            host.kill();
        }
    }

    @Test
    public void mbeanServerConnectionClosesItsConnector() throws Exception {
        // The server binds its RMI sockets on loopback and hands clients LoopbackSockets, so every
        // call in this test stays on the local machine.
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int port) throws IOException {
                // Backlog 0 makes ServerSocket use its default backlog. Only the port comes from
                // RMI; the address is always loopback.
                return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            }
        });
        env.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, new LoopbackSockets());
        // The URL names no port, so the connector picks one; after start() the server's address
        // carries what a client needs to connect to the platform MBean server.
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi://127.0.0.1"), env,
                ManagementFactory.getPlatformMBeanServer());
        server.start();
        try {
            // MBeanServerFactory connects to the address that the started server reports.
            MBeanServerConnection connection = MBeanServerFactory.getMBeanServer(server.getAddress().toString(), null, null, null, null);
            // At least one MBean proves the connection works, and exactly one connection id shows
            // it is the server's only client.
            assertTrue(connection.getMBeanCount() > 0);
            assertEquals(1, server.getConnectionIds().length);
            ((Closeable) connection).close();
            assertEquals(0, server.getConnectionIds().length);
        } finally {
            server.stop();
        }
    }

    /** Sends the calls of a connector made in this JVM to the loopback address. */
    static class LoopbackSockets implements RMIClientSocketFactory, Serializable {
        /**
         * The host argument is ignored, so clients always reach loopback on the given port. The
         * class is Serializable because an RMI client socket factory is sent to clients with the
         * stub.
         */
        public Socket createSocket(String host, int port) throws IOException {
            return new Socket(InetAddress.getLoopbackAddress(), port);
        }
    }

    @Test
    public void contributionsWithoutModulesFileStopTheStart() throws Exception {
        File dir = JavaHost.prepare("host-nomodules");
        // Before the start, deletes every file under the contributions tree whose name ends with
        // modules.xml; directories and other files stay.
        Files.walkFileTree(new File(dir, "WEB-INF/config/contributions").toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                if (f.getFileName().toString().endsWith("modules.xml")) {
                    Files.delete(f);
                }
                return FileVisitResult.CONTINUE;
            }
        });
        JavaHost host = JavaHost.start(dir);
        try {
            // waitFor(60) must report 1, meaning the host ended on its own, and the output must
            // name the missing modules.xml.
            assertEquals(host.output(), 1, host.waitFor(60));
            assertTrue(host.output(), host.output().contains("IocFileLoader doload modules.xml not find."));
        } finally {
            host.kill();
        }
    }
}
