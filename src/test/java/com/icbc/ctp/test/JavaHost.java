package com.icbc.ctp.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The standalone host (com.icbc.ctp.core.runtime.JAVAHost) in a child JVM on the test classpath,
 * run and stopped as a user does from the shell.
 *
 * <pre>
 * File dir = JavaHost.prepare("host-a");  // target/host-a: a webapp copy as WebApp.copy makes, with a free adminPort
 * JavaHost host = JavaHost.start(dir);    // JAVAHost warRealPath=dir/; returns once its JMX connector is bound or it ended
 * int code = host.stop();                 // JAVAHostJmxManager warRealPath=dir/ stop; the host's exit code
 * int client = host.restart();            // JAVAHostJmxManager warRealPath=dir/ restart; the client's exit code
 * String out = host.output();             // what the host wrote (stdout and stderr)
 * </pre>
 */
public final class JavaHost {

    private final Process process;

    private final File out;

    private final File dir;

    private JavaHost(Process process, File out, File dir) {
        this.process = process;
        this.out = out;
        this.dir = dir;
    }

    /** target/name as WebApp.copy makes it, whose env.properties names a free adminPort. */
    public static File prepare(String name) throws IOException {
        File dir = WebApp.copy(new File("target", name).getAbsoluteFile());
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        Files.write(new File(dir, "WEB-INF/config/contributions/common/env.properties").toPath(),
                ("\nadminPort=" + port + "\n").getBytes("ISO-8859-1"), StandardOpenOption.APPEND);
        return dir;
    }

    /** Starts JAVAHost on dir; returns once its JMX connector is bound or the host has ended (at most 60 s). */
    public static JavaHost start(File dir) throws Exception {
        File out = new File(dir.getPath() + ".out");
        JavaHost host = new JavaHost(java(out, "com.icbc.ctp.core.runtime.JAVAHost", dir), out, dir);
        int port = Integer.parseInt(env(dir).getProperty("adminPort").trim());
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && host.process.isAlive();) {
            try {
                if (Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", port).list()).contains("jmxrmi")) {
                    return host;
                }
                Thread.sleep(100);
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        return host;
    }

    /** Stops the host through JAVAHostJmxManager and gives the host's exit code. */
    public int stop() throws Exception {
        File clientOut = new File(dir.getPath() + ".stop.out");
        java(clientOut, "com.icbc.ctp.core.runtime.JAVAHostJmxManager", dir, "stop").waitFor(60, TimeUnit.SECONDS);
        return waitFor(30);
    }

    /** Restarts the host through JAVAHostJmxManager and gives the client's exit code; -1 when it is still running. */
    public int restart() throws Exception {
        Process client = java(new File(dir.getPath() + ".restart.out"), "com.icbc.ctp.core.runtime.JAVAHostJmxManager", dir, "restart");
        return client.waitFor(60, TimeUnit.SECONDS) ? client.exitValue() : -1;
    }

    /** Waits for the host to end and gives its exit code; -1 when it is still running. */
    public int waitFor(long seconds) throws InterruptedException {
        return process.waitFor(seconds, TimeUnit.SECONDS) ? process.exitValue() : -1;
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    public String output() throws IOException {
        return new String(Files.readAllBytes(out.toPath()), "UTF-8");
    }

    public void kill() {
        process.destroyForcibly();
    }

    private static Process java(File out, String mainClass, File dir, String... more) throws IOException {
        String[] cmd = new String[5 + more.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = mainClass;
        cmd[4] = "warRealPath=" + dir.getAbsolutePath() + File.separator;
        System.arraycopy(more, 0, cmd, 5, more.length);
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    }

    private static Properties env(File dir) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(new File(dir, "WEB-INF/config/contributions/common/env.properties"));
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }
}
