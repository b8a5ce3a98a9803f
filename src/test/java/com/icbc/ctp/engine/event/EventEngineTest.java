/*
 * Drives the event engine end to end. Subscriptions are made either in the local store or through
 * the HTTP subscribe client, events are published through the evtorder service, and the test
 * listens on both transports to see what arrives and what the tracer recorded. Class setup opens
 * the JMS consumer and joins the multicast group on one free port, which every UDP subscriber
 * shares. Each test uses its own ids starting with 'ev', and the after-hook removes them all.
 * Resends to earlier subscribers can still arrive, so receiveUdp and receiveJms skip messages for
 * other ids, and traced polls the tracer for up to 5 s.
 */
package com.icbc.ctp.engine.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.ctp.engine.event.api.EventDefinitionManager;
import com.icbc.ctp.engine.event.api.EventServiceManager;
import com.icbc.ctp.engine.event.api.EventServiceTemplate;
import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.engine.event.api.cs.EventReceiptClient;
import com.icbc.ctp.engine.event.api.cs.EventSubscribeClient;
import com.icbc.ctp.engine.event.api.message.EventServiceMessageBuilderProvider;
import com.icbc.ctp.engine.event.api.receipt.EventReceipt;
import com.icbc.ctp.engine.event.api.receipt.ReceiptorInfo;
import com.icbc.ctp.engine.event.api.send.EventSenderManager;
import com.icbc.ctp.engine.event.api.send.IEventSender;
import com.icbc.ctp.engine.event.api.subscribe.EventSubscribeFactory;
import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.engine.event.api.trace.EventTracerFactory;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;
import com.icbc.ctp.engine.event.impl.DefaultEvent;
import com.icbc.ctp.engine.event.impl.DefaultEventServiceImpl;
import com.icbc.ctp.engine.event.impl.EventServiceDefinition;
import com.icbc.ctp.engine.event.jms.api.IJmsSubscriberDetailInfo;
import com.icbc.ctp.engine.event.jms.impl.JmsSubscriberDetailInfo;
import com.icbc.ctp.engine.event.server.api.EventServerManager;
import com.icbc.ctp.engine.event.server.api.IEventServer;
import com.icbc.ctp.engine.event.spi.subscribe.SubscriberDetailInfo;
import com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo;
import com.icbc.ctp.engine.event.udp.api.UdpEventSender;
import com.icbc.ctp.engine.event.udp.impl.UdpSubscriberDetailInfo;
import com.icbc.ctp.framework.seda.channelmanager.ChannelComponentType;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelNameGenerator;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelType;
import com.icbc.ctp.framework.seda.message.MessageHandlingException;
import com.icbc.ctp.test.WebApp;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event engine from the started webapp: the event server of common/event-containers.xml and the
 * service, flow and events of contributions/eventtest. Subscribers are on this machine: UDP on an
 * interface-local IPv6 multicast group (ff01::/16 never leaves the host), JMS on a queue of an
 * embedded ActiveMQ broker (vm://evtest) that this test starts.
 */
public class EventEngineTest {

    /**
     * Every UDP subscriber made here uses this group; the socket joins it in start().
     */
    private static final String GROUP = "ff01::e7e7";

    /**
     * Used both by the consumer opened in start() and as the destination name given to JMS
     * subscribers.
     */
    private static final String QUEUE = "evtest.orders";

    /**
     * Port of the running webapp, used by the HTTP subscribe and receipt clients.
     */
    private static int httpPort;

    private static Connection jms;

    private static MessageConsumer queue;

    /**
     * One socket serves all UDP tests; its local port is the multicast port every UDP subscriber
     * is given.
     */
    private static MulticastSocket udp;

    /**
     * Platform-wide store and tracer: tests both write subscriptions through them and read back
     * what the engine traced.
     */
    private final IEventSubscribe subscribe = EventSubscribeFactory.getInstance().getEventSubscribe();

    private final IEventTracer tracer = EventTracerFactory.getInstance().getEventTracer();

    @BeforeClass
    public static void start() throws Exception {
        httpPort = new URL(WebApp.url()).getPort();
        // In-VM broker named evtest, without persistence or JMX; JMS subscribers reach it with
        // create=false in their provider URL, so it has to exist before any of them is used.
        jms = new ActiveMQConnectionFactory("vm://evtest?broker.persistent=false&broker.useJmx=false").createConnection();
        // A JMS connection delivers nothing to consumers until it is started.
        jms.start();
        Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
        queue = session.createConsumer(session.createQueue(QUEUE));
        // Bound to the port freePort() found, then joined to the group, so datagrams sent to GROUP
        // on that port arrive here.
        udp = new MulticastSocket(freePort());
        udp.joinGroup(InetAddress.getByName(GROUP));
        // Each receive() throws after 10 s without a datagram, so a missing event fails the test
        // instead of hanging it.
        udp.setSoTimeout(10000);
    }

    @AfterClass
    public static void stop() throws Exception {
        jms.close();
        udp.close();
    }

    /** Each test names its own subscribers: a removed subscriber's events are not resent. */
    @After
    public void unsubscribeAll() {
        // Only ids starting with 'ev' are removed, which covers every subscriber this class
        // creates and leaves other subscriptions alone.
        for (SubscriberInfo info : subscribe.queryAll()) {
            if (info.getSubscriberId().startsWith("ev")) {
                subscribe.removeSubscribe(info.getSubscriberId());
            }
        }
    }

    @Test
    public void configurationIsReadAtPlatformStart() throws Exception {
        // The checks below expect 7 listeners on this server and one channel for each of the six
        // direction types.
        IEventServer server = EventServerManager.getInstance().getEventServer("EventServer0000");
        assertTrue(server.isRunning());
        assertEquals(7, server.getListeners().size());
        // Each channel must exist under the name the generator builds for an EVENT component of
        // this server.
        for (MessageChannelType type : new MessageChannelType[] { MessageChannelType.IN_REQUEST, MessageChannelType.IN_REPLY,
                MessageChannelType.IN_REPLY_ERROR, MessageChannelType.OUT_REQUEST, MessageChannelType.OUT_REPLY,
                MessageChannelType.OUT_REPLY_ERROR }) {
            assertNotNull(type.toString(), MessageChannelManager.INSTANCE.getChannel(
                    MessageChannelNameGenerator.generateName(ChannelComponentType.EVENT, "EventServer0000", type)));
        }
        IEventServiceDefinition service = EventServiceManager.getInstance().getEventService("evtorder").getDefinition();
        assertEquals("eventtest.evorderflow", service.getFlowId());
        assertEquals(5, service.getMaxRetryCount());
        assertEquals(60, service.getValidTime());
        // order.created has its own retry limit of 2, below the service's 5; order.cancelled is
        // expected to report Integer.MIN_VALUE.
        assertEquals(2, EventDefinitionManager.getInstance().getEventDefinition("order.created").getMaxRetryCount());
        assertEquals(Integer.MIN_VALUE, EventDefinitionManager.getInstance().getEventDefinition("order.cancelled").getMaxRetryCount());
        boolean monitor = false;
        // The retry monitor is found by thread name among all threads; the |= keeps the flag true
        // once any live match is seen.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            monitor |= t.getName().equals("EventRetryMonitor") && t.isAlive();
        }
        assertTrue("retry monitor running", monitor);
    }

    @Test
    public void publishReachesEachInterestedSubscriberOverUdpAndJms() throws Exception {
        // evUdp1 wants every order event and evJms1 wants order.created among others, so both
        // should get the published order.created.
        remoteSubscribe(udpSubscriber("evUdp1", "order.*", null));
        remoteSubscribe(jmsSubscriber("evJms1", "audit.*,order.created"));
        // wants everything but order events; and one without detail info
        remoteSubscribe(udpSubscriber("evOther1", "*", "order.*"));
        SubscriberInfo noDetail = new SubscriberInfo("evNoDetail1");
        noDetail.setIncludeEvents(new String[] { "order.*" });
        // Stored locally without detail info, so there is nothing to send it over; its traced
        // result is expected to be -1 below.
        subscribe.subscribe(noDetail);
        // publish returns the template's send result, which must be true.
        assertTrue(publish("order 42"));

        // receiveUdp skips datagrams for other subscribers, so resends from earlier tests cannot
        // break the match.
        String datagram = receiveUdp("evUdp1");
        assertTrue(datagram, datagram.contains("<event-id>order.created</event-id>"));
        assertTrue(datagram, datagram.contains("<event-data><![CDATA[order 42]]></event-data>"));
        TextMessage message = receiveJms("evJms1");
        assertEquals("order.created", message.getStringProperty("EventID"));
        assertEquals("evtorder", message.getStringProperty("EventServiceId"));
        assertTrue(message.getText(), message.getText().contains("<![CDATA[order 42]]>"));

        // traced waits up to 5 s for the record; the serial number in the datagram must match the
        // traced one.
        IEvent event = traced("evUdp1");
        assertEquals(serialNo(datagram), event.getSerialNO());
        assertEquals("evtorder", event.getEventServiceId());
        // the event's own settings win over the service's
        assertEquals(2, event.getMaxRetryCount());
        assertEquals(1, event.getRetryInterval());
        assertEquals(60, event.getValidTime());
        assertEquals(message.getStringProperty("SerialNO"), traced("evJms1").getSerialNO());
        assertEquals(-1, traced("evNoDetail1").getResult());
        // evOther1 includes '*' but its exclude order.* wins, so nothing is traced for it;
        // tracedFor is called directly because traced would wait and then fail.
        assertNull(tracedFor("evOther1"));
    }

    /** Data that is neither text nor a data object arrives as its serialized bytes in Base64, whole. */
    @Test
    public void serializedDataArrivesWhole() throws Exception {
        // A bare event holding only a subscriber id and data is sent straight through the UDP
        // sender, bypassing the publishing flow.
        DefaultEvent event = new DefaultEvent();
        event.setSubscriberId("evUdp6");
        // BigDecimal is neither text nor a data object; BigDecimal.equals also compares scale, so
        // the 45.10 read back must keep both decimals.
        event.setEventData(new BigDecimal("45.10"));
        new UdpEventSender().send(udpSubscriber("evUdp6", "order.created", null).getDetailInfo(), event);
        // The greedy group is fine here: there is one event-data element, and Base64 text holds no
        // ']' characters.
        Matcher m = Pattern.compile("<event-data><!\\[CDATA\\[(.*)\\]\\]></event-data>").matcher(receiveUdp("evUdp6"));
        assertTrue(m.find());
        // Decode the Base64 text, then Java-deserialize it; readObject must return an equal
        // BigDecimal.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(m.group(1))));
        assertEquals(new BigDecimal("45.10"), in.readObject());
    }

    @Test
    public void receiptMarksTheEventReceived() throws Exception {
        remoteSubscribe(udpSubscriber("evUdp2", "order.created", null));
        assertTrue(publish("order 43"));
        ReceiptorInfo receipt = new ReceiptorInfo();
        receipt.setSubscriberId("evUdp2");
        receipt.setEventId("order.created");
        // The serial number is taken from the datagram, as a real subscriber would read it.
        receipt.setEventSerialNo(serialNo(receiveUdp("evUdp2")));

        // The receipt goes over HTTP to the webapp; afterwards the traced result must be 100.
        EventReceiptClient.receipt("127.0.0.1", httpPort, "ctp", receipt);
        assertEquals(100, tracer.query(receipt.getEventSerialNo()).getResult());

        // a subscriber whose receipt comes back before the send has returned
        EventSenderManager.getInstance().addSender("inline", new IEventSender() {
            public void send(ISubscriberDetailInfo detailInfo, IEvent event) {
                ReceiptorInfo info = new ReceiptorInfo();
                info.setEventSerialNo(event.getSerialNO());
                new EventReceipt().receipt(info);
            }
        });
        try {
            SubscriberInfo inline = new SubscriberInfo("evInline2");
            inline.setIncludeEvents(new String[] { "order.created" });
            // A plain detail info with protocol 'inline' routes this subscriber to the sender
            // registered above.
            inline.setDetailInfo(new SubscriberDetailInfo());
            inline.getDetailInfo().setProtocol("inline");
            subscribe.subscribe(inline);
            assertTrue(publish("order 46"));
            Thread.sleep(1500); // past the retry interval
            IEvent event = traced("evInline2");
            // Result 100 with retry count 0 after waiting past the 1 s interval: the receipt that
            // came before send returned was kept, and no resend followed.
            assertEquals(100, event.getResult());
            assertEquals(0, event.getRetryCount());
        } finally {
            // Removed in finally, so the inline sender never reaches other tests.
            EventSenderManager.getInstance().removeSender("inline");
        }
    }

    @Test
    public void remoteSubscribeAndRemove() throws Exception {
        // Two include patterns and one exclude go through the remote subscribe; the store must
        // hold them as separate entries.
        remoteSubscribe(udpSubscriber("evUdp3", "order.*,audit.*", "order.cancelled"));
        SubscriberInfo info = subscribe.query("evUdp3");
        assertEquals("order.cancelled", info.getExcludeEvents()[0]);
        assertEquals(2, info.getIncludeEvents().length);
        // The stored detail info must carry the shared socket's port.
        assertEquals(udp.getLocalPort(), ((IUdpSubscriberDetailInfo) info.getDetailInfo()).getMulticastPort());

        // Removal also goes over HTTP; afterwards the local store must no longer find the
        // subscriber.
        EventSubscribeClient.remove("127.0.0.1", httpPort, "ctp", "evUdp3");
        assertNull(subscribe.query("evUdp3"));

        // a subscription without a subscriber id is refused before it is sent
        int before = subscribe.queryAll().length;
        try {
            remoteSubscribe(udpSubscriber(null, "order.*", null));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("SubscriberId is null!", e.getMessage());
        }
        // The unchanged count shows the refused attempt stored nothing.
        assertEquals(before, subscribe.queryAll().length);
    }

    @Test
    public void remoteSubscribeKeepsTheDetailsAsGiven() throws Exception {
        SubscriberInfo udpInfo = udpSubscriber("evUdp5", "audit.*", null);
        // A value containing '&', quotes, '?' and '=' must come back unchanged from the remote
        // subscribe.
        udpInfo.getDetailInfo().setExtProperty("reply-to", "http://127.0.0.1/r?a=1&b='2'");
        remoteSubscribe(udpInfo);
        assertEquals("http://127.0.0.1/r?a=1&b='2'", subscribe.query("evUdp5").getDetailInfo().getExtProperty("reply-to"));

        // no credentials given, none kept
        remoteSubscribe(jmsSubscriber("evJms5", "audit.*"));
        IJmsSubscriberDetailInfo jms = (IJmsSubscriberDetailInfo) subscribe.query("evJms5").getDetailInfo();
        assertNull(jms.getPrincipal());
        assertNull(jms.getPassword());
    }

    @Test
    public void unreceiptedEventIsResentUntilItsLimitThenFailed() throws Exception {
        // Stored locally; evJms4 never sends a receipt, so the engine keeps resending the event.
        subscribe.subscribe(jmsSubscriber("evJms4", "order.*"));
        assertTrue(publish("order 44"));
        // The first delivery; its serial number identifies the resends.
        String serialNo = receiveJms("evJms4").getStringProperty("SerialNO");
        // order.created: 2 resends, 1 s apart
        for (int i = 1; i <= 2; i++) {
            // Each resend carries the same serial number as the first delivery.
            assertEquals(serialNo, receiveJms("evJms4").getStringProperty("SerialNO"));
        }
        // Polls every 50 ms for up to 5 s while the result is still 0; after the last resend it is
        // expected to turn to -1.
        for (long end = System.currentTimeMillis() + 5000; tracer.query(serialNo).getResult() == 0
                && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        IEvent event = tracer.query(serialNo);
        assertEquals(-1, event.getResult());
        // The retry count equals order.created's limit of 2, and after that the queue gets nothing
        // more within 1.5 s.
        assertEquals(2, event.getRetryCount());
        assertNull(queue.receive(1500));
    }

    @Test
    public void failingEventFlowReachesTheCaller() {
        // A service definition whose flow id names no flow; it is handled directly, without the
        // service manager.
        EventServiceDefinition definition = new EventServiceDefinition();
        definition.setId("evMissing");
        definition.setFlowId("eventtest.nosuchflow");
        try {
            // requestHandle must throw MessageHandlingException, and the message must name the
            // missing flow id; the second argument is null.
            new DefaultEventServiceImpl(definition).requestHandle(
                    EventServiceMessageBuilderProvider.withPayload("order 47").setEventServiceCode("evMissing").build(), null);
            fail();
        } catch (MessageHandlingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("eventtest.nosuchflow"));
        }
    }

    /**
     * Sends to the evtorder service; the payload becomes the event data.
     */
    private static boolean publish(String data) {
        return new EventServiceTemplate().send(
                EventServiceMessageBuilderProvider.withPayload(data).setEventServiceCode("evtorder").build());
    }

    /**
     * Subscribes through the webapp's HTTP endpoint rather than the local store.
     */
    private static void remoteSubscribe(SubscriberInfo info) throws Exception {
        EventSubscribeClient.subscribe("127.0.0.1", httpPort, "ctp", info);
    }

    private static SubscriberInfo udpSubscriber(String id, String include, String exclude) {
        SubscriberInfo info = new SubscriberInfo(id);
        // The include string is split on commas; a null exclude leaves the exclude list null
        // rather than an empty array.
        info.setIncludeEvents(include.split(","));
        info.setExcludeEvents(exclude == null ? null : exclude.split(","));
        UdpSubscriberDetailInfo detail = new UdpSubscriberDetailInfo();
        detail.setMulticastAddress(GROUP);
        detail.setMulticastPort(udp.getLocalPort());
        info.setDetailInfo(detail);
        return info;
    }

    private static SubscriberInfo jmsSubscriber(String id, String include) {
        SubscriberInfo info = new SubscriberInfo(id);
        info.setIncludeEvents(include.split(","));
        JmsSubscriberDetailInfo detail = new JmsSubscriberDetailInfo();
        // JNDI settings the engine uses to reach the broker that start() created.
        detail.setInitialContextFactory("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        // the '&' must survive the XML of a remote subscribe
        detail.setProviderUrl("vm://evtest?create=false&jms.useAsyncSend=false");
        detail.setConnectionFactoryJndiName("ConnectionFactory");
        detail.setDestinationJndiName(QUEUE);
        // A queue destination, matching the consumer opened in start().
        detail.setType("queue");
        info.setDetailInfo(detail);
        return info;
    }

    /** The next datagram for the subscriber (others, resent to earlier tests' subscribers, are skipped). */
    private static String receiveUdp(String subscriberId) throws Exception {
        // Loops until a datagram for this subscriber arrives; each receive throws after the 10 s
        // socket timeout if nothing comes.
        while (true) {
            // 65536 bytes is above the largest UDP payload, so no datagram is cut short.
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            udp.receive(packet);
            // Only the received length is decoded, as UTF-8.
            String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            if (text.contains("<event-subscriber-id>" + subscriberId + "</event-subscriber-id>")) {
                return text;
            }
        }
    }

    private static TextMessage receiveJms(String subscriberId) throws Exception {
        while (true) {
            // Each receive waits up to 10 s; a null result fails the assertion instead of looping
            // forever. Messages for other subscribers are consumed and dropped.
            TextMessage message = (TextMessage) queue.receive(10000);
            assertNotNull("no JMS message", message);
            if (subscriberId.equals(message.getStringProperty("SubscriberID"))) {
                return message;
            }
        }
    }

    private static String serialNo(String eventXml) {
        // \w+ only matches serial numbers made of word characters.
        Matcher m = Pattern.compile("<event-serial-no>(\\w+)</event-serial-no>").matcher(eventXml);
        assertTrue(eventXml, m.find());
        return m.group(1);
    }

    /** The event traced for the subscriber, once the publishing flow has recorded it. */
    private IEvent traced(String subscriberId) throws InterruptedException {
        // Polls every 20 ms for up to 5 s, then asserts, so a missing record fails with the
        // subscriber id in the message.
        for (long end = System.currentTimeMillis() + 5000; tracedFor(subscriberId) == null
                && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        IEvent event = tracedFor(subscriberId);
        assertNotNull("no event traced for " + subscriberId, event);
        return event;
    }

    /** The latest event traced for the subscriber, or null. */
    private IEvent tracedFor(String subscriberId) {
        IEvent found = null;
        // Scans every traced event, from 0 to Integer.MAX_VALUE, and keeps the newest by create
        // time, since one subscriber can have several traced events.
        for (IEvent e : tracer.queryAll(0, Integer.MAX_VALUE)) {
            if (subscriberId.equals(e.getSubscriberId()) && (found == null || e.getCreateTime().after(found.getCreateTime()))) {
                found = e;
            }
        }
        return found;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS choose a free port; the socket is closed so the multicast socket can
        // bind that port.
        DatagramSocket s = new DatagramSocket(0);
        try {
            return s.getLocalPort();
        } finally {
            s.close();
        }
    }
}
