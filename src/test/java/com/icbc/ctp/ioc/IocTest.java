/*
 * Checks the module container that the started webapp builds, through the static
 * FileSystemXmlApplicationContext accessors. It covers property and reference injection, lazy and
 * session modules, the order of reinitialisation, decoded env values and the refusal of a faulty
 * module file. The nested Probe and Processor are the classes the test module file names. They log
 * each lifecycle callback into the shared EVENTS list, and the reinit test clears that list and
 * compares it in full. startWebApp must run first, because every test reads modules from the
 * running container.
 */
package com.icbc.ctp.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.cte.base.CTEConstance;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.context.ApplicationContextAware;
import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;
import com.icbc.ctp.ioc.processor.ModuleFactoryAfterProcessor;
import com.icbc.ctp.ioc.processor.ModuleFactoryPostProcessor;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module container as the started webapp uses it, on the modules of
 * src/test/webapp/.../common/startup-test-modules.xml.
 */
public class IocTest {

    /**
     * Probe and Processor append to this list and the test thread reads it. The reinit is
     * triggered by an HTTP request, so callbacks may run on a webapp thread, which is why the list
     * is synchronized. Entries build up across tests, and only the reinit test clears the list.
     */
    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startWebApp() {
        // Called only for its side effect of starting the webapp, so the container exists before
        // any test runs; the return value is dropped.
        WebApp.url();
    }

    @Test
    public void modulesAreMadeAndWiredFromTheModuleFiles() throws Exception {
        Probe a = (Probe) FileSystemXmlApplicationContext.get("probeA");
        Probe b = (Probe) FileSystemXmlApplicationContext.get("probeB");
        assertEquals("A", a.name);
        assertEquals(7, a.count);
        assertTrue(a.flag);
        assertEquals("ctp/UTF-8", a.label);
        // Only the static setShared writes shared, so this value shows the container called a
        // static setter.
        assertEquals("static", Probe.shared);
        // probeB must be the object that getInstance returns, not a fresh instance, and probeA's
        // reference must point to that same object.
        assertSame(Probe.getInstance(), b);
        assertSame(b, a.other);
        // List equality compares each element with equals, which Probe does not override, so the
        // second item must be the very probeB instance.
        assertEquals(Arrays.<Object>asList("one", b), a.items);
        assertEquals("ctp", a.table.get("db").get("user"));
        // setApplicationContext received the factory itself.
        assertSame(FileSystemXmlApplicationContext.getFactory(), a.context);
        assertTrue(a.initialised);
    }

    /** The status page closes the modules and makes them anew, running every step in order. */
    @Test
    public void reinitDestroysInReverseAndRunsProcessorsByPriority() throws Exception {
        EVENTS.clear();
        // The servlet request closes and rebuilds the modules, and its page must report success
        // before the logged order is checked.
        assertTrue(WebApp.get("/CTPStartupServlet").contains("CTPStartupServlet init ok"));
        // The comparison is exact, so any extra callback fails the test. The destroy callbacks
        // come first, then the post-processor named early before the one named late, then the
        // aware callbacks, then init (only for A), and finally the after-processors in the same
        // priority order.
        assertEquals(Arrays.asList("destroy:A", "destroy:B", "post:early", "post:late", "aware:B", "aware:A", "init:A",
                "after:early", "after:late"), new ArrayList<String>(EVENTS));
    }

    @Test
    public void lazyModulesWaitAndSessionModulesAreNewEachTime() throws Exception {
        FileSystemXmlApplicationContext factory = FileSystemXmlApplicationContext.getFactory();
        // A lazy module is not in the start list, while an eager one such as probeA is.
        assertFalse(factory.getStartList().contains("probeLazy"));
        assertTrue(factory.getStartList().contains("probeA"));
        // Once the lazy module has been made on demand, later lookups return the cached instance.
        assertSame(factory.getModule("probeLazy"), factory.getModule("probeLazy"));
        // A session module is made anew on every lookup.
        assertNotSame(factory.getModule("sessCtx.probeCart"), factory.getModule("sessCtx.probeCart"));
        List<String> sessionIds = new ArrayList<String>();
        // The ids are copied into a list so that contains can be used on them.
        for (String id : factory.getSessionModules()) {
            sessionIds.add(id);
        }
        assertTrue(sessionIds.contains("sessCtx.probeCart"));
        // An unknown id gives null rather than an exception.
        assertEquals(null, factory.getModule("noSuchModule"));
    }

    /** Modules that refer to each other get one instance of each other. */
    @Test
    public void modulesReferringToEachOther() throws Exception {
        Probe a = (Probe) FileSystemXmlApplicationContext.get("probeRingA");
        assertSame(FileSystemXmlApplicationContext.get("probeRingB"), a.other);
        // A's other is B, and B's other is A again. So for this cycle to close, one of the two
        // must have been handed to the other before its own wiring finished.
        assertSame(a, a.other.other);
    }

    /** ${dbPassword}, written [decode]... in env.properties, reaches the data source decoded, as getEnvProperty gives it. */
    @Test
    public void encodedEnvValuesReachModulesDecoded() throws Exception {
        // The data source receives the same value that getEnvProperty returns, not the encoded
        // text written in env.properties.
        assertEquals("ctp", ((BasicDataSource) FileSystemXmlApplicationContext.get("ORACLEJDBC")).getPassword());
        assertEquals("ctp", CTEConstance.getEnvProperty("dbPassword"));
    }

    /** A module file that fails to read is refused whole, and the running modules stay. */
    @Test
    public void faultyModuleFilesLeaveTheRunningModules() throws Exception {
        Object a = FileSystemXmlApplicationContext.get("probeA");
        // The placeholder's key is meant to be missing from env.properties, so reading this module
        // fails.
        String xml = "<modules><module id='x' class='java.lang.Object'><property name='p' value='${noSuchKey}'/></module></modules>";
        try {
            FileSystemXmlApplicationContext.getFactory().refresh(new ByteArrayInputStream(xml.getBytes("UTF-8")), "faulty");
            fail(xml);
        } catch (ModulesException e) {
            // The error names the source passed to refresh, here "faulty".
            assertTrue(e.getMessage(), e.getMessage().contains("faulty"));
        }
        // The failed refresh left the running probeA in place.
        assertSame(a, FileSystemXmlApplicationContext.get("probeA"));
    }

    /** A module of the test module file: keeps what the container gives it and logs its life. */
    public static class Probe implements ApplicationContextAware {

        /**
         * The single object that getInstance returns, which the module file declares as probeB. It
         * is created when the class loads, with every field at its default.
         */
        private static final Probe INSTANCE = new Probe();

        static String shared;

        String name;

        int count;

        boolean flag;

        String label;

        Probe other;

        List<Object> items;

        Map<String, Map<String, String>> table;

        ApplicationContext context;

        boolean initialised;

        public static Probe getInstance() {
            return INSTANCE;
        }

        public static void setShared(String s) {
            shared = s;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setOther(Probe other) {
            this.other = other;
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }

        public void setTable(Map<String, Map<String, String>> table) {
            this.table = table;
        }

        /**
         * The log entry uses the current name, so "aware:A" in the reinit test shows that
         * properties are set before this callback.
         */
        public void setApplicationContext(ApplicationContext context) {
            this.context = context;
            EVENTS.add("aware:" + name);
        }

        /**
         * Sets the flag the wiring test checks and logs the init step. Only A's init appears in
         * the reinit order.
         */
        public void init() {
            initialised = true;
            EVENTS.add("init:" + name);
        }

        public void destroy() {
            EVENTS.add("destroy:" + name);
        }
    }

    /** Logs when the container runs it as post- and after-processor. */
    public static class Processor implements ModuleFactoryPostProcessor, ModuleFactoryAfterProcessor {

        private String name;

        private int priority;

        public void setName(String name) {
            this.name = name;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        /**
         * The reinit test, named for ordering processors by priority, expects the processor named
         * early ahead of late in both phases.
         */
        public int getPriority() {
            return priority;
        }

        public void postProcessModuleFactory(ConfigurableApplicationContext factory) {
            EVENTS.add("post:" + name);
        }

        public void afterProcessModuleFactory(ConfigurableApplicationContext factory) {
            EVENTS.add("after:" + name);
        }
    }
}
