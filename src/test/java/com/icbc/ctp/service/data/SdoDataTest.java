package com.icbc.ctp.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.velocity.CTPVelocityContext;
import com.icbc.ctp.velocity.tools.CTPUtilTool;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

/**
 * Data of SDO types and paths in context data, as the core context, the parameter types and the
 * page tools use them.
 */
public class SdoDataTest {

    /** Paths that OGNL cannot read reach into maps, lists and data objects; a wrong step fails. */
    @Test
    public void pathsInContextData() throws Exception {
        Context ctx = new Context();
        Map<String, Object> order = new HashMap<String, Object>();
        List<Object> items = new ArrayList<Object>();
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("sku", "S" + i);
            items.add(item);
        }
        order.put("items", items);
        ctx.setValueAt("order", order);
        assertEquals("S2", ctx.getValueAt("order/items[2]/sku"));
        ctx.setValueAt("order/items[3]", new HashMap<String, Object>());
        ctx.setValueAt("order/items[3]/sku", "S3");
        assertEquals(3, items.size());
        assertEquals("S3", ((Map<?, ?>) items.get(2)).get("sku"));

        DataObject row = (DataObject) ParameterType.whichType("sdo:AnyType").newTypeObject();
        row.set("name", "alice");
        ctx.setValueAt("row", row);
        assertEquals("alice", ctx.getValueAt("row/name"));
        ctx.setValueAt("row/name", "bob");
        assertEquals("bob", row.get("name"));

        try {
            ctx.getValueAt("order/items[2]/sku/x");
            fail();
        } catch (CTPRuntimeException e) {
            assertEquals(EngineExceptionCode.CORE_00079, e.getErrorCode());
        }
    }

    /** sdo: types give data objects (arrays of them for "[]"); an unknown type is reported. */
    @Test
    public void sdoTypes() throws Exception {
        ParameterType type = ParameterType.whichType("sdo:AnyType[]");
        Object[] rows = (Object[]) type.newTypeObject();
        assertTrue(rows.length > 1);
        assertTrue(rows[0] instanceof DataObject && rows[0] != rows[1]);
        try {
            ParameterType.whichType("sdo:NoSuchType").newTypeObject();
            fail();
        } catch (CTPRuntimeException e) {
            assertEquals(EngineExceptionCode.CORE_00097, e.getErrorCode());
        }
    }

    /** The page tool writes a list of data objects as JSON, one object per row. */
    @Test
    public void dataObjectsAsJson() throws Exception {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 1; i <= 2; i++) {
            DataObject row = (DataObject) ParameterType.whichType("sdo:AnyType").newTypeObject();
            row.set("id", "r" + i);
            row.set("qty", Integer.valueOf(i));
            rows.add(row);
        }
        Context ctx = new Context();
        ctx.setValueAt("rows", rows);
        CTPUtilTool tool = new CTPUtilTool();
        tool.init(new CTPVelocityContext(ctx));
        String json = tool.fullPage("rows");
        assertTrue(json, new JSONArray("[{\"id\":\"r1\",\"qty\":1},{\"id\":\"r2\",\"qty\":2}]").similar(new JSONArray(json)));
    }
}
