/*
 * Compiles a small step class into a dynamic class folder, runs the operation that uses it, and
 * recompiles it with another greeting. It then checks that the new class is used only after a JMX
 * refresh of the class loader service. compile writes and compiles the source. run builds the
 * operation through the operationFactory bean and returns the greeting its step set. The test
 * turns dynamic update on and points the service at the folder, and it undoes both in finally.
 */
package com.icbc.ctp.classloader;

import static org.junit.Assert.assertEquals;

import com.icbc.ctp.classloader.service.CTPClassLoaderService;
import com.icbc.ctp.classloader.util.RefreshResult;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.ObjectName;
import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * An op step class in the dynamic class folder, changed at run time and refreshed over JMX.
 */
public class StepClassLoadingTest {

    /**
     * Used both as compile's output folder and as the class folder given to the service. It is
     * absolute so that both resolve the same path.
     */
    private static final File DIR = new File("target/et-dynclasses").getAbsoluteFile();

    private static void compile(String greeting) throws Exception {
        File src = new File("target/et-dynsrc/etdyn/Greeting.java");
        src.getParentFile().mkdirs();
        // The step writes the given greeting to the context key greeting and returns 0, so run can
        // tell which version of the class ran.
        Files.write(src.toPath(), ("package etdyn;\n"
                + "public class Greeting extends com.icbc.ctp.core.impl.OperationStep {\n"
                + "  protected int execute(com.icbc.ctp.core.IContext c) throws com.icbc.cte.base.TranFailException {\n"
                + "    c.setValueAt(\"greeting\", \"" + greeting + "\");\n    return 0;\n  }\n}\n").getBytes("UTF-8"));
        // 0 is the compiler's success code. Compiling against the current class path lets the
        // source see OperationStep and IContext.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), "-d", DIR.getPath(), src.getPath()));
    }

    private static Object run() throws Exception {
        OpAssemblyFactory factory = (OpAssemblyFactory) FileSystemXmlApplicationContext.get("operationFactory");
        Context ctx = ContextUtil.create();
        factory.createOperation("enginetest.etdyn").doExecute(ctx);
        return ctx.get("greeting");
    }

    @Test
    public void changedStepClassIsReloadedOnRefresh() throws Exception {
        WebApp.url();
        CTPClassLoaderService service = (CTPClassLoaderService) FileSystemXmlApplicationContext.get("ctpClassLoaderService");
        compile("v1");
        PropertyConfigurer.getPros().setProperty("enableDynamicUpdate", "true");
        service.setDynClassDir(DIR.getPath());
        try {
            assertEquals("v1", run());
            // The first run records etdyn.Greeting as used by the greet step of
            // enginetest/etdyn.opg.
            assertEquals(Arrays.asList("enginetest/etdyn.opg$greet"),
                    OpIdAndOpStepIdReferenceRelation.getInstance().getClassAndOpRelation().get("etdyn.Greeting"));

            compile("v2");
            File classFile = new File(DIR, "etdyn/Greeting.class");
            // Moves the new class file's time 2000 ms ahead, so it differs from v1's even when
            // both compiles happen close together.
            classFile.setLastModified(classFile.lastModified() + 2000);
            // Still v1: recompiling alone does not change what runs.
            assertEquals("v1", run());
            // Calls refreshDynClassDir(true) by its JMX name. The result lists the classes it
            // updated and the operations it rebuilt.
            RefreshResult result = (RefreshResult) ManagementFactory.getPlatformMBeanServer().invoke(
                    new ObjectName("ctp:type=classloader,name=CTPClassLoaderService"), "refreshDynClassDir",
                    new Object[] { Boolean.TRUE }, new String[] { "boolean" });
            assertEquals(Arrays.asList("etdyn.Greeting"), result.getUpdatedClasses());
            assertEquals(Arrays.asList("enginetest/etdyn.opg"), result.getRefreshedOperations());
            // After the refresh, the rebuilt operation runs the v2 class.
            assertEquals("v2", run());
        } finally {
            service.setDynClassDir(null);
            PropertyConfigurer.getPros().remove("enableDynamicUpdate");
        }
    }
}
