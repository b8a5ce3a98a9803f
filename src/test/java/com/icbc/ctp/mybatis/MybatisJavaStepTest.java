/*
 * Runs MybatisJavaStep's statements against the ORACLEJDBC data source after JdbcTestSupport.start
 * has brought up the platform. One test walks a customer through insert, rename, read and delete.
 * The other checks that a failed statement inside a TransactionManager transaction also rolls back
 * the earlier one.
 */
package com.icbc.ctp.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.jdbc.transaction.TransactionManager;
import com.icbc.ctp.mybatis.javastep.MybatisJavaStep;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MyBatis step on the statements of src/test/webapp/.../jdbc/CustMapper.xml, which the started
 * platform's mybatisSqlSessionFactoryManager module found under the contributions folder.
 */
public class MybatisJavaStepTest {

    /**
     * One step, with one fresh context, serves both tests.
     */
    private static MybatisJavaStep step;

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
        step = new MybatisJavaStep();
        step.setContext(ContextUtil.create());
    }

    /**
     * Arguments alternate key and value; for example, params("id", "72") maps id to "72", and an
     * odd count fails on kv[i + 1].
     */
    private static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void statementsRunOnTheNamedDataSource() throws Exception {
        assertEquals("[{amount=80.00, name=Bob, id=2}]",
                step.selectList("test.cust.byCity", "ORACLEJDBC", params("city", "Paris"), 1, 5).toString());
        Map<String, Object> dan = params("id", "71", "name", "Dan", "city", "Rome", "amount", "5");
        // Each change statement returns the number of rows it touched, 1 here.
        assertEquals(1, step.executeSimpleSql("test.cust.add", "ORACLEJDBC", dan));
        dan.put("name", "Daniel");
        assertEquals(1, step.update("test.cust.rename", "ORACLEJDBC", dan));
        assertEquals("{amount=5.00, name=Daniel, id=71}", step.selectOne("test.cust.byId", "ORACLEJDBC", dan).toString());
        assertEquals(1, step.delete("test.cust.remove", "ORACLEJDBC", dan));
        // Counting by id confirms that the delete reached the table.
        assertEquals("0", JdbcTestSupport.query("select count(*) from ctp_test.cust where id = ?", 71));
    }

    @Test
    public void failureInsideATransactionRollsBackTheEarlierStatements() throws Exception {
        TransactionManager.startTransaction((DataSource) FileSystemXmlApplicationContext.get("ORACLEJDBC"));
        step.insert("test.cust.add", "ORACLEJDBC", params("id", "72", "name", "Eve", "city", "Rome", "amount", "1"));
        try {
            // Inserting id 72 a second time duplicates the key, so the insert throws.
            step.insert("test.cust.add", "ORACLEJDBC", params("id", "72", "name", "Eve", "city", "Rome", "amount", "1"));
            fail("a duplicate key must fail");
        } catch (TranFailException e) {
            // marks the transaction for rollback
        }
        try {
            // Ending the marked transaction throws instead of committing.
            TransactionManager.endTransaction();
            fail("the transaction was marked for rollback");
        } catch (TranFailException e) {
            // rolled back
        }
        // Zero rows for id 72 shows that the first insert was rolled back too.
        assertEquals("0", JdbcTestSupport.query("select count(*) from ctp_test.cust where id = ?", 72));
    }
}
