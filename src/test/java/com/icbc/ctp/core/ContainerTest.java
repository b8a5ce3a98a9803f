/*
 * Checks the executor containers started with the web app. It covers the OP container's pool
 * sizes, an asynchronous request answered on a reply queue, and the access switch toggled over
 * JMX. It also checks a context hook added to an extension point, and the Java container calling a
 * service method named in message headers. replyQueue registers a queue channel by name so that a
 * reply channel header can reach it, and each test removes its channel in finally. Both tests
 * carry a 60 s timeout, so a reply that never comes fails the test.
 */
package com.icbc.ctp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.channel.flow.impl.FlowExeContainManager;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.CTPOPExecutorContainer;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.OPExeContainManager;
import com.icbc.ctp.core.impl.messagehandler.MsgHandleUtil;
import com.icbc.ctp.core.javacontainer.DefaultJavaContainerImpl;
import com.icbc.ctp.core.javacontainer.JavaContainerManager;
import com.icbc.ctp.framework.extensionpoint.CTPExtension;
import com.icbc.ctp.framework.extensionpoint.CTPExtensionPoint;
import com.icbc.ctp.framework.seda.channel.QueueChannel;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.lang.management.ManagementFactory;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The executor containers of common/ctp-containers.xml, started with the webapp.
 */
public class ContainerTest {

    @BeforeClass
    public static void start() {
        // Called for its side effect of starting the web app and, with it, the containers.
        WebApp.url();
    }

    private static QueueChannel replyQueue(String name) {
        QueueChannel queue = new QueueChannel();
        // The bean name is the id that a message's $icbc.reply.channel.id header refers to.
        queue.setBeanName(name);
        MessageChannelManager.INSTANCE.addChannel(queue);
        return queue;
    }

    @Test(timeout = 60000)
    public void opContainerRunsRequestsOnItsPoolAndCanBeSwitchedOff() throws Exception {
        CTPOPExecutorContainer container = OPExeContainManager.INSTANCE.getOPContainer();
        // The pool allows up to 50 threads with a queue of 1000 requests.
        assertEquals(50, container.getContainerMetadata().getMaxSize());
        assertEquals(1000, container.getContainerMetadata().getQueueSize());
        assertNotNull(FlowExeContainManager.INSTANCE.getFlowContainer("FlowExecuteContainer0000"));

        // an asynchronous request runs on a thread of the container's pool and answers to the queue
        // (the container takes the context as it comes: no defaults)
        Context ctx = ContextUtil.create();
        ctx.setValueAt("qty", "2");
        // qty is a string and price a double; 2 * 5.0 = 10.0 becomes "BOB:10.0" with the
        // upper-cased customer.
        ctx.setValueAt("price", 5.0);
        ctx.setValueAt("customer", "bob");
        QueueChannel queue = replyQueue("et-async-reply");
        try {
            // The service code header names the operation to run, and the reply header names the
            // queue registered above.
            Message<?> request = MsgHandleUtil.genPayLoad(ctx).setHeader("$icbc.kernel.service.code", "enginetest.etorder")
                    .setHeader("$icbc.reply.channel.id", "et-async-reply").build();
            container.getInRequestASynChannel().send(request);
            Message<?> reply = queue.receive();
            assertEquals("BOB:10.0", ((Context) reply.getPayload()).get("shout"));
        } finally {
            MessageChannelManager.INSTANCE.removeChannel("et-async-reply");
        }

        // the access switch, as an administrator reaches it over JMX
        OpAssemblyFactory factory = (OpAssemblyFactory) FileSystemXmlApplicationContext.get("operationFactory");
        MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
        ObjectName access = new ObjectName("ctp:type=accesscontrol,name=AccessControllerBroker");
        // Sends qty 4 and price 30 as the XML __ajaxParam of an opg request. 4 * 30 = 120 exceeds
        // 100, so the discount applies and the total is 108.0.
        String opg = "/enginetest.etorder.opg?__ajaxParam=" + URLEncoder.encode("<root><params><param><key>qty</key>"
                + "<value>4</value></param><param><key>price</key><value>30</value></param></params><data/></root>", "UTF-8");
        // rejectedExec switches access off until resumeExec below.
        jmx.invoke(access, "rejectedExec", null, null);
        try {
            assertEquals(500, WebApp.open(opg).getResponseCode());
            factory.createOperation("enginetest.etorder").doExecute(ContextUtil.create());
            // AssertionError is an Error, not a RuntimeException, so the catch below does not
            // swallow it, and finally still switches access back on.
            throw new AssertionError("access was not refused");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof RejectedExecutionException);
        } finally {
            jmx.invoke(access, "resumeExec", null, null);
        }
        // Once access is back on, the same request runs and shows the discounted 108.0.
        assertTrue(WebApp.get(opg), WebApp.get(opg).contains("<total __type=\"java:java.lang.Double\">108.0</total>"));

        // once on again, with a hook on the contexts the container takes from messages
        CTPExtension hook = new CTPExtension();
        // The attribute key is the listener class name, and its value is left empty.
        hook.getAttr().put(EngineTestSteps.MarkContext.class.getName(), "");
        List<CTPExtension> hooks = ((CTPExtensionPoint) FileSystemXmlApplicationContext.get("CreateContextFromMessage")).getExtensions();
        // Adds to the extension point's own list, so the next context built from a message passes
        // through the hook. Removing it in finally undoes this.
        hooks.add(hook);
        try {
            ctx = ContextUtil.create();
            // Only qty 1 is given, so the defaults apply (price 2.5, customer guest), giving
            // "GUEST:2.5".
            ctx.setValueAt("qty", "1");
            factory.createOperation("enginetest.etorder").doExecute(ctx);
            assertEquals("GUEST:2.5", ctx.get("shout"));
            // madeFor is set by the hook from the message's service code header.
            assertEquals("enginetest.etorder", ctx.get("madeFor"));
        } finally {
            hooks.remove(hook);
        }
    }

    @Test(timeout = 60000)
    public void javaContainerCallsTheServiceOfTheMessage() throws Exception {
        DefaultJavaContainerImpl container = JavaContainerManager.INSTANCE.getDefaultContainer();
        QueueChannel queue = replyQueue("et-java-reply");
        try {
            // Sends "abc" and "fail". Both the reply and the error channel point at the same
            // queue, so both answers arrive on it.
            for (String in : new String[] { "abc", "fail" }) {
                container.getInRequestChannel().send(MessageBuilder.withPayload(Collections.singletonMap("inMessage", in))
                        .setHeader("$icbc.kernel.service.code", EngineTestSteps.Echo.class.getName())
                        .setHeader("$icbc.inbound.function.code", "echo").setHeader("$icbc.reply.channel.id", "et-java-reply")
                        .setHeader("$icbc.reply.error.channel.id", "et-java-reply").build());
            }
            Message<?> first = queue.receive();
            Message<?> second = queue.receive();
            // The two answers can arrive in either order, so the one without an $icbc.exception
            // header is taken as the success.
            Message<?> ok = first.getHeaders().get("$icbc.exception") == null ? first : second;
            assertEquals("ABC", ok.getPayload());
            Message<?> error = ok == first ? second : first;
            assertNotSame(ok, error);
            // The failing call comes back marked with $icbc.exception set to "true".
            assertEquals("true", error.getHeaders().get("$icbc.exception"));
        } finally {
            MessageChannelManager.INSTANCE.removeChannel("et-java-reply");
        }
    }
}
