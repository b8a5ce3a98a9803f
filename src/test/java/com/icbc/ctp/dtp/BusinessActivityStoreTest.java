/*
 * Drives business activities through BusinessActivityManager with test actions and checks what the
 * ITransactionDataStore loaded by SrvLoaderUtil records. It covers queries on a running activity,
 * counts before and after moving activities to the history, and the rows left by a failed prepare
 * or rollback. The inner Action class writes each phase it runs into the per-test done list and
 * throws in the phase named by failOn, so the tests can compare the exact order of phases. begin()
 * creates the activity, starts it and enlists the actions in argument order. The store is loaded
 * once for the class and shared by both tests.
 */
package com.icbc.ctp.dtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.icbc.ctp.framework.dtp.AbstractAtomicAction;
import com.icbc.ctp.framework.dtp.BusinessActivityData;
import com.icbc.ctp.framework.dtp.BusinessActivityManager;
import com.icbc.ctp.framework.dtp.IBusinessActivity;
import com.icbc.ctp.framework.dtp.ITransactionDataStore;
import com.icbc.ctp.framework.dtp.Xid;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.util.SrvLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Business activities recorded through the data store registered in META-INF/services
 * (DefaultTransactionDataStore on the started webapp's MyBatis and PostgreSQL): its queries, the
 * move to the history, and the records a failed prepare or cancel leaves.
 */
public class BusinessActivityStoreTest {

    /**
     * Loaded in start() after JdbcTestSupport.start(), and shared by all tests of the class.
     */
    private static ITransactionDataStore store;

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list that the
     * Action phases fill in the order they run.
     */
    private final List<String> done = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
        store = new SrvLoaderUtil<ITransactionDataStore>().load(ITransactionDataStore.class);
    }

    /** An action that notes each phase; the phase named by failOn throws. */
    private class Action extends AbstractAtomicAction {

        private final String failOn;

        Action(String step, String failOn) {
            // All actions share this op name; the step id is what identifies them in done and in
            // the store.
            setOpName("gtxtest.store");
            setOpStepId(step);
            // The nanoTime suffix makes it unlikely that repeated runs of the same step share a
            // serial number.
            setActionSerialNo(step + "-" + System.nanoTime());
            this.failOn = failOn;
        }

        private void note(String phase) {
            // The phase is noted before it may throw, so a failing phase also appears in done.
            done.add(phase + " " + getOpStepId());
            if (phase.equals(failOn)) {
                throw new IllegalStateException(phase + " failed");
            }
        }

        public void doPrepare() {
            note("prepare");
        }

        public void doCommit() {
            note("commit");
        }

        public void doRollback() {
            note("rollback");
        }
    }

    private IBusinessActivity begin(Action... actions) {
        // Ext1 is set before begin(); the first test reads it back through getExt1.
        IBusinessActivity activity = BusinessActivityManager.createBussinessActivity();
        activity.addProperty("Ext1", "store test");
        activity.begin();
        for (Action a : actions) {
            // Actions are enlisted in argument order; the rollbacks checked below run in the
            // reverse of it.
            activity.enlist(a);
        }
        return activity;
    }

    @Test
    public void runningActivitiesAreQueriedAndMovedToTheHistory() throws Exception {
        // Moves whatever earlier runs left, using a cut one millisecond in the future. The sleep
        // keeps the new activity's start time past that cut.
        store.moveDataToHistory(System.currentTimeMillis() + 1); // what earlier runs left
        Thread.sleep(2);
        Xid xid = begin(new Action("a", null), new Action("b", null)).getXid();
        BusinessActivityData running = store.queryBusinessActivityByXid(xid);
        assertEquals(BusinessActivityData.STATUS_ACTIVE, running.getStatus());
        assertEquals("store test", running.getExt1());
        // Atomic actions come back in enlist order, so index 1 is b.
        assertEquals("b", store.queryAtomicActionsByByXid(xid)[1].getOpStepId());
        long start = running.getStartTime();

        // The bound is strict. At start nothing is found; at start + 1 exactly this activity is
        // found, because the earlier ones were moved above.
        assertEquals(0, store.queryBusinessActivitiesBeforeTime(start).length);
        BusinessActivityData[] before = store.queryBusinessActivitiesBeforeTime(start + 1);
        assertEquals(1, before.length);
        assertEquals(xid.getId(), before[0].getXid());
        // The counts are taken now so that the move can be checked by difference, whatever other
        // rows the tables hold.
        long activities = store.countBusinessActivities();
        long actions = store.countAtomicActions();
        long history = store.countHistoryBusinessActivities();
        long historyActions = store.countHistoryAtomicActions();

        // The move reports "1", the one activity moved, and its two actions must leave the action
        // table with it.
        assertEquals("1", store.moveDataToHistory(start + 1));
        assertNull(store.queryBusinessActivityByXid(xid));
        assertEquals(0, store.queryAtomicActionsByByXid(xid).length);
        assertEquals(activities - 1, store.countBusinessActivities().longValue());
        assertEquals(actions - 2, store.countAtomicActions().longValue());
        assertEquals(history + 1, store.countHistoryBusinessActivities().longValue());
        assertEquals(historyActions + 2, store.countHistoryAtomicActions().longValue());
        // The history keeps the status the activity had when moved, still active.
        assertEquals(BusinessActivityData.STATUS_ACTIVE, store.queryHistoryBusinessActivityByXid(xid).getStatus());
        assertEquals("a", store.queryHistoryAtomicActionsByByXid(xid)[0].getOpStepId());
    }

    @Test
    public void failuresRollBackOrLeaveTheRecordsForALaterLook() throws Exception {
        // a failed prepare rolls back every action, the last first
        IBusinessActivity activity = begin(new Action("a", null), new Action("b", "prepare"), new Action("c", null));
        try {
            activity.commit();
            fail("CORE_90102 expected");
        } catch (CTPRuntimeException e) {
            assertEquals(EngineExceptionCode.CORE_90102, e.getErrorCode());
        }
        // Prepare stops at b, which failed. c was never prepared yet is rolled back first, then b
        // and a, the last enlisted first.
        assertEquals("[prepare a, prepare b, rollback c, rollback b, rollback a]", done.toString());
        // The failed commit must leave the activity in ctp_dtp_reversed_activity with status 2.
        assertEquals("2", JdbcTestSupport.query("select status from ctp_dtp_reversed_activity where xid = ?",
                activity.getXid().getId()));

        // a failed cancel does not stop the others; the records stay, that action marked failed
        done.clear();
        // Here b throws only in its rollback, and the activity is rolled back directly without a
        // prepare.
        activity = begin(new Action("a", null), new Action("b", "rollback"), new Action("c", null));
        try {
            activity.rollback();
            fail("CORE_90102 expected");
        } catch (CTPRuntimeException e) {
            assertEquals(EngineExceptionCode.CORE_90102, e.getErrorCode());
        }
        // No prepare phase runs. b's failure does not stop a from being rolled back after it.
        assertEquals("[rollback c, rollback b, rollback a]", done.toString());
        // string_agg ordered by actionindex lists one status per action in enlist order, a, b, c;
        // the middle one must differ.
        assertEquals("3,4,3", JdbcTestSupport.query("select string_agg(status::text, ',' order by actionindex)"
                + " from ctp_dtp_action where xid = ?", activity.getXid().getId()));

        // an ended activity is no longer found
        try {
            // Looking up the xid of the ended activity throws CORE_90102, the same code that the
            // failed commit and rollback gave.
            BusinessActivityManager.getBussinessActivity(activity.getXid());
            fail("CORE_90102 expected");
        } catch (CTPRuntimeException e) {
            assertEquals(EngineExceptionCode.CORE_90102, e.getErrorCode());
        }
    }
}
