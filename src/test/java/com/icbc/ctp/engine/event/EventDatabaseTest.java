/*
 * Tests the database-backed subscription store and event tracer against the running webapp's
 * tables, using subscriber ids that start with 'evdb'. Class setup deletes leftover 'evdb' rows
 * from both tables, so a rerun never sees rows from an earlier run. Each test writes through one
 * factory's store or tracer and reads back through a second instance, through its own queries, or
 * with plain SQL from JdbcTestSupport. Each test removes the rows it wrote before it ends. The
 * subscriber helper builds the shared UDP subscription, which both tests then vary.
 */
package com.icbc.ctp.engine.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.ctp.engine.event.api.EventDefinitionManager;
import com.icbc.ctp.engine.event.api.EventFactory;
import com.icbc.ctp.engine.event.api.EventServiceManager;
import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;
import com.icbc.ctp.engine.event.persistence.db.api.DBEventSubscribeFactory;
import com.icbc.ctp.engine.event.persistence.db.api.DBEventTracerFactory;
import com.icbc.ctp.engine.event.udp.api.IUdpSubscriberDetailInfo;
import com.icbc.ctp.engine.event.udp.impl.UdpSubscriberDetailInfo;
import com.icbc.ctp.jdbc.JdbcTestSupport;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database store of the event engine (DBEventSubscribeFactory, DBEventTracerFactory) in the
 * started webapp: the statements of common/EventMapper.xml on the tables of ctp.sql, through the
 * data source ORACLEJDBC.
 */
public class EventDatabaseTest {

    @BeforeClass
    public static void start() throws Exception {
        // Runs before connect() so that the cleanup below has a connection to work with.
        JdbcTestSupport.start();
        Connection con = JdbcTestSupport.connect();
        try {
            // Both deletes go in one execute call, separated by a semicolon, so the driver has to
            // accept several statements in one string; the 'evdb%' pattern limits the cleanup to
            // rows this class creates.
            con.createStatement().execute("delete from ctp_event_subscriber where subscriber_id like 'evdb%';"
                    + "delete from ctp_event_tracer where subscriber_id like 'evdb%'");
        } finally {
            // Closed in finally, so a failed delete still releases the connection.
            con.close();
        }
    }

    @Test
    public void subscribersAreKeptInTheDatabase() throws Exception {
        IEventSubscribe store = new DBEventSubscribeFactory().getEventSubscribe();
        // Two subscribers on distinct ports, so the reads below can tell whose detail info came
        // back.
        store.subscribe(subscriber("evdb1", 7001));
        store.subscribe(subscriber("evdb2", 7002));
        // subscribing again replaces the patterns and the detail info
        SubscriberInfo again = subscriber("evdb1", 7003);
        again.setIncludeEvents(new String[] { "audit.*" });
        // Same id evdb1 as the first subscribe: the later reads expect port 7003 and only audit.*,
        // while the exclude list stays order.cancelled because subscriber() sets it again.
        store.subscribe(again);
        try {
            // A null id must be refused with exactly this message; fail() catches the case where
            // no exception is thrown.
            store.subscribe(subscriber(null, 7004));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("SubscriberId is null!", e.getMessage());
        }

        // a store started anew reads them back (every row, the first one too)
        IEventSubscribe restarted = new DBEventSubscribeFactory().getEventSubscribe();
        // Reads go through a second store instance, not the one that wrote.
        SubscriberInfo info = restarted.query("evdb1");
        assertArrayEquals(new String[] { "audit.*" }, info.getIncludeEvents());
        assertArrayEquals(new String[] { "order.cancelled" }, info.getExcludeEvents());
        assertEquals(7003, ((IUdpSubscriberDetailInfo) info.getDetailInfo()).getMulticastPort());
        assertEquals("ff01::e7e7", ((IUdpSubscriberDetailInfo) info.getDetailInfo()).getMulticastAddress());
        assertEquals(7002, ((IUdpSubscriberDetailInfo) restarted.query("evdb2").getDetailInfo()).getMulticastPort());
        // queryAll on the first store must also show the replaced port for evdb1; rows for other
        // ids are skipped, so other data in the table does not matter.
        for (SubscriberInfo s : store.queryAll()) {
            if (s.getSubscriberId().equals("evdb1")) {
                assertEquals(7003, ((IUdpSubscriberDetailInfo) s.getDetailInfo()).getMulticastPort());
            }
        }

        // After removal, the row must also be gone from the table, checked with plain SQL; the
        // count comes back as a string.
        store.removeSubscribe("evdb1");
        assertNull(store.query("evdb1"));
        assertEquals("0", JdbcTestSupport.query("select count(*) from ctp_event_subscriber where subscriber_id = ?", "evdb1"));
        // evdb2 is removed too, so this test leaves no subscriber rows behind.
        store.removeSubscribe("evdb2");
    }

    @Test
    public void tracerRecordsReceiptsAndResends() throws Exception {
        IEventTracer tracer = new DBEventTracerFactory().getEventTracer();
        // The event for subscriber evdb3 is built from the evtorder service and the order.created
        // definition; the retry settings asserted below (2 retries, interval 1, valid time 60)
        // come from these.
        IEvent event = EventFactory.getInstance().newEvent(subscriber("evdb3", 7005),
                EventServiceManager.getInstance().getEventService("evtorder").getDefinition(),
                EventDefinitionManager.getInstance().getEventDefinition("order.created"), "order 45");
        // Gets a send time before its first record; querySending(0, 1000) is then expected to list
        // its serial number.
        event.setSendTime(new Date());
        tracer.record(event);

        IEvent read = tracer.query(event.getSerialNO());
        assertEquals("order 45", read.getEventData());
        assertEquals("evdb3", read.getSubscriberId());
        // A freshly recorded event has result 0; the receipt below changes it to 100.
        assertEquals(0, read.getResult());
        assertEquals(2, read.getMaxRetryCount());
        assertEquals(1, read.getRetryInterval());
        assertEquals(60, read.getValidTime());
        assertNull(read.getPolicyClass());
        assertTrue(Arrays.asList(tracer.querySending(0, 1000)).contains(event.getSerialNO()));

        // a resend: recorded again as an update
        read.setRetryCount(1);
        tracer.record(read);
        // Recording an already known serial number updates the stored row: the retry count read
        // back is now 1.
        assertEquals(1, tracer.query(event.getSerialNO()).getRetryCount());

        // The receipt sets the result to 100 and takes the event out of what querySending returns.
        tracer.receipt(event.getSerialNO());
        assertEquals(100, tracer.query(event.getSerialNO()).getResult());
        assertFalse(Arrays.asList(tracer.querySending(0, 1000)).contains(event.getSerialNO()));

        // remove deletes the record, so isExist reports false and no evdb3 row is left behind.
        tracer.remove(event.getSerialNO());
        assertFalse(tracer.isExist(event.getSerialNO()));
    }

    /**
     * Includes order.*, excludes order.cancelled, with UDP detail on group ff01::e7e7 and the
     * given port; callers change fields after it returns.
     */
    private static SubscriberInfo subscriber(String id, int port) {
        SubscriberInfo info = new SubscriberInfo(id);
        info.setIncludeEvents(new String[] { "order.*" });
        info.setExcludeEvents(new String[] { "order.cancelled" });
        UdpSubscriberDetailInfo detail = new UdpSubscriberDetailInfo();
        detail.setMulticastAddress("ff01::e7e7");
        detail.setMulticastPort(port);
        info.setDetailInfo(detail);
        return info;
    }
}
