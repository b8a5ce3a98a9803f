package com.icbc.ctp.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application, started once per test JVM in embedded Jetty 9.4 on a free loopback port.
 * <p>
 * The first call of {@link #url()}, {@link #dir()}, {@link #get} or {@link #post} copies
 * src/main/webapp to target/test-webapp, lays src/test/webapp over it (the tests' own definitions:
 * operations, flows, SQL, *modules.xml files...; an env.properties there is appended to the shipped
 * one, so its keys add to or override the shipped keys) and starts Jetty on that exploded copy at
 * {@link #CONTEXT_PATH}, JSP included. The webapp runs on the test JVM's own classes, so a test may
 * also reach the started platform directly (FileSystemXmlApplicationContext.get, CTEConstance...).
 * Jetty stops, and the platform with it, when the JVM ends.
 *
 * <pre>
 * String page = WebApp.get("/CTPStartupServlet");     // GET http://127.0.0.1:port/ctp/CTPStartupServlet
 * String answer = WebApp.post("/demo.op", "a=1&amp;b=2"); // form POST; error answers give their body too
 * HttpURLConnection c = WebApp.open("/demo.op");        // for status, headers, cookies
 * </pre>
 */
public final class WebApp {

    public static final String CONTEXT_PATH = "/ctp";

    private static final File DIR = new File("target/test-webapp").getAbsoluteFile();

    private static Server server;

    private static String url;

    private WebApp() {
    }

    /** http://127.0.0.1:port/ctp of the started webapp. */
    public static synchronized String url() {
        if (server == null) {
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("the webapp did not start", e);
            }
        }
        return url;
    }

    /** The exploded webapp folder that Jetty runs (getRealPath("/")). */
    public static File dir() {
        url();
        return DIR;
    }

    public static String get(String path) throws IOException {
        return read(open(path));
    }

    public static String post(String path, String form) throws IOException {
        HttpURLConnection c = open(path);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return read(c);
    }

    /** A connection to path (below the context path), not yet sent. */
    public static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL(url() + path).openConnection();
    }

    /** The body of the answer, read as UTF-8, whatever its status. */
    public static String read(HttpURLConnection c) throws IOException {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }

    /**
     * Empties dir, then copies src/main/webapp and src/test/webapp into it (see the class comment).
     */
    public static File copy(File dir) throws IOException {
        delete(dir.toPath());
        copyTree(new File("src/main/webapp").toPath(), dir.toPath());
        copyTree(new File("src/test/webapp").toPath(), dir.toPath());
        return dir;
    }

    private static void start() throws Exception {
        copy(DIR);
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(DIR.getPath(), CONTEXT_PATH);
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        // JSP through apache-jsp
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        server.setHandler(context);
        server.setStopAtShutdown(true);
        server.start();
        url = "http://127.0.0.1:" + connector.getLocalPort() + CONTEXT_PATH;
    }

    private static void copyTree(final Path from, final Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes a) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(d).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                Path target = to.resolve(from.relativize(f).toString());
                if (f.getFileName().toString().equals("env.properties") && Files.exists(target)) {
                    Files.write(target, new byte[] { '\n' }, StandardOpenOption.APPEND);
                    Files.write(target, Files.readAllBytes(f), StandardOpenOption.APPEND);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void delete(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        Files.walkFileTree(p, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                Files.delete(f);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException {
                Files.delete(d);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
