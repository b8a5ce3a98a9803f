/*
 * Runs stored procedures through ProcedureExecutor using the JDBCTemplate injected by
 * setJdbcTemplate. Each executeProcedure overload passes the definition from getProcDef() and a
 * Context: a KeyedCollection is first wrapped in a new Context, and a caller-supplied Connection
 * is registered with DataSourceUtils only while the call runs. initializeFrom reads the required
 * DriverType attribute into iDriveType before handing the node to the base Service. setInputValues
 * binds one procedure parameter, looking its value up by name first in kInColl and then in ctx, or
 * in kColl when ctx is null.
 */
package com.icbc.ctp.tc.services.jdbc;

import com.icbc.cte.base.CTEException;
import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.Context;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.base.KeyedDataCollection;
import com.icbc.cte.base.Service;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.jdbc.DataSourceUtils;
import com.icbc.ctp.jdbc.JDBCTemplate;
import com.icbc.ctp.jdbc.ProcedureExecutor;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ProcedureAccessService extends Service{
    private static Log ctpLog = LogFactory.getCtpLog(); 
    private JDBCTemplate jdbcTemplate;
    /**
     * Starts at 0, the same value as ORACLE, so a service whose DriverType matches none of the
     * names in setDriverType reports ORACLE.
     */
    private int iDriveType = 0;

    protected static int ORACLE = 0;
    protected static int DB2 = 1;
    protected static int INFORMIX = 2;
    protected static int JDBCODBC = 3;
    public static int resultAmountValve = 5000;
    
    public JDBCTemplate getJdbcTemplate(){
        return jdbcTemplate;
    }
    
    public void setJdbcTemplate(JDBCTemplate jdbctTemplate){
        this.jdbcTemplate = jdbctTemplate;
    }

    public ProcedureAccessService() {
    }

    public ProcedureAccessService(String name) throws IOException{
        super(name);
    }

    /**
     * execute a procedure
     *
     * @param procedureDefine
     *            the procedure definition
     * @param context
     *            the client request context data
     * @return the return code send by procedure if execute succeeded,else throw
     *         an Exception
     */
    public int executeProcedure(
            JDBCProcedureDefineService procedureDefine,
            Context context) throws TranFailException,Exception {
        /* 获得数据源名称 */
        String dbResourceName = procedureDefine.getDBResourceName();
        // Delegates to the three-argument overload; the Context is passed through unchanged.
        return executeProcedure(dbResourceName, procedureDefine, context);
    }

    public int executeProcedure(
            JDBCProcedureDefineService procedureDefine,
            KeyedCollection kColl) throws TranFailException,Exception {
        /* 获得数据源名称 */
        String dbResourceName = procedureDefine.getDBResourceName();
        //方法要求使用Context，应用传递的是KeyedCollection，
        //将KeyedCollection 转换成Context
        Context ctx = new Context();
        // Callers holding only a KeyedCollection get it wrapped in a fresh Context, because the
        // execution path below accepts only Context data.
        ctx.setKeyedCollection(kColl);
        return executeProcedure(dbResourceName, procedureDefine, ctx);
    }

    /**
     * execute a procedure
     * @param dbResourceName
     *            the datasource name
     * @param procedureDefine
     *            the procedure definition
     * @param dataColl
     *            the client request context data
     * @return the return code send by procedure if execute succeeded,else throw
     *         an Exception
     */
    public int executeProcedure(
            String dbResourceName,
            JDBCProcedureDefineService procedureDefine,
            Object dataColl) throws TranFailException,Exception{
        // dataColl is declared as Object but cast to Context, so passing anything else fails here
        // with a ClassCastException before the procedure runs.
        int result = ProcedureExecutor.execProcedure(procedureDefine.getProcDef(),jdbcTemplate, (Context)dataColl);
        return result;
    }
    
    /* 设置输入参数值，支持当前类型有String, String Array, byte Array三种类型 */
    public void setInputValues(
            Connection connection,
            CallableStatement call,
            String aParamSrc,
            int idx,
            Context ctx,
        KeyedDataCollection kColl, KeyedDataCollection kInColl) throws Exception{
        // The value may come from either collection; the branches below decide how it is bound by
        // its runtime type.
        Object oValue = getValueByName(ctx, kColl, aParamSrc, kInColl);
        String aParam = "";
        // A missing or null value is bound as an empty string, not as SQL NULL.
        if (oValue == null) {
            call.setString(idx, aParam);
        } else if (oValue instanceof String) {
            // String values are trimmed before binding, so "  abc " is sent as "abc".
            aParam = (String) oValue;
            if (aParam != null)
                aParam = aParam.trim();
            else
                aParam = "";
            call.setString(idx, aParam);

        } else if (oValue instanceof String[]) {
            // A string array is flattened into one delimited string; see getStringFromArray for
            // the format.
            aParam = getStringFromArray((String[]) oValue);
            call.setString(idx, aParam);

        } else if (oValue instanceof byte[]) {
            call.setBytes(idx, (byte[]) oValue);

        } else {
            // Any other type, such as an Integer or a Date, is rejected rather than converted.
            throw new Exception("The input data " + aParamSrc
                    + "'s value  unsurported!");
        }
    }
    /**
     * Encodes an array as its element count followed by each element, each preceded by "$|$", with
     * null elements written as empty. For example {"a", null, "c"} gives "3$|$a$|$$|$c". A null or
     * empty array gives "" with no count.
     */
    public static String getStringFromArray(String[] aSrc) {
        if (aSrc == null || aSrc.length == 0)
            return "";

        String tmpStr = aSrc.length + "";
        for (int i = 0; i < aSrc.length; i++) {
            String ttx = aSrc[i];
            if (ttx == null)
                ttx = "";
            tmpStr = tmpStr + "$|$" + ttx;
        }
        return tmpStr;
    }
    
    /* 先从kInColl取值，取不到再从ctx（为空时从kColl）取值 */
    private Object getValueByName(Context ctx, KeyedDataCollection kColl,
        String dataName, KeyedDataCollection kInColl)
        throws CTEObjectNotFoundException, CTEInvalidRequestException, Exception {
        Object obj = null;
        try{
            // Any exception from kInColl, including a NullPointerException when kInColl is null or
            // a lookup failure for an absent name, triggers the fallback below rather than
            // propagating.
            obj = kInColl.getValueAt(dataName);
        }catch(Exception ee){
            obj = (ctx == null?kColl.getValueAt(dataName):ctx.getValueAt(dataName));
        }
        return obj;
    }
    @Override
    public Object initializeFrom(Node aNode) throws Exception {
        NamedNodeMap attrMap = aNode.getAttributes();
        // The DriverType attribute is required: getNamedItem returns null when it is absent, and
        // the chained getNodeValue then throws a NullPointerException.
        setDriverType(attrMap.getNamedItem("DriverType").getNodeValue().trim());

        if (ctpLog.isInfoEnabled()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("ProcedureAccessService initialized!");
            buffer.append(",iDriveType=" + this.iDriveType);
            ctpLog.info("->gbc:ProcedureAccessService", buffer
                    .toString());
        }
        // The driver type is set before the base class initializes from the same node.
        return super.initializeFrom(aNode);
    }

    public void setDriverType(String driverType) {
        // Matching ignores case. Any other name, including "JDBCODBC", leaves iDriveType at its
        // current value.
        if (driverType.compareToIgnoreCase("ORACLE") == 0) {
            this.iDriveType = ORACLE;
        } else if (driverType.compareToIgnoreCase("DB2") == 0) {
            this.iDriveType = DB2;
        } else if (driverType.compareToIgnoreCase("INFORMIX") == 0) {
            this.iDriveType = INFORMIX;
        }
    }
    /**
     * execute a procedure on the given connection
     * 
     * @param procedureDefine
     *            the procedure definition
     * @param ctx
     *            the client request context data
     * @param connection
     *            the connection to use
     * @throws Exception
     */
    public int executeProcedure(JDBCProcedureDefineService procedureDefine, Context ctx, Connection connection) throws TranFailException, Exception{
        // The caller's connection is registered before execution and cleared in the finally block,
        // so the registration is removed whether the procedure succeeds or throws.
        DataSourceUtils.setSpecialConnection(connection);
        int result = 0;
        try{
            result = ProcedureExecutor.execProcedure(procedureDefine.getProcDef(),this.getJdbcTemplate(), ctx);
        }catch(Exception e){
            throw e;
        }finally{
            DataSourceUtils.setSpecialConnection(null);
        }
        return result;
    }
    
    @Override
    public void terminate() throws CTEException {
        // Only logs; the JdbcTemplate is left as it is.
        ctpLog.info("->gbc:ProcedureAccessService", "ProcedureAccessService terminated!");
    }
}
