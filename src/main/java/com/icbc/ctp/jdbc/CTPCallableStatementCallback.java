/*
 * Runs one stored-procedure call on a JDBC CallableStatement and maps its outputs back into an
 * IContext. doInCallableStatement binds each InputParam, read from the context, to positions 1..n
 * and registers one OUT slot per ResultContext property, ResultObject and ResultList at the next
 * positions. It then executes and calls handleResult, which reads those slots back in the same
 * order starting at inputList.size() + 1, so binding and reading must stay in step. The name of
 * the first output property becomes the return-code path; its parsed value goes to
 * checkTransaction, which matches it against the definition's error and commit tables, sets
 * context flags and rolls back on failure. Cursor outputs become maps, beans, SDO DataObjects or
 * KeyedCollections through getResultObject and getResultList, and in retMode outputs go into the
 * current element of an input list instead of the context.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.IndexedDataCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.GenericEventBroadcaster;
import com.icbc.ctp.event.impl.ProcedureCheckEvent;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.exception.ProcedureException;
import com.icbc.ctp.jdbc.reader.IResult;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.ResultContext;
import com.icbc.ctp.jdbc.reader.ResultList;
import com.icbc.ctp.jdbc.reader.ResultObject;
import com.icbc.ctp.jdbc.reader.ResultProperty;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedDataFactory;
import com.icbc.ctp.service.data.sdo.ext.data.sdo.helper.ExtendedTypeHelper;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.BLOB;
import oracle.sql.ROWID;
import oracle.sql.TIMESTAMP;

/**
 * 存储过程调用回调：设置入参、注册出参、执行存储过程并处理返回结果与事务
 */
public class CTPCallableStatementCallback implements CallableStatementCallback {

    /**
     * Regular expression for the literal three-character separator "$|$", the same text used to
     * join array and list inputs; checkTransaction uses it to split an i18n message into rows.
     */
    public final static String ROW_SPLIT_FLAG = "\\$\\|\\$";

    /**
     * Splits each row produced by ROW_SPLIT_FLAG into the parameter array of one
     * TranFailException, e.g. "A,1" becomes {"A","1"}.
     */
    public final static String FIELD_SPLIT_FLAG = ",";

    /**
     * Shared static debug logger; every log-buffer step below is guarded by isDebugEnabled, so
     * logBuffer is only non-null while debug logging is on.
     */
    protected static final Log debugLog = LogFactory.getDebugLog();

    /**
     * Parameters bound to JDBC positions 1..size in list order; the size also fixes where
     * handleResult starts reading outputs, so it must not change between binding and reading.
     */
    protected List<InputParam> inputList;

    /**
     * Output descriptors in order; each ResultContext property, each ResultObject and each
     * ResultList takes exactly one OUT slot, and registration and reading both walk this list in
     * the same order.
     */
    protected List<IResult> results;

    protected IContext context;

    @Override
    public IContext getContext() {
        return context;
    }

    /**
     * Row count after which getResultList starts raising overflow checks; doInCallableStatement
     * overwrites it from the maxProcedureQueryListSize setting when present, otherwise it keeps
     * its current value.
     */
    protected int maxSize = Integer.MAX_VALUE;

    /**
     * Per-step debug text; created at the start of an input or output section, flushed to debugLog
     * and reset to null, so it carries state between statements of one call on this instance.
     */
    protected StringBuilder logBuffer = null;

    /**
     * Source of the procedure name, id, trim and retMode flags, input list path, error, commit and
     * i18n tables used throughout the call.
     */
    protected ProcedureDefinition procDef;

    /**
     * Takes both inputs and results from the definition, so the bound parameters are exactly those
     * the definition declares.
     */
    public CTPCallableStatementCallback(ProcedureDefinition pd,
            IContext context) {
        this.procDef = pd;

        this.inputList = pd.getInputs();
        this.results = pd.getResults();
        this.context = context;
    }

    /**
     * Same as the two-argument form, but a non-null inputList replaces the definition's inputs; a
     * null one falls back to pd.getInputs(). Results always come from the definition.
     */
    public CTPCallableStatementCallback(ProcedureDefinition pd,
            List<InputParam> inputList, IContext context) {
        this.procDef = pd;

        if (inputList != null) {
            this.inputList = inputList;
        } else {
            this.inputList = pd.getInputs();
        }
        this.results = pd.getResults();
        this.context = context;
    }

    /**
     * Binds inputs, registers outputs, executes, reads outputs into the context and returns the
     * integer return code. index runs on through binding and registration, so after both loops it
     * equals inputs + output slots + 1. The return code is checked by checkTransaction before
     * finish() runs; if checkTransaction throws, finish() is not reached. A non-zero code that
     * checkTransaction does not throw on is still returned to the caller.
     */
    @Override
    public int doInCallableStatement(CallableStatement csToUse, Connection conn)
            throws SQLException, TranFailException {
        // Collects BLOB input streams so they can be closed after execute, or in the finally below
        // when binding stops part way.
        List<InputStream> inStm = new ArrayList<InputStream>();
        // JDBC parameter positions are 1-based; this single counter is shared by input binding and
        // OUT registration.
        int index = 1;

        // The returned configurer is not kept; the call only runs ahead of the static
        // PropertyConfigurer.getPros() lookup that follows.
        FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();

        // 可以配置最大行数
        String maxString = PropertyConfigurer.getPros().getProperty(
                "maxProcedureQueryListSize");
        if (maxString != null) {
            // Integer.parseInt throws NumberFormatException for a non-numeric setting, which
            // leaves the method before any binding; an absent setting keeps the previous maxSize.
            maxSize = Integer.parseInt(maxString);

        }
        // 打印入参日志
        if (debugLog.isDebugEnabled()) {
            // Starts the input section of the debug log; each bound input is appended below and
            // flushed once all inputs are bound.
            logBuffer = new StringBuilder("procDef=" + procDef.getId() + "("
                    + procDef.getProcedureName() + ") input:\r\n");
        }
        // Set to true only after every input is bound and every output registered; the finally
        // block uses it to close streams only on a failed or partial bind.
        boolean bound = false;
        try {
        for (InputParam input : inputList) {
            // input.getSrc() is a context path; the value may be null, which each type branch
            // handles in its own way.
            Object inputValue = (Object) context.getValueAt(input.getSrc());
            if (inputValue instanceof Character) {
                // A Character becomes a one-character String, so setObject always gets a String
                // and not a char type.
                inputValue = inputValue + "";
            }

            // Untyped inputs: null becomes "", String arrays and Lists are flattened to
            // "$|$"-joined text, and other values are trimmed to a String only when the
            // definition's trim flag is on.
            if (input.getType() == null) {
                String temp;
                if (null == inputValue) {
                    inputValue = "";
                }

                if (inputValue instanceof String[]) {

                    String[] t = (String[]) inputValue;

                    // Array form carries a count prefix, e.g. {"a","b"} becomes "2$|$a$|$b" and
                    // {"x",null} becomes "2$|$x$|$".
                    inputValue = this.getStringFromArray(t);

                } else if (inputValue instanceof List) {

                    List<String> t = (List<String>) inputValue;
                    // List form has no count and starts with the separator, e.g. ["a","b"] becomes
                    // "$|$a$|$b"; an empty list stays "".
                    inputValue = "";
                    if (t.size() != 0) {
                        for (String dx : t) {
                            temp = dx;
                            inputValue = (String) inputValue + "$|$"
                                    + (String) temp;
                        }
                    }

                } else if (this.procDef.isTrim()) {
                    // Trimming also turns the value into a String, so a number bound here arrives
                    // as text; arrays and lists are never trimmed.
                    inputValue = inputValue.toString().trim();
                }

                // Without a declared type the driver infers the SQL type from the Java value.
                csToUse.setObject(index++, inputValue);
            } else if (input.getType().equalsIgnoreCase("clob")) {
                // An existing Clob is passed straight through; anything else is cast to String and
                // copied into a new Clob created on the same connection.
                if (inputValue instanceof Clob) {
                    csToUse.setClob(index++, (Clob) inputValue);
                } else {
                    Clob clob = conn.createClob();
                    clob.setString(1, (String) inputValue);
                    csToUse.setClob(index++, clob);
                }

            } else if (input.getType().equalsIgnoreCase("blob")) {
                // blob入参为空时设置空BLOB
                if (null == inputValue) {
                    // A null BLOB input is bound as an empty BLOB from the Oracle driver instead
                    // of SQL NULL.
                    csToUse.setObject(index++, BLOB.getEmptyBLOB());
                } else {
                    // The stream is read from the context again and added to inStm before binding,
                    // so it is closed even if setBinaryStream or available() fails; its length is
                    // taken from available().
                    InputStream inputStream = (InputStream) context
                            .getValueAt(input.getSrc());
                    inStm.add(inputStream);
                    try {
                        csToUse.setBinaryStream(index++, inputStream,
                                inputStream.available());
                    } catch (IOException e) {
                        String errMsg = "IO read write exception occurred when processing BLOB input parameter value";
                        throw new ProcedureException("persistence4ctp-0004",
                                errMsg, e, new Object[] { procDef.getId(),
                                        Integer.valueOf(index), input.getSrc() });
                    }
                }

            } else if (input.getType().startsWith("struct:")) {
                // Expected form is "struct:<SQL type name>:<Java class name>", which splits into
                // exactly three parts; e.g. "struct:T:p.C" gives params[1]="T" and
                // params[2]="p.C", and any other count is rejected.
                String[] params = input.getType().split(":");
                if (params.length != 3) {
                    throw new ProcedureException("persistence4ctp-0004",
                            "explain input value of struct type error: type mismatch",
                            new Object[] { procDef.getId(),
                                    Integer.valueOf(index), input.getSrc() });
                }

                // The SQL type to Java class entry is put into the map returned by
                // conn.getTypeMap(), loading the class by name.
                Dictionary map = (Dictionary) conn.getTypeMap();

                try {
                    map.put(params[1], Class.forName(params[2]));
                } catch (ClassNotFoundException e) {
                    throw new ProcedureException("persistence4ctp-0004",
                            "explain input value of struct type error: set Dictionary failed",
                            e,
                            new Object[] { procDef.getId(),
                                    Integer.valueOf(index), input.getSrc() });
                }
                // Bound with Types.STRUCT so the driver sends the value as a structured type.
                csToUse.setObject(index++, inputValue, Types.STRUCT);
            } else {
                // any other type is bound as it stands
                csToUse.setObject(index++, inputValue);
            }
            // Logs the value after the conversions above, so arrays and lists appear in their
            // "$|$"-joined form.
            if (debugLog.isDebugEnabled()) {
                logBuffer.append(
                        new StringBuilder("Proc ").append(procDef.getId())
                                .append("(").append(procDef.getProcedureName())
                                .append(") Input[").append(input.getSrc())
                                .append(" = ").append(inputValue).append("]\n")

                );
            }

        }

        // Flushes the input log before output registration; handleResult starts a new buffer for
        // each output section.
        if (debugLog.isDebugEnabled()) {
            this.debugLog.debug("->debug", this.logBuffer.toString());
            this.logBuffer = null;
        }

        // Registration order here must match the read order in handleResult: one slot per
        // ResultContext property, then one per ResultObject or ResultList, in list order.
        for (IResult result : results) {

            if (result instanceof ResultContext) {

                ResultContext resultContext = (ResultContext) result;

                for (ResultProperty resultProperty : resultContext
                        .getResultPropertys()) {
                    // Maps the property type: clob to CLOB, blob to BLOB, array to ARRAY, number
                    // to NUMERIC, int to INTEGER (all case-insensitive); any other text or a null
                    // type registers VARCHAR.
                    String type = resultProperty.getType();

                    if (type != null) {
                        if (type.equalsIgnoreCase("clob")) {
                            csToUse.registerOutParameter(index++,
                                    Types.CLOB);
                        } else if (type.equalsIgnoreCase("blob")) {
                            csToUse.registerOutParameter(index++,
                                    Types.BLOB);
                        } else if (type.equalsIgnoreCase("array")) {
                            csToUse.registerOutParameter(index++,
                                    Types.ARRAY);
                        } else if (type.equalsIgnoreCase("number")) {
                            csToUse.registerOutParameter(index++,
                                    Types.NUMERIC);
                        } else if (type.equalsIgnoreCase("int")) {
                            csToUse.registerOutParameter(index++,
                                    Types.INTEGER);
                        } else {
                            csToUse.registerOutParameter(index++,
                                    Types.VARCHAR);
                        }
                    } else {
                        csToUse.registerOutParameter(index++, Types.VARCHAR);
                    }
                }
            }
            // A separate if rather than else-if; ResultContext and ResultObject are tested
            // independently, and ResultList is only reached through the else-if below.
            if (result instanceof ResultObject) {
                ResultObject resultObj = (ResultObject) result;
                if ((null != resultObj.getType())
                        && (resultObj.getType().startsWith("struct:"))) {
                    // Same three-part "struct:<SQL type>:<class>" form as struct inputs; the class
                    // is added to the connection type map before registration.
                    String[] params = resultObj.getType().split(":");

                    if (params.length != 3) {
                        throw new ProcedureException("persistence4ctp-0017",
                                "explain input value of resultObject type to strcut data error: explain type failed",
                                new Object[] { procDef.getId(),
                                        Integer.valueOf(index),
                                        resultObj.getId(), resultObj.getType() });
                    }

                    Dictionary map = (Dictionary) conn.getTypeMap();

                    try {
                        map.put(params[1], Class.forName(params[2]));
                    } catch (ClassNotFoundException e) {
                        throw new ProcedureException("persistence4ctp-0017",
                                "explain input value of resultObject type to strcut data error， explain type failed",
                                new Object[] { procDef.getId(),
                                        Integer.valueOf(index),
                                        resultObj.getId(), resultObj.getType() });
                    }
                    // Registered with the SQL type name params[1], so handleResult reads this slot
                    // with getObject and stores the result without conversion.
                    csToUse.registerOutParameter(index++, Types.STRUCT,
                            params[1]);
                } else {
                    // Non-struct ResultObject slots use type code -10; handleResult casts what it
                    // reads from such a slot to a ResultSet.
                    csToUse.registerOutParameter(index++, -10);
                }
            } else if (result instanceof ResultList) {
                // ResultList slots use the same -10 code and are also read back as a ResultSet.
                csToUse.registerOutParameter(index++, -10);
            }
        }

        bound = true;
        } finally {
            // Streams collected so far are closed if binding or registration did not complete.
            if (!bound) {
                // Only on a failed or partial bind; after a complete bind the streams stay open
                // until execute has run, as the driver reads them then.
                for (InputStream in : inStm) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        if (debugLog.isDebugEnabled())
                            debugLog.debug("->debug", e.getMessage());
                    }
                }
            }
        }

        Object result;
        try {
            // A failure is wrapped as persistence4ctp-0005 with every input's path and current
            // value from showInput.
            csToUse.execute();
        } catch (SQLException e) {
            throw new ProcedureException(
                    "persistence4ctp-0005",
                    "JDBC execute procedure ["
                            + this.procDef.getProcedureName()
                            + "] error, the input parameter is:"
                            + showInput(this.inputList, this.context), e,
                    new Object[] { this.procDef.getProcedureName(),
                            e.getMessage() });
        } finally {
            // Runs whether execute succeeds or fails, so every BLOB stream is closed once; close
            // errors go to stderr and the debug log and are not rethrown.
            for (InputStream in : inStm) {
                try {
                    in.close();
                    in = null;
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                    if (this.debugLog.isDebugEnabled())
                        this.debugLog.debug("->debug", e.getMessage());
                }
            }
            inStm.clear();
            inStm = null;
        }

        // Reads all outputs into the context and returns the context path of the return-code
        // property, or null.
        result = this.handleResult(csToUse);

        // Null when the first output slot is not a ResultContext property, so no return-code path
        // exists.
        if (null == result) {
            throw new ProcedureException("persistence4ctp-0006",
                    "can not get the return value after JDBC execute procedure，maybe it is not define in the first place！");
        }

        int retValue = 0;

        // retMode为true表示输入输出合为一个list，此时从inputList中取返回码
        if ("true".equals(this.procDef.getRetMode())) {
            // In retMode the return code is read from the current element of the input list, not
            // from the context.
            retValue = getRetcodeFromInputList(result, retValue);
        } else {
            // Outside retMode, result is the context path of the return code field. Its value must
            // be numeric or a numeric String, and null or non-numeric text fails with
            // persistence4ctp-0012.
            // Outputs pass through getString, which turns BigDecimal into String.
            Object retCode = context.getValueAt((String) result);
            try {
                // An output that was SQL NULL is stored as "" by handleResult, so parseInt("")
                // fails and raises persistence4ctp-0012; "0" parses to 0, while "1.5" or " 1" also
                // fail.
                retValue = Integer.parseInt(String.valueOf(retCode));
            } catch (NumberFormatException ne) {

                throw new TranFailException(
                        "persistence4ctp-0012",
                        "the return value of the procedure is null or can not be convert to number",
                        ne, new Object[] { this.procDef.getId(), result,
                                retCode });

            }

        }

        // The code is looked up as text, e.g. 0 becomes "0", in the error, commit and i18n tables.
        checkTransaction(retValue + "", conn);
        // Hook for subclasses, reached only when checkTransaction returns normally.
        finish();
        return retValue;
    }

    /**
     * Reads the list at procDef.getInputList() and takes the element whose index is stored under
     * dse_multi_procedure_execute_index; result is the field name holding the code. A null element
     * leaves retValue as passed in (0 from the caller). Any failure, including a missing field,
     * becomes persistence4ctp-0012.
     */
    protected int getRetcodeFromInputList(Object result, int retValue)
            throws ContextEvaluateException, TranFailException {
        List inputListInCtx;
        Object objectInList = null;
        String retCode;
        // The context value must be a List and the index an Integer; otherwise the cast throws
        // before the code is read.
        inputListInCtx = (List) context.getValueAt(procDef.getInputList());
        objectInList = inputListInCtx
                .get((Integer) context
                        .getValueAt("dse_multi_procedure_execute_index"));
        if (objectInList != null) {
            retCode = "";
            try {
                if (objectInList instanceof Map) { // 如果是Map类型相关字段从Map中获取
                    // A missing key gives the text "null" from String.valueOf, which parseInt
                    // rejects, ending in persistence4ctp-0012.
                    retCode = String.valueOf(((Map) objectInList).get((String) result));
                    retValue = Integer.parseInt(retCode);
                } else {
                    // Bean elements are read through BeanUtils property access with the same field
                    // name.
                    retCode = BeanUtils.getProperty(objectInList,
                            (String) result);
                    retValue = Integer.parseInt(retCode);
                }
            } catch (Exception e) {
                throw new TranFailException(
                        "persistence4ctp-0012",
                        "the return value of the procedure is null or can not be convert to number",
                        e, new Object[] { procDef.getId(), result, retCode });
            }
        }

        return retValue;
    }

    /**
     * 根据错误码表或成功码表(commitTable)判断返回码是否表示失败，
     * 失败时组装异常放入context、设置失败标志并回滚事务，
     * 配置了commitTable且succCodeThrowable为true时抛出异常。
     */
    protected void checkTransaction(Object retValue, Connection conn)
            throws TranFailException {
        // Stays null unless an error branch builds one; a final fallback below creates a generic
        // one with code "-1".
        TranFailException tfe = null;
        // 组装并初始化异常
        String errorCode = (String) this.procDef.getErrorMsgTable().get(
                retValue);

        // Without a commit table, a code is an error only when the error table maps it to
        // non-blank text.
        boolean isError = (errorCode != null) && (errorCode.trim().length() != 0);
        if (this.procDef.getCommitTable() != null) { // 如果commitTable存在
            String succCode = (String) this.procDef.getCommitTable().get(
                    retValue);

            // A commit table overrides that test: any code absent from it or mapped to blank is an
            // error. E.g. commitTable {"0":"ok"} with code "5" is an error even when the error
            // table has no "5".
            isError = (succCode == null) || (succCode.trim().length() == 0);
        }

        if (!isError) {
            // Success records "_transFlag" = "0" and returns without touching the connection.
            context.put("_transFlag", "0");
            return;
        }

        // 组装异常信息

        String errMsg = "the procedure has config errorCodeTable or succCode, but the return value does not in it";

        // errorCode is null when only the commit table flagged the code; the generic message above
        // is then kept and no i18n exception list is built.
        if (errorCode != null) {
            errMsg = "Execute Procedure[" + this.procDef.getProcedureName()
                    + "] failure,errorCode= " + errorCode;

            if (this.procDef.getErrorMsgField() != null) {
                // Appends the procedure's own error text: in retMode from the current input-list
                // element (bean property or Map key), otherwise from the context path; any failure
                // is ignored and the message keeps no suffix.
                try {
                    String errorMsgField = "";
                    if ("true".equals(this.procDef.getRetMode())) {
                        List inputListInCtx = (List) context.getValueAt(this.procDef.getInputList());
                        Object objectInList = inputListInCtx.get((Integer) context.getValueAt("dse_multi_procedure_execute_index"));
                        if (objectInList != null)
                            if (!(objectInList instanceof Map)) { // 如果是Map类型相关字段从Map中获取
                                errorMsgField = BeanUtils.getProperty(objectInList, this.procDef.getErrorMsgField());
                            } else {
                                errorMsgField = (String) (((Map) objectInList).get(this.procDef.getErrorMsgField()));
                            }
                    } else {
                        errorMsgField = (String) context.getValueAt(this.procDef.getErrorMsgField());
                    }

                    errMsg = errMsg + ",SQL ERR Message:" + errorMsgField;
                } catch (Exception eee) {

                }
            }

            // Per-code flag; only the text "true", in any case, turns on the multi-exception path.
            String i18nFlagStr = (String) this.procDef.getErrorI18nFlagTable()
                    .get(retValue);
            boolean i18nFlag = false;
            if (i18nFlagStr != null && "true".equalsIgnoreCase(i18nFlagStr)) {
                i18nFlag = true;
            }

            if (i18nFlag) {
                List<TranFailException> tranList = null;
                try {
                    // Exceptions go to the list stored under multi_proc_exception_list; the
                    // message text is the second property of the first ResultContext, read with a
                    // plain context.get by name.
                    tranList = (List) context
                            .getValueAt("multi_proc_exception_list");
                    ResultContext resultContext = (ResultContext) this.procDef
                            .getResults().get(0);
                    String msg = (String) context
                            .get(((ResultProperty) resultContext
                                    .getResultPropertys().get(1)).getName());
                    String[] param = null;
                    if (msg != null) {
                        // E.g. msg "A,1$|$B,2" yields two exceptions with params {"A","1"} and
                        // {"B","2"}, and tfe ends as the last one; a msg made only of separators
                        // splits to an empty array and takes the single-exception branch.
                        String[] rowArray = msg.split(ROW_SPLIT_FLAG);
                        if (rowArray.length != 0) {
                            for (int i = 0; i < rowArray.length; i++) {
                                param = rowArray[i].split(FIELD_SPLIT_FLAG);
                                tfe = new TranFailException(
                                        errorCode,
                                        "ProcedureExecutor.handleRetCode()",
                                        errMsg, param);
                                tfe.setErrorPath(this.procDef.getCqlPath());
                                tranList.add(tfe);
                            }
                        } else {
                            param = msg.split(FIELD_SPLIT_FLAG);
                            tfe = new TranFailException(
                                    errorCode,
                                    "ProcedureExecutor.handleRetCode()",
                                    errMsg, param);
                            tranList.add(tfe);

                        }
                    }
                } catch (Exception e) {
                }
            } else {
                tfe = new TranFailException(errorCode,
                        "ProcedureExecutor.handleRetCode()", errMsg,
                        new Object[] { this.procDef.getId(), errMsg });
            }
            // Falls back to one exception when the i18n path built none or its failure was
            // swallowed.
            if (tfe == null) {
                tfe = new TranFailException(errorCode,
                        "ProcedureExecutor.handleRetCode()", errMsg,
                        new Object[] { this.procDef.getId(), errMsg });
            }
            tfe.setErrorStackMsg(errMsg);
            tfe.setErrorPath(this.procDef.getCqlPath());
            // Stored under "CTPException" with put, and under "CTEException" below through the
            // context path first.
            context.put("CTPException", tfe);
            // 同时设置CTEException
            try {
                context.setValueAt("CTEException", tfe);
            } catch (Exception e) {
                // Falls back to a plain put when the path form of setValueAt throws.
                context.put("CTEException", tfe);
            }

        }
        if (tfe == null) {
            // Reached only for commit-table failures with no error-table entry, giving the generic
            // code "-1".
            tfe = new TranFailException("-1",
                    "ProcedureExecutor.handleRetCode()", errMsg,
                    new Object[] { this.procDef.getId(), errMsg });
        }
        // 失败时设置_transFlag为-1
        context.put("_transFlag", "-1");
        // Failure is recorded as "_transFlag" = "-1" plus "errorCode", which is "-1" when the
        // error table gave no code.
        context.put("errorCode", (null == errorCode ? "-1"
                : errorCode));
        // Hands the connection, the message with the procedure name and return code, and the
        // exception to DataSourceUtils.rollback.
        DataSourceUtils.rollback(conn, null,errMsg + "。\n"
                        +this.procDef.getProcedureName()+" the return value of the procedure is:"
                        + retValue, tfe);

        // 配置了commitTable且返回码不在其中时，若环境参数succCodeThrowable为true则抛出异常
        if (this.procDef.getCommitTable() != null && isError) {
            // Throws only when a commit table exists and succCodeThrowable is "true";
            // error-table-only failures return normally, and the caller still returns the code.
            if ("true".equals(EnvProperties.getInstance().get(
                    "succCodeThrowable"))) {
                throw tfe;
            }
        }

    }

    /**
     * Reads outputs in the same order doInCallableStatement registered them, starting at
     * inputList.size() + 1 (e.g. 3 inputs means the first output is slot 4). Scalar properties go
     * through setValueByName, cursors through getResultObject or getResultList. Returns the name
     * of the property at the very first output slot, or null when that slot is not a ResultContext
     * property.
     */
    protected Object handleResult(CallableStatement csToUse)
            throws ProcedureException {
        int index = inputList.size() + 1;
        Object retCode = null;
        for (IResult result : results) {

            if (result instanceof ResultContext) {

                ResultContext resultContext = (ResultContext) result;

                // 打印出参日志
                if (debugLog.isDebugEnabled()) {
                    logBuffer = new StringBuilder("procDef=" + procDef.getId()
                            + "(" + procDef.getProcedureName()
                            + ") ResultContext:\r\n");
                }
                for (ResultProperty resultProperty : resultContext
                        .getResultPropertys()) {

                    try {

                        // True only for the first output slot overall, so only the first property
                        // of the first ResultContext can supply the return-code path.
                        if (index == inputList.size() + 1) {
                            retCode = (String) resultProperty.getName();
                        }

                        Object o = getObjectFromCallableStatement(csToUse,
                                index++);
                        if (null == o) {
                            // SQL NULL is stored as "" so the property always receives a value.
                            o = "";
                        }
                        if (o instanceof Clob) {
                            Clob clob = (Clob) o;

                            try {
                                // Unlike getString, this branch converts a Clob to a String
                                // whatever returnClob says, reading its full length as an int.
                                setValueByName(resultProperty.getName(), clob
                                        .getSubString(1, (int) clob.length()),
                                        context, retCode);
                            } catch (ContextEvaluateException e) {
                                // 对于带"."的字段取值异常时可能是非法字段，抛出异常，不带"."时则是第一次放值，放到context中即可
                                if (resultProperty.getName().contains(".")) {
                                    throw new ProcedureException(
                                            "persistence4ctp-0008",
                                            "Ognl exception:",
                                            e,
                                            new Object[] { procDef.getId(),
                                                    resultProperty.getName() });
                                }
                                // Reached only for names without "."; the value is put directly as
                                // a new context entry.
                                context.put(resultProperty.getName(),
                                        clob.getSubString(1, (int) clob.length()));
                            }
                        } else {
                            // Normalizes numbers, timestamps, row ids and Clobs to text before
                            // storing.
                            o = getString(o);
                            try {
                                setValueByName(resultProperty.getName(), o,
                                        context, retCode);
                            } catch (ContextEvaluateException ex) {
                                // 对于带"."的字段取值异常时可能是非法字段，抛出异常，不带"."时则是第一次放值，放到context中即可
                                if (resultProperty.getName().contains(".")) {
                                    throw new ProcedureException(
                                            "persistence4ctp-0008",
                                            "Ognl exception:",
                                            ex,
                                            new Object[] { procDef.getId(),
                                                    resultProperty.getName() });
                                }
                                // Same fallback as the Clob branch: a plain put for names without
                                // ".".
                                context.put(resultProperty.getName(), o);
                            }
                        }
                        if (debugLog.isDebugEnabled()) {
                            logBuffer.append(
                                    new StringBuilder("Proc ")
                                            .append(procDef.getId())
                                            .append("(")
                                            .append(procDef
                                                    .getProcedureName())
                                            .append(") Output[")
                                            .append(resultProperty.getName())
                                            .append(" = ").append(o)
                                            .append("]\n")

                            );
                        }
                    } catch (SQLException e) {
                        // A read failure on any scalar slot aborts the remaining outputs with
                        // persistence4ctp-0006.
                        throw new ProcedureException(
                                "persistence4ctp-0006",
                                "database exception:",
                                e,
                                new Object[] { procDef.getId(),
                                        resultProperty.getName() });
                    }
                }
                if (debugLog.isDebugEnabled()) {
                    debugLog.debug("->debug", logBuffer.toString());
                    logBuffer = null;
                }
            } else if (result instanceof ResultObject) {
                ResultObject resultObject = (ResultObject) result;
                if (debugLog.isDebugEnabled()) {
                    logBuffer = new StringBuilder("procDef=" + procDef.getId()
                            + "(" + procDef.getProcedureName()
                            + ") ResultObject:\r\n");
                }
                Object object = null;
                ResultSet rs = null;

                // 如果是struct类型，在此处获取之后直接转成对象放到context中
                if ((null != resultObject.getType())
                        && (resultObject.getType().startsWith("struct:"))) {
                    try {
                        object = csToUse.getObject(index++);
                    } catch (SQLException e) {
                        throw new ProcedureException(
                                "persistence4ctp-0006",
                                "database exception:",
                                e,
                                new Object[] { procDef.getId(),
                                        resultObject.getId() });
                    }
                } else {
                    try {
                        // Read through getObjectFromCallableStatement so subclasses can change how
                        // cursor slots are fetched.
                        rs = (ResultSet) getObjectFromCallableStatement(
                                csToUse, index++);
                    } catch (SQLException e) {
                        // A driver message containing "Cursor is closed" is treated as no rows: rs
                        // stays null and getResultObject then returns null.
                        if (!e.getMessage().contains("Cursor is closed")) {
                            throw new ProcedureException(
                                    "persistence4ctp-0006",
                                    "database exception:",
                                    e,
                                    new Object[] { procDef.getId(),
                                            resultObject.getId() });
                        }
                        // Cursor is closed说明结果集没有返回结果，那么后续业务还是要继续
                        object = null;
                    }
                    // getResultObject maps only the first row and always closes rs.
                    object = getResultObject(rs, resultObject);
                }

                try {
                    // Paths with "." that fail are reported as persistence4ctp-0008; simple names
                    // fall back to a direct put.
                    context.setValueAt(resultObject.getId(), object);
                } catch (Exception e) {
                    // setValueAt内方法可能已报错的异常处理
                    if (resultObject.getId().contains(".")) {
                        throw new ProcedureException("persistence4ctp-0008",
                                "Ognl exception:", e, new Object[] {
                                        procDef.getId(),resultObject.getId() });
                    }
                    context.put(resultObject.getId(), object);
                }

                if (debugLog.isDebugEnabled()) {
                    logBuffer.append(
                            new StringBuilder("Proc ").append(procDef.getId())
                                    .append("(")
                                    .append(procDef.getProcedureName())
                                    .append(") Output[")
                                    .append(resultObject.getId())
                                    .append(" = ").append(object).append("]\n")

                    );
                    debugLog.debug("->debug", logBuffer.toString());
                    logBuffer = null;
                }

            } else if (result instanceof ResultList) {
                // Each ResultList slot becomes a list stored at its id, either replacing or
                // appending to what the context holds.
                ResultList resultList = (ResultList) result;
                if (debugLog.isDebugEnabled()) {
                    logBuffer = new StringBuilder("procDef=" + procDef.getId()
                            + "(" + procDef.getProcedureName()
                            + ") ResultList:\r\n");
                }
                // 将存储过程输出的结果集，进行转换
                List<Object> objList = null;
                ResultSet rs = null;

                try {
                    rs = (ResultSet) getObjectFromCallableStatement(csToUse,
                            index++);
                } catch (SQLException e) {
                    // 结果集为空(Cursor is closed)时继续执行后续处理
                    if (!e.getMessage().contains("Cursor is closed")) {
                        throw new ProcedureException(
                                "persistence4ctp-0006",
                                "database exception:",
                                e,
                                new Object[] { procDef.getId(),
                                        resultList.getId() });
                    }
                    // Cursor is closed说明结果集没有返回结果，那么后续业务还是要继续
                    objList = null;
                }
                // With a null rs this returns null, except for KeyedCollection lists, which come
                // back as an empty collection.
                objList = this.getResultList(rs, resultList);
                boolean hasData = (null != objList)
                        && (objList.size() > 0);
                // An empty KeyedCollection result clears the existing list unless in append mode,
                // then skips storing and logging for this slot.
                if (!hasData
                        && "com.icbc.cte.base.KeyedCollection".equals(resultList
                                .getClassName())) {
                    if (!resultList.isAppend()) {
                        try {
                            Object iColl = context
                                    .getValueAt(result.getId());
                            if (null != iColl) {
                                ((List) iColl).clear();
                            }
                        } catch (Exception e) {
                            throw new ProcedureException(
                                    "persistence4ctp-0006",
                                    "the field [" + result.getId()
                                            + "] is not List type", e,
                                    new Object[] { procDef.getId(),
                                            result.getId() });
                        }
                    }
                    continue;
                }

                if (!resultList.isAppend()) {
                    try {
                        // Replace mode overwrites the entry, even with null when other list types
                        // returned no rows.
                        context.setValueAt(result.getId(), objList);
                    } catch (Exception e) {
                        // setValueAt内方法可能已报错的异常处理
                        if (result.getId().contains(".")) {
                            throw new ProcedureException(
                                    "persistence4ctp-0008",
                                    "Ognl exception:",
                                    e,
                                    new Object[] { procDef.getId(),
                                            resultList.getId() });
                        }
                        context.put(result.getId(), objList);
                    }

                } else {
                    try {
                        // Append mode adds to an existing list, or stores the new list when none
                        // exists; a null result leaves an existing list unchanged.
                        Object listInCtx = context.getValueAt(result.getId());
                        if (null != listInCtx) {
                            if (null != objList) {
                                ((List) listInCtx).addAll(objList);
                            }
                        } else {
                            context.setValueAt(result.getId(), objList);
                        }
                    } catch (Exception e) {
                        throw new ProcedureException(
                                "persistence4ctp-0008",
                                "Ognl exception:",
                                e,
                                new Object[] { procDef.getId(),
                                        resultList.getId() });
                    }

                }

                if (debugLog.isDebugEnabled()) {
                    logBuffer.append(
                            new StringBuilder("Proc ").append(procDef.getId())
                                    .append("(")
                                    .append(procDef.getProcedureName())
                                    .append(") Output[")
                                    .append(resultList.getId())
                                    .append(" = ").append("]\n")

                    );
                    int max = 0;
                    // 最大输出日志大小默认设置为10
                    int maxDebugLogResultListSize = 10;
                    // Default 10, overridable through maxDebugLogResultListSize; a blank setting
                    // keeps 10.
                    String maxDebugLogResultListSizeStr = EnvProperties
                            .getInstance().getUseTrim(
                                    "maxDebugLogResultListSize");
                    if (!("".equals(maxDebugLogResultListSizeStr))) {
                        maxDebugLogResultListSize = Integer
                                .parseInt(maxDebugLogResultListSizeStr);
                    }
                    if (null != objList) {
                        for (Object o : objList) {
                            logBuffer.append(new StringBuilder().append(o)
                                    .append("\r\n").toString());

                            max++;
                            // E.g. with 10, rows 1 to 10 are logged, then the limit notice, then
                            // logging stops.
                            if (max >= maxDebugLogResultListSize) {
                                this.debugLog.debug("->debug", "Log of"
                                        + resultList.getId()
                                        + "'s resultset reaches a maximum.");
                                break;
                            }
                        }
                    }
                    debugLog.debug("->debug", logBuffer.toString());
                    logBuffer = null;
                }
            }
        }
        // Return-code path found at the first output slot, or null.
        return retCode;
    }

    /**
     * Turns database values into text. BigDecimal uses toString, which can give exponent form such
     * as "1E+3"; Oracle TIMESTAMP uses toString; ROWID uses stringValue(). A java.sql.Timestamp is
     * cut at its last "." unless retainNanoSecond is set to something other than "false", so
     * "hh:mm:ss.0" becomes "hh:mm:ss". A Clob becomes a String unless returnClob is "true". Other
     * values are returned unchanged.
     */
    protected Object getString(Object object) {
        if (object instanceof BigDecimal) {
            object = ((BigDecimal) object).toString();
        } else if (object instanceof TIMESTAMP) {
            object = object.toString();
        } else if (object instanceof ROWID) {
            ROWID rowid = (ROWID) object;
            object = rowid.stringValue();
        } else if (object instanceof Timestamp) {
            // 如果没有配置retainNanoSecond参数，则默认格式化时间，去除纳秒。
            object = object.toString();

            // 找到字符串中最后一个“.”的位置，并从此处截断字符串。
            String retainNanoSecond = CTEConstance
                    .getEnvProperty("retainNanoSecond");
            if (retainNanoSecond == null
                    || "false".equalsIgnoreCase(retainNanoSecond)) {
                int index = ((String) object).lastIndexOf(".");
                if (index != -1) {
                    object = ((String) object).substring(0, index);
                }
            }

        } else if ((object instanceof Clob)
                && (!"true".equals(EnvProperties.getInstance().getUseTrim(
                        "returnClob")))) {
            try {
                object = ((Clob) object).getSubString(1,
                        (int) ((Clob) object).length());
            } catch (SQLException e) {
                // A read failure is only logged, and the Clob itself is returned.
                LogFactory.getCtpLog().error("CTPCallableStatementCallback.getString", e);
            }
        }
        return object;
    }

    /**
     * 如果inputList 中存在值，将其设置到inputList中
     * @throws ProcedureException
     */
    protected void setValueByName(String key, Object value, IContext context,
            Object retCode) throws ContextEvaluateException,
            ProcedureException {
        if (key == null) {
            return;
        }
        if (this.procDef.getInputList() != null
                && "true".equals(this.procDef.getRetMode())) { // 表示输入输出合为一个list
            try {
                List inputListInCtx;
                Object objectInList = null;

                inputListInCtx = (List) context.getValueAt(this.procDef
                        .getInputList());
                objectInList = inputListInCtx.get((Integer) context
                        .getValueAt("dse_multi_procedure_execute_index"));
                if (objectInList != null) {
                    if (!(objectInList instanceof Map)) { // 如果是Map类型相关字段从Map中获取
                        try {
                            BeanUtils.setProperty(objectInList, key, value);
                        } catch (IllegalAccessException e) {
                            throw new Exception(e);
                        } catch (InvocationTargetException e) {
                            throw new Exception(e);
                        }
                    } else {
                        ((Map) objectInList).put(key, value);
                    }
                }
            } catch (Exception e) {
                throw new ProcedureException(
                        "persistence4ctp-0016",
                        "set value of ["
                                + context
                                        .get("dse_multi_procedure_execute_index")
                                + "] element of the InputList error,key="
                                + key + ",value=" + value, e, new Object[] {
                                context
                                        .get("dse_multi_procedure_execute_index"),
                                key, value });
            }
        } else {
            context.setValueAt(key, value);
        }
    }

    /**
     * Single read point for scalar and cursor outputs, so subclasses can override how a slot is
     * fetched; struct outputs bypass it.
     */
    protected Object getObjectFromCallableStatement(CallableStatement csToUse,
            int i) throws SQLException {
        return csToUse.getObject(i);
    }

    // 配置了监听链时发送结果集行数检测事件，可重写此方法
    protected void checkOverFlowList(int resultCounter)
            throws ProcedureException {

        // Only broadcasts when a procedureListenerChain is registered; the event carries the
        // inputs, definition, context and current row count.
        if (GenericEventBroadcaster.getInstance().isBroadCastForEvent(
                "procedureListenerChain")) {
            try {
                GenericEventBroadcaster.getInstance().broadcastEvent(
                        new ProcedureCheckEvent("procedureSize", inputList,
                                procDef, context, resultCounter));
            } catch (EventHandledException e) {

                // A listener failure becomes event4ctp-0002, which getResultList passes on and so
                // stops building the list.
                throw new ProcedureException("event4ctp-0002",
                        "procedure execute listener error:",
                        e,
                        new Object[] { "procedureListenerChain",
                                "procedureSize", procDef.getId() });
            }
        }
    }

    // sdo类型的支持

    private String PREFIX_SDO_TYPE = "sdo:";

    /**
     * The plain DataObject class name gets the generic AnyType instead of a named type.
     */
    private String SDO_TYPE_NAME = DataObject.class.getName();

    /**
     * Builds an SDO instance for either naming form; it is only called after one of the two forms
     * has matched.
     */
    private Object createSDOInstance(String className) {
        if (SDO_TYPE_NAME.equals(className)) {
            return ExtendedDataFactory.eINSTANCE.create(
                    "com.icbc.ctp.das.datatype", "AnyType");
        } else {
            String typeName = className.substring(PREFIX_SDO_TYPE.length());
            return ExtendedDataFactory.eINSTANCE
                    .create(ExtendedTypeHelper.eINSTANCE.getType(typeName));
        }
    }

    // 对象实例化体
    public Object getResultObject(ResultSet rs, ResultObject resultObject)
            throws ProcedureException {

        Object object = null;
        boolean isMap = true;
        if (resultObject.getClassName() != null
                && !resultObject.getClassName().trim().equals("")) {
            try {
                String className = resultObject.getClassName();
                Class<?> clazz = null;
                if (SDO_TYPE_NAME.equals(className)
                        || className.startsWith(PREFIX_SDO_TYPE)) {
                    object = createSDOInstance(className);
                } else {

                    // Loaded classes are cached by name in ClassContainer, so Class.forName runs
                    // once per class name.
                    if (ClassContainer.containsKey(className)) {
                        clazz = ClassContainer.get(className);
                    } else {
                        clazz = Class.forName(className);
                        ClassContainer.put(className, clazz);
                    }
                    // newInstance needs an accessible no-argument constructor; otherwise it raises
                    // InstantiationException or IllegalAccessException.
                    object = clazz.newInstance();
                }

                isMap = false;
            } catch (InstantiationException e) {
                throw new ProcedureException("persistence4ctp-0007",
                        "initialize exception:", e, new Object[] {
                                procDef.getId(), resultObject.getId(),
                                e.getMessage() });
            } catch (IllegalAccessException e) {
                throw new ProcedureException("persistence4ctp-0007",
                        "illegal access exception:", e, new Object[] {
                                procDef.getId(), resultObject.getId(),
                                e.getMessage() });
            } catch (ClassNotFoundException e) {
                throw new ProcedureException(
                        "persistence4ctp-0007",
                        "can not find the class relate to the class property in the resultObject property",
                        e, new Object[] { procDef.getId(),
                                resultObject.getId(), e.getMessage() });
            }

        } else {
            object = new HashMap();
        }

        try {
            boolean hasData = false;
            if (null != rs) {
                if (rs.next()) {
                    hasData = true;
                    int i = 1;
                    for (ResultProperty resultProperty : resultObject
                            .getResultPropertys()) {

                        // Columns are matched by position, not by name, so the property order must
                        // follow the cursor's column order.
                        Object propertyInObject = rs.getObject(i++);
                        if (null == propertyInObject) {
                            // Null becomes "" before getString, so maps, beans and SDOs all
                            // receive "" for SQL NULL.
                            propertyInObject = "";
                        }
                        propertyInObject = this.getString(propertyInObject);

                        if (isMap) {
                            Map<String, Object> map = (Map) object;
                            map.put(resultProperty.getName(),
                                    propertyInObject);
                        } else {
                            if (null != propertyInObject) {
                                if (object instanceof DataObject) {
                                    DataObject sdo = (DataObject) object;
                                    sdo.set(resultProperty.getName(),
                                            propertyInObject);
                                } else {
                                    // BeanUtils sets the property by name and may convert the text
                                    // to the property's type.
                                    BeanUtils.setProperty(object,
                                            resultProperty.getName(),
                                            propertyInObject);
                                }

                            }
                        }
                    }
                }

            }
            if (!hasData) {
                // No row means null even though an instance was created above.
                object = null;
            }

        } catch (SQLException e) {
            throw new ProcedureException("persistence4ctp-0007",
                    "database exception:", e, new Object[] {
                            procDef.getId(), resultObject.getId(),
                            e.getMessage() });
        } catch (IllegalAccessException e) {
            throw new ProcedureException("persistence4ctp-0007",
                    "illegal access exception:", e, new Object[] {
                            procDef.getId(), resultObject.getId(),
                            e.getMessage() });
        } catch (InvocationTargetException e) {
            throw new ProcedureException("persistence4ctp-0007",
                    "invoke target exception:", e, new Object[] {
                            procDef.getId(), resultObject.getId(),
                            e.getMessage() });
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // A close failure raises persistence4ctp-0009 from the finally block.
                    throw new ProcedureException("persistence4ctp-0009",
                            "database exception:", e, new Object[] {
                                    procDef.getId(), e.getMessage() });
                }
            }
        }
        return object;
    }

    /**
     * Builds one list element per row. KeyedCollection lists reuse the IndexedDataCollection
     * already in the context and clone its first element as a row prototype; other classes give a
     * bean or SDO per row, and no class gives HashMaps. Returns null for no rows, except in
     * KeyedCollection mode, and always closes rs.
     */
    public List<Object> getResultList(ResultSet rs, ResultList resultList)
            throws ProcedureException {

        List<Object> objList = null;

        KeyedCollection prototype = null;
        if (resultList.getClassName() != null
                && resultList.getClassName().equals(
                        "com.icbc.cte.base.KeyedCollection")) {
            String icollName = resultList.getId();
            try {
                Object tempList = context.getValueAt(icollName);
                // Only an existing IndexedDataCollection is reused; an empty one makes get(0)
                // throw, which the empty catch absorbs, so rows are added to it without a
                // prototype.
                if (tempList != null && tempList instanceof IndexedDataCollection) {
                    objList = (List<Object>) tempList;
                    // 以context中已有列表的第一个KeyedCollection作为原型
                    if (objList.get(0) != null
                            && objList.get(0) instanceof KeyedCollection) {
                        prototype = (KeyedCollection) objList.get(0);
                        // isProcResultListNewIColl "false" clears and refills the same list
                        // object; any other value builds a new IndexedCollection, still cloning
                        // the old first element.
                        if ("false".equalsIgnoreCase(EnvProperties
                                .getInstance().getUseTrim(
                                        "isProcResultListNewIColl"))) {
                            objList.clear();
                        } else {
                            // 重新构造新的ICOLL
                            objList = null;
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (icollName.contains(".")) {
                // The new collection takes the last path segment as its name, e.g. "a.b.rows"
                // becomes "rows".
                icollName = icollName.substring(icollName.lastIndexOf(".") + 1);
            }
            if (objList == null) {
                IndexedCollection icoll = new IndexedCollection();
                icoll.setName(icollName);
                objList = icoll;
            }
        } else {
            objList = new ArrayList<Object>();
        }

        boolean hasData = false;
        int resultCounter = 0;

        try {

            while ((null != rs) && (rs.next())) {

                hasData = true;
                resultCounter++;
                // First check at row maxSize + 1, then every maxSize rows: with maxSize 100,
                // checks run at rows 101, 201, 301 and so on.
                if ((resultCounter > maxSize)
                        && (resultCounter % maxSize == 1)) {
                    checkOverFlowList(resultCounter);
                }
                Object object = null;
                boolean isMap = true;
                if (resultList.getClassName() != null
                        && !resultList.getClassName().trim().equals("")) {

                    // 存在原型时克隆原型
                    if (prototype != null) {
                        try {
                            // Each row starts as a copy of the prototype's keys; a failed clone
                            // falls back to instantiating the class.
                            object = prototype.clone();
                            isMap = false;
                        } catch (Exception e) {

                        }
                    }
                    if (object == null) {

                        String className = null;
                        try {
                            className = resultList.getClassName();
                            if (SDO_TYPE_NAME.equals(className)
                                    || className.startsWith(PREFIX_SDO_TYPE)) {
                                object = createSDOInstance(className);
                            } else {

                                Class<?> clazz = null;
                                if (ClassContainer.containsKey(className)) {
                                    clazz = ClassContainer.get(className);
                                } else {
                                    clazz = Class.forName(className);
                                    ClassContainer.put(className, clazz);
                                }
                                object = clazz.newInstance();
                            }
                            isMap = false;

                        } catch (InstantiationException e) {
                            throw new ProcedureException(
                                    "persistence4ctp-0007",
                                    "initialize exception:",
                                    e,
                                    new Object[] { procDef.getId(),
                                            resultList.getId(),
                                            e.getMessage() });
                        } catch (IllegalAccessException e) {
                            throw new ProcedureException(
                                    "persistence4ctp-0007",
                                    "illegal access exception:",
                                    e,
                                    new Object[] { procDef.getId(),
                                            resultList.getId(),
                                            e.getMessage() });
                        } catch (ClassNotFoundException e) {
                            throw new ProcedureException(
                                    "persistence4ctp-0007",
                                    "class not found exception:",
                                    e,
                                    new Object[] { procDef.getId(),
                                            resultList.getId(),
                                            e.getMessage() });
                        }
                    }

                } else {

                    object = new HashMap();

                }
                int i = 1;
                for (ResultProperty resultProperty : resultList
                        .getResultPropertys()) {

                    Object propertyInList = rs.getObject(i++);

                    // 纯Map类型的null属性默认为""
                    if ((null == propertyInList) && (isMap)) {
                        // Only HashMap rows turn null into ""; beans and SDOs skip null columns,
                        // and KeyedCollections store "" below.
                        propertyInList = "";
                    }
                    propertyInList = this.getString(propertyInList);

                    if (isMap) {
                        Map<String, Object> map = (Map) object;
                        map.put(resultProperty.getName(), propertyInList);
                    } else {

                        if (object instanceof KeyedCollection) {

                            if (propertyInList instanceof Clob) {
                                // KeyedCollection rows always get Clob text, whatever returnClob
                                // says.
                                propertyInList = ((Clob) propertyInList)
                                        .getSubString(1,
                                                (int) ((Clob) propertyInList)
                                                        .length());
                            }
                            KeyedCollection kcoll = (KeyedCollection) object;
                            if (null == kcoll.getName()) {
                                // Unnamed rows take the full result id, dots included, unlike the
                                // collection's name.
                                kcoll.setName(resultList.getId());
                            }

                            if (propertyInList == null) {
                                kcoll.put(resultProperty.getName(), "");
                            } else {

                                kcoll.put(resultProperty.getName(),
                                        propertyInList);
                            }
                        }
                        else if (null != propertyInList) {
                            if (object instanceof DataObject) {
                                DataObject sdo = (DataObject) object;
                                sdo.set(resultProperty.getName(),
                                        propertyInList);
                            }
                            else {

                                BeanUtils.setProperty(object,
                                        resultProperty.getName(),
                                        propertyInList);
                            }

                        }
                    }

                }

                // Every row goes through this overridable hook, in cursor order.
                addObjectToList(objList, object);
            }
            if ((!hasData)
                    && (!"com.icbc.cte.base.KeyedCollection"
                            .equals(resultList.getClassName()))) {
                // Empty results give null except in KeyedCollection mode, which returns the empty
                // collection so the caller can clear it.
                objList = null;
            }

        } catch (SQLException e) {
            throw new ProcedureException("persistence4ctp-0007",
                    "database exception:", e, new Object[] { procDef.getId(),
                            resultList.getId(), e.getMessage() });
        } catch (IllegalAccessException e) {
            throw new ProcedureException("persistence4ctp-0007",
                    "illegal access exception:", e, new Object[] {
                            procDef.getId(), resultList.getId(),
                            e.getMessage() });
        } catch (InvocationTargetException e) {
            throw new ProcedureException("persistence4ctp-0007",
                    "invoke taget exception:", e, new Object[] {
                            procDef.getId(), resultList.getId(),
                            e.getMessage() });
        } catch (ProcedureException e) {
            // Overflow-check failures pass through unchanged instead of being rewrapped as 0007.
            throw e;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // As in getResultObject, a close failure raises persistence4ctp-0009 from
                    // finally.
                    throw new ProcedureException("persistence4ctp-0009",
                            "database exception:", e, new Object[] {
                                    procDef.getId(), e.getMessage() });
                }
            }
        }
        return objList;

    }

    /**
     * Empty hook run after checkTransaction returns normally.
     */
    @Override
    public void finish() {
    }

    /**
     * 把对象放入到list对象中
     */
    protected void addObjectToList(List<Object> objList, Object object) {

        objList.add(object);

    }

    /**
     * 输出入参详细信息
     *
     */
    public static String showInput(List<InputParam> inputs, IContext ctx)
            throws ProcedureException, ContextEvaluateException {

        if (inputs == null) {
            return "";
        }

        List<InputParam> realList = new ArrayList<InputParam>();
        realList = ProcedureExecutor.getRealList(inputs, 0, ctx);
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < realList.size(); i++) {
            String name = ((InputParam) realList.get(i)).getSrc();
            String value = "";
            try {
                value = ctx.getValueAt(name).toString();
            } catch (Exception e) {
                debugLog.info(
                        "->CTPCallableStatementCallback",
                        "warning，exception occurred when procedure execute，get the input parameter "
                                + "[" + name + "] exception");
            }
            sb.append(name).append("=").append(value).append(";");
        }
        return sb.toString();
    }

    /**
     * Joins with a count prefix and "$|$" separators, e.g. {"a","b"} gives "2$|$a$|$b"; null
     * elements become "", and a null or empty array gives "".
     */
    public static String getStringFromArray(String[] aSrc) {
        if ((null == aSrc) || (aSrc.length == 0)) {
            return "";
        }

        String tmpStr = aSrc.length + "";
        for (int i = 0; i < aSrc.length; i++) {

            String ttx = aSrc[i];
            if (ttx == null) {
                ttx = "";
            }
            tmpStr = tmpStr + "$|$" + ttx;
        }

        return tmpStr;
    }

    @Override
    public String getDataSourceName() {
        // Name of the data source that should run this procedure, taken from the definition.
        return procDef.getDbResourceName();
    }

    @Override
    public String getProcedureId() {
        // Definition id, the same id used in every error code's parameters above.
        return this.procDef.getId();
    }

}
