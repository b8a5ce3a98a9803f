package com.icbc.ctp.core.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.test.JavaHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.junit.Test;

/**
 * The standalone host from the shell: JAVAHost, stopped by JAVAHostJmxManager over JMX.
 */
public class JAVAHostTest {

    @Test
    public void hostRunsUntilStoppedOverJmx() throws Exception {
        JavaHost host = JavaHost.start(JavaHost.prepare("host-run"));
        try {
            assertTrue(host.output(), host.isAlive());
            assertEquals(host.output(), 0, host.stop());
            assertTrue(host.output(), host.output().contains("stop application process end"));
        } finally {
            host.kill();
        }
    }

    @Test
    public void contributionsWithoutModulesFileStopTheStart() throws Exception {
        File dir = JavaHost.prepare("host-nomodules");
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
            assertEquals(host.output(), 1, host.waitFor(60));
            assertTrue(host.output(), host.output().contains("IocFileLoader doload modules.xml not find."));
        } finally {
            host.kill();
        }
    }
}
