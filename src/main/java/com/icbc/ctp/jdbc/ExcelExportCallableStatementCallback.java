/*
 * Runs after a stored procedure call and turns its outputs into an Excel workbook. handleResult
 * runs prepareData, prepareWorkbook and process in that order; each step relies on fields the one
 * before it set. prepareData copies scalar outputs and row objects into the context, but only
 * opens the list cursor. prepareWorkbook loads a template from under WEB_ROOT and creates an empty
 * streaming workbook. process then copies the template row by row into that workbook, filling
 * `${...}` placeholders from the context. A list row is expanded into one output row per element,
 * and a database-backed list is read from the cursor in batches of listsize rows.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.IndexedDataCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.jdbc.exception.ProcedureException;
import com.icbc.ctp.jdbc.reader.IResult;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.ResultContext;
import com.icbc.ctp.jdbc.reader.ResultList;
import com.icbc.ctp.jdbc.reader.ResultObject;
import com.icbc.ctp.jdbc.reader.ResultProperty;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelExportCallableStatementCallback extends CTPCallableStatementCallback {
    /**
     * Number of cursor rows getListFromDB reads per batch; handleResult may replace it from the
     * context.
     */
    private int listsize = 100;

    /**
     * Row container shared by prepareData, getListFromDB and printList. getListFromDB clears and
     * refills it for each batch, and sets it to null once a batch is empty, which ends the batch
     * loop in printList.
     */
    private List<Object> objList = null;

    /**
     * First element taken from an existing context collection; each new row object is cloned from
     * it when set.
     */
    private KeyedCollection prototype = null;

    /**
     * Template workbook, read as .xls or .xlsx depending on the file suffix.
     */
    private Workbook oriwb = null;

    /**
     * Output workbook; it is always the streaming .xlsx kind, whatever the template format.
     */
    private Workbook exportwb = null;

    /**
     * Merged regions of the template's first sheet, reapplied to each copied non-list row.
     */
    List<CellRangeAddress> mergers = null;

    String oriExcelFileName = null;

    protected String UnCountSign = "#";

    /**
     * Open cursor of the last ResultList output; it is read in batches and closed in printList or
     * handleResult.
     */
    ResultSet listrs = null;

    ResultList resultList = null;

    /**
     * Total cursor rows read across all batches, used for the maxSize check and the closing debug
     * log.
     */
    int resultCounter = 0;

    public ExcelExportCallableStatementCallback(ProcedureDefinition pd,
            IContext context) {
        super(pd, context);
    }

    public ExcelExportCallableStatementCallback(ProcedureDefinition pd,
            List<InputParam> inputList, IContext context) {
        super(pd, inputList, context);
    }

    @Override
    protected Object handleResult(CallableStatement csToUse) throws ProcedureException {
        try {
            // The context value is cast to String and parsed. A missing, non-String or non-numeric
            // value throws inside the try, so the default of 100 stays.
            listsize = Integer.parseInt((String) this.context.getValueAt("listsize"));
        } catch (Exception e) {
            // no listsize attribute, use the default number.
        }
        try {
            if (debugLog.isDebugEnabled()) {
                debugLog.debug("->ExcelExportCallableStatementCallback", "-------------start--------------"
                        + new Date());
            }
            Object retCode = null;
            // Must run first: it sets resultList, listrs and objList, which process and printList
            // read later.
            retCode = prepareData(csToUse);
            String templateFileName = "";
            try {
                // Any failure while locating or parsing the template, including a path outside
                // WEB_ROOT, is wrapped as a ProcedureException.
                templateFileName = prepareWorkbook();
            } catch (Exception e) {
                e.printStackTrace();
                throw new ProcedureException("persistence4ctp-0006",
                        "prepareWorkbook exception:", e, new Object[] { procDef.getId(),
                                templateFileName });
            }
            // Writes the export sheet and stores the workbook in the context; the list cursor is
            // consumed here.
            process(listrs, resultList);
            if (debugLog.isDebugEnabled()) {
                debugLog.debug("->ExcelExportCallableStatementCallback", "-------------end----------"
                        + resultCounter + "----" + new Date());
            }
            return retCode;
        } catch (ProcedureException e) {
            throw e;
        } finally {
            // The cursor is closed here even when an exception escapes; printList may already have
            // closed it, and JDBC treats a second close as a no-op.
            if (listrs != null) {
                try {
                    listrs.close();
                } catch (SQLException e) {
                    throw new ProcedureException("persistence4ctp-0009", "database exception:", e,
                            new Object[] { procDef.getId(), e.getMessage() });
                }
            }
        }
    }

    private Object prepareData(CallableStatement csToUse) throws ProcedureException {
        // Output parameters follow the input parameters, so the first output is at input count
        // plus one. Each result definition then takes the next positions in declaration order;
        // with two inputs, the first output is read at position 3.
        int index = inputList.size() + 1;
        Object retCode = null;
        for (IResult result : results) {
            if (result instanceof ResultContext) {
                ResultContext resultContext = (ResultContext) result;
                if (debugLog.isDebugEnabled()) {
                    logBuffer = new StringBuilder("procDef=" + procDef.getId() + " ResultContext:\r\n");
                }
                for (ResultProperty resultProperty : resultContext.getResultPropertys()) {
                    try {
                        // Only the first output property ever matches, so retCode holds that
                        // property's name (not its value) and is returned from handleResult.
                        if (index == (inputList.size() + 1)) {
                            retCode = resultProperty.getName();
                        }
                        Object o = getObjectFromCallableStatement(csToUse, index ++);
                        if (null == o) {
                            // A null output becomes an empty string before it is stored in the
                            // context.
                            o = "";
                        }
                        if (o instanceof Clob) {
                            Clob clob = (Clob) o;
                            try {
                                // A CLOB is read whole: getSubString uses 1-based positions, so
                                // (1, length) covers every character.
                                setValueByName(resultProperty.getName(),
                                        clob.getSubString(1, (int) clob.length()), context, retCode);
                            } catch (ContextEvaluateException e) {
                                // A dotted name is a path, so failing to set it is fatal; a plain
                                // name falls back to a direct put on the context.
                                if (resultProperty.getName().contains(".")) {
                                    throw new ProcedureException("persistence4ctp-0008", "Ognl exception:", e,
                                            new Object[] { procDef.getId(), resultProperty.getName() });
                                }
                                context.put(resultProperty.getName(),
                                        clob.getSubString(1, (int) clob.length()));
                            }
                        }
                        else {
                            o = getString(o);
                            try {
                                setValueByName(resultProperty.getName(), o, context, retCode);
                            } catch (ContextEvaluateException e) {
                                if (resultProperty.getName().contains(".")) {
                                    throw new ProcedureException("persistence4ctp-0008", "Ognl exception:", e,
                                            new Object[] { procDef.getId(), resultProperty.getName() });
                                }
                                context.put(resultProperty.getName(), o);
                            }
                        }
                        if (debugLog.isDebugEnabled()) {
                            logBuffer.append("Proc " + procDef.getId() + " Output[")
                                    .append(resultProperty.getName()).append(" = ").append(o).append("]\n");
                        }
                    } catch (SQLException e) {
                        throw new ProcedureException("persistence4ctp-0006", "database exception:", e,
                                new Object[] { procDef.getId(), resultProperty.getName() });
                    }
                }
                if (debugLog.isDebugEnabled()) {
                    debugLog.debug("->debug", logBuffer.toString());
                    logBuffer = null;
                }
            }
            else if (result instanceof ResultObject) {
                ResultObject resultObject = (ResultObject) result;
                if (debugLog.isDebugEnabled()) {
                    logBuffer = new StringBuilder("procDef=" + procDef.getId() + " ResultObject:\r\n");
                }
                Object object = null;
                ResultSet rs = null;
                // A type starting with "struct:" is stored as the raw JDBC object; any other
                // ResultObject is read as a cursor and converted by getResultObject.
                if (resultObject.getType() != null && resultObject.getType().startsWith("struct:")) {
                    try {
                        object = csToUse.getObject(index ++);
                    } catch (SQLException e) {
                        throw new ProcedureException("persistence4ctp-0006", "database exception:", e,
                                new Object[] { procDef.getId(), resultObject.getId() });
                    }
                }
                else {
                    try {
                        rs = (ResultSet) getObjectFromCallableStatement(csToUse, index ++);
                    } catch (SQLException e) {
                        // A cursor the database reports as closed is treated as no data and does
                        // not raise an error.
                        if (e.getMessage().contains("Cursor is closed")) {
                            object = null;
                        }
                        else {
                            throw new ProcedureException("persistence4ctp-0006", "database exception:", e,
                                    new Object[] { procDef.getId(), resultObject.getId() });
                        }
                    }
                    object = getResultObject(rs, resultObject);
                }
                try {
                    context.setValueAt(resultObject.getId(), object);
                } catch (ContextEvaluateException e) {
                    if (resultObject.getId().contains(".")) {
                        throw new ProcedureException("persistence4ctp-0008", "Ognl exception:", e,
                                new Object[] { procDef.getId(), resultObject.getId() });
                    }
                    context.put(resultObject.getId(), object);
                }
                if (debugLog.isDebugEnabled()) {
                    logBuffer.append("Proc " + procDef.getId() + " Output[").append(resultObject.getId())
                            .append(" = ").append(object).append("]\n");
                    debugLog.debug("->debug", logBuffer.toString());
                    logBuffer = null;
                }
            }
            else if (result instanceof ResultList) {
                // Only the cursor is opened here; rows are read later, in batches, while process
                // writes the sheet.
                resultList = (ResultList) result;
                if (debugLog.isDebugEnabled()) {
                    logBuffer = new StringBuilder("procDef=" + procDef.getId() + " ResultList:\r\n");
                }
                // Chooses the container (a reused context collection, an IndexedCollection or an
                // ArrayList) before the cursor is fetched.
                prepareObjList();
                try {
                    listrs = (ResultSet) getObjectFromCallableStatement(csToUse, index ++);
                } catch (SQLException e) {
                    if (e.getMessage().contains("Cursor is closed")) {
                        // With a closed cursor, objList is null, so printList's batch loop never
                        // runs for this list.
                        objList = null;
                    }
                    else {
                        throw new ProcedureException("persistence4ctp-0006", "database exception:", e,
                                new Object[] { procDef.getId(), resultList.getId() });
                    }
                }

                try {
                    // The container is stored now, before any row is read; getListFromDB later
                    // clears and refills this same objList object.
                    context.setValueAt(resultList.getId(), objList);
                } catch (ContextEvaluateException e) {
                    if (resultList.getId().contains(".")) {
                        throw new ProcedureException("persistence4ctp-0008", "Ognl exception:", e,
                                new Object[] { procDef.getId(), resultList.getId() });
                    }
                    context.put(resultList.getId(), objList);
                }
            }
        }
        return retCode;
    }

    private String prepareWorkbook() throws ContextEvaluateException, IOException {
        // Default template name, used when the context has no templateFileName.
        String templateFileName = "chart.xls";
        if ((null != context.getValueAt("templateFileName"))) {
            templateFileName = (String) context.getValueAt("templateFileName");

        }
        String webRoot = EnvProperties.getInstance().get("WEB_ROOT");
        // Plain concatenation, with no separator added, so WEB_ROOT needs a trailing separator.
        // With "/srv/web/" and "a.xls" the path is "/srv/web/a.xls"; with "/srv/web" it becomes
        // "/srv/weba.xls", which fails the folder check below.
        templateFileName = webRoot + templateFileName;
        // Rejects names that resolve outside WEB_ROOT. For example, "../x.xls" under "/srv/web/"
        // resolves to "/srv/x.xls" and throws.
        if (!isInsideFolder(webRoot, templateFileName)) {
            throw new IOException("template file is outside of WEB_ROOT: " + templateFileName);
        }
        oriExcelFileName = templateFileName;
        // Rows the streaming workbook keeps in memory; older rows are flushed to a temporary file.
        // Values that are missing or do not parse keep 100.
        int rowAccessWindowSize = 100;
        try {
            rowAccessWindowSize = Integer.parseInt((String) context.getValueAt("rowAccessWindowSize"));
        } catch (Exception e) {
            // no rowAccessWindowSize attribute, use the default number.
        }
        boolean compressTmpFiles = false;
        if (null != context.getValueAt("compressTmpFiles")) {
            compressTmpFiles = Boolean.parseBoolean((String) context.getValueAt("compressTmpFiles"));
        }
        InputStream is = null;
        is = new BufferedInputStream(new FileInputStream(templateFileName));
        try {
            // Only a name ending in "xls" is read as the binary format. "report.xlsx" ends in
            // "xlsx", so it goes to XSSFWorkbook.
            if (templateFileName.endsWith("xls")) {
                oriwb = new HSSFWorkbook(is);
            }
            else {
                oriwb = new XSSFWorkbook(is);
            }
        } finally {
            // The stream is closed even when parsing fails; the workbook constructors have fully
            // read it by this point.
            is.close();
        }
        // Only sheet 0 of the template is used, both here and in process.
        mergers = POIUtils.getMergerRegion(oriwb.getSheetAt(0));
        // A single empty sheet is created; process and printList write into sheet 0.
        exportwb = new SXSSFWorkbook(rowAccessWindowSize);
        exportwb.createSheet();
        return templateFileName;
    }

    private static boolean isInsideFolder(String base, String path) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before comparing. A null or empty
        // base means the current directory.
        File baseDir = new File(base == null || base.isEmpty() ? "." : base).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        // Path.startsWith compares whole name elements, so "/srv/web2/a" is not inside "/srv/web".
        return target.toPath().startsWith(baseDir.toPath());
    }

    private void getListFromDB(ResultSet listrs, ResultList resultList) throws ProcedureException {
        try {
            int count = 0;
            boolean hasData = false;
            // Each batch replaces the previous one, so the list only ever holds up to listsize
            // objects.
            objList.clear();
            // The count check comes before next(), so a full batch does not consume the following
            // row.
            while (null != listrs && count < listsize && listrs.next()) {
                hasData = true;
                resultCounter++;
                count++;
                // Fires on the first row past each multiple of maxSize; with maxSize 1000, at rows
                // 1001, 2001 and so on.
                if ((resultCounter > maxSize) && (resultCounter % maxSize == 1)) {
                    checkOverFlowList(resultCounter);
                }
                Object object = null;
                boolean isMap = true;
                if (null != resultList.getClassName() && !resultList.getClassName().trim().equals("")) {
                    // A prototype exists only for KeyedCollection lists reusing a context
                    // collection; a failed clone is ignored and the class is instantiated instead.
                    if (prototype != null) {
                        try {
                            object = prototype.clone();
                            isMap = false;
                        } catch (Exception e) {
                        }
                    }
                    if (object == null) {
                        try {
                            String className = resultList.getClassName();
                            Class<?> clazz = null;
                           // Loaded classes are cached in ClassContainer, so Class.forName runs
                           // once per class name.
                           if(ClassContainer.containsKey(className)){
                        	   clazz = ClassContainer.get(className);
                           }else{
                        	   clazz = Class.forName(className);
                        	   ClassContainer.put(className, clazz);
                           }
                            object = clazz.newInstance();
                            isMap = false;
                        } catch (InstantiationException e) {
                            throw new ProcedureException("persistence4ctp-0007", "initialize exception:", e,
                                    new Object[] { procDef.getId(), resultList.getId(), e.getMessage() });
                        } catch (IllegalAccessException e) {
                            throw new ProcedureException("persistence4ctp-0007", "illegal access exception:", e,
                                    new Object[] { procDef.getId(), resultList.getId(), e.getMessage() });
                        } catch (ClassNotFoundException e) {
                            throw new ProcedureException("persistence4ctp-0007", "class not found exception:", e,
                                    new Object[] { procDef.getId(), resultList.getId(), e.getMessage() });
                        }
                    }
                }
                else {
                    // With no class name, each row becomes a map from property name to value.
                    object = new HashMap<String, Object>();
                }
                int i = 1;
                // Columns are read by position: the n-th result property takes cursor column n, so
                // the property order must match the cursor's column order.
                for (ResultProperty resultProperty : resultList.getResultPropertys()) {
                    Object propertyInList = listrs.getObject(i ++);
                    // Only maps turn null into "". Beans skip null values and keep their defaults,
                    // and KeyedCollections store "" further down.
                    if (null == propertyInList && isMap) {
                        propertyInList = "";
                    }
                    propertyInList = getString(propertyInList);
                    if (isMap) {
                        Map<String, Object> map = (Map<String, Object>) object;
                        map.put(resultProperty.getName(), propertyInList);
                    }
                    else {
                        if (object instanceof KeyedCollection) {
                            // CLOBs are turned into strings only for KeyedCollection rows.
                            if (propertyInList instanceof Clob) {
                                propertyInList = ((Clob) propertyInList).getSubString(1,
                                        (int) ((Clob) propertyInList).length());
                            }
                            KeyedCollection kcoll = (KeyedCollection) object;
                            if (null == kcoll.getName()) {
                                // An unnamed row collection takes the list id as its name.
                                kcoll.setName(resultList.getId());
                            }
                            if (propertyInList == null) {
                                kcoll.put(resultProperty.getName(), "");
                            }
                            else {
                                kcoll.put(resultProperty.getName(), propertyInList);
                            }
                        }
                        else {
                            if (null != propertyInList) {
                                BeanUtils.setProperty(object, resultProperty.getName(), propertyInList);
                            }
                        }
                    }
                }
                addObjectToList(objList, object);
            }
            if (!hasData) {
                // An empty batch sets objList to null, which stops the loop in printList.
                objList = null;
            }
        } catch (SQLException e) {
            throw new ProcedureException("persistence4ctp-0007", "database exception:", e, new Object[] {
                    procDef.getId(), resultList.getId(), e.getMessage() });
        } catch (IllegalAccessException e) {
            throw new ProcedureException("persistence4ctp-0007", "illegal access exception:", e,
                    new Object[] { procDef.getId(), resultList.getId(), e.getMessage() });
        } catch (InvocationTargetException e) {
            throw new ProcedureException("persistence4ctp-0007", "invoke taget exception:", e,
                    new Object[] { procDef.getId(), resultList.getId(), e.getMessage() });
        } catch (ProcedureException e) {
            throw e;
        }
    }

    private void process(ResultSet listrs, ResultList resultList) throws ProcedureException {
        Sheet sheet = exportwb.getSheetAt(0);
        Sheet orisheet = oriwb.getSheetAt(0);
        // Last row index of the template, counted from 0.
        int rowNum = orisheet.getLastRowNum();
        int colNum = 0;
        if (rowNum >= 0) {
            // The width used for every row is that of the widest template row; getLastCellNum is
            // one past the last cell, so cells A to E give 5.
            for (int i = 0; i <= rowNum; i++) {
                Row row = orisheet.getRow(i);
                if (row != null) {
                    int tmp = row.getLastCellNum();
                    if (tmp > colNum) {
                        colNum = tmp;
                    }
                }
            }
        }
        String prefix = "${";
        // Next output row. It moves away from the template row number i once a list row expands; a
        // list row at template row 2 with 250 objects writes output rows 2 to 251, and template
        // row 3 then goes to output row 252.
        int index = 0;
        // An empty template is not copied, and the export sheet stays empty.
        if (rowNum >= 0 && colNum > 0) {
            POIUtils.copySheet(orisheet, sheet, colNum);
            for (int i = 0; i <= rowNum; i++) {
                List<Boolean> isVariable = new ArrayList<Boolean>();
                List<String> rowvalues;
                try {
                    rowvalues = POIUtils.getRowList(orisheet, i, colNum);
                } catch (HandlerException e1) {
                    throw new ProcedureException("persistence4ctp-0005", "read one line from excel exception, excel file ["
                            + oriExcelFileName + "]:", e1, new Object[] { procDef.getId() });
                }
                // A row is a list row if any of its cells is `${x.y...}` and the context's
                // top-level x is a List.
                String listCell = getListCell(rowvalues, context.getData());
                if (listCell != null) {
                    try {
                        // The whole list is written from this template row, and the next free
                        // output row is returned.
                        index = printList(rowvalues, listrs, resultList, sheet, index, i, listCell);
                    } catch (Exception e) {
                        throw new ProcedureException("persistence4ctp-0005", "Ognl exception:", e,
                                new Object[] { procDef.getId() });
                    }
                }
                else {
                    for (int j = 0; j < rowvalues.size(); j++) {
                        String item = rowvalues.get(j);
                        isVariable.add(false);
                        // Only the prefix is checked; getRealExpression strips the braces only
                        // when the cell also ends with "}".
                        if (item.startsWith(prefix)) {
                            String proName = getRealExpression(item);
                            Object o;
                            try {
                                o = context.getValueAt(proName);
                            } catch (ContextEvaluateException e) {
                                throw new ProcedureException("persistence4ctp-0005", "Ognl exception [" + proName
                                        + "]:", e, new Object[] { procDef.getId() });
                            }
                            // The context value is cast, so it must be a String or null; other
                            // types throw ClassCastException.
                            rowvalues.set(j, (String) o);
                            isVariable.set(j, true);
                        }
                    }
                    // Merges are applied before the row is copied, at the output row index.
                    POIUtils.mergerRow(colNum, index, i, mergers, sheet);
                    POIUtils.copyRow(oriwb, i, exportwb, index, rowvalues, isVariable);
                    index ++;
                }
            }
        }
        try {
            context.setValueAt("excelWorkBook", exportwb);
            // Replaces the relative name in the context with the full WEB_ROOT path built in
            // prepareWorkbook.
            context.setValueAt("templateFileName", oriExcelFileName);
        } catch (ContextEvaluateException e) {
            throw new ProcedureException("persistence4ctp-0005", "set excel workbook into context exception:", e,
                    new Object[] { procDef.getId() });
        }
    }

    private int printList(List<String> oldRow, ResultSet listrs, ResultList resultList, Sheet sheet,
            int index, int oriIndex, String listCell) throws Exception {
        // Styles and the row buffer are built once per template row and reused for every output
        // row.
        CellStyle[] styles = prepareCellStyle(oldRow.size(), oriIndex);
        String[] row = new String[oldRow.size()];
        // A list that lives only in the context is written in one pass; a list matching the
        // ResultList id is read from the cursor in batches.
        if (!isListInDB(listCell)) {
            index = writeListToWorkBook(listCell, index, oldRow, row, sheet, oriIndex, styles);
        }
        else {
            try {
                // Each pass reads up to listsize rows into objList and writes them; a pass that
                // finds no rows sets objList to null, and the loop stops after that last write
                // call.
                while (null != listrs && objList != null) {
                    getListFromDB(listrs, resultList);
                    index = writeListToWorkBook(listCell, index, oldRow, row, sheet, oriIndex, styles);
                }
            } catch (ProcedureException e) {
                throw e;
            } finally {
                // The cursor is closed as soon as the list is written, whether or not writing
                // failed.
                if (listrs != null) {
                    try {
                        listrs.close();
                    } catch (SQLException e) {
                        throw new ProcedureException("persistence4ctp-0009", "database exception:", e,
                                new Object[] { procDef.getId(), e.getMessage() });
                    }
                }
            }
        }
        return index;
    }

    private String getListCell(List<String> expressions, Map data) {
        for (String exp : expressions) {
            // Returns the first cell in the row that names a list in the context.
            String name = getListCell(exp, data);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    private String getListCell(String expression, Map data) {
        if (!expression.startsWith("${")) {
            return null;
        }
        String real = getRealExpression(expression);
        String[] items = null;
        if (real.contains(".")) {
            items = real.split("\\.");
            // Only the first segment is checked, and only against the top-level data map. For
            // "${rows.name}", data.get("rows") must be a List.
            if (data.get(items[0]) instanceof List<?>) {
                return expression;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    private String getRealExpression(String exp) {
        // "${a.b}" becomes "a.b"; any other text is returned unchanged.
        if (exp.startsWith("${") && exp.endsWith("}")) {
            return exp.substring(2, exp.length() - 1);
        }
        else
            return exp;
    }

    private void writeExcel(String[] row, Sheet sheet, int index, int oriIndex, CellStyle[] styles) {
        // One cell per template column is created, so the output row matches the template row's
        // width.
        Row r = sheet.createRow(index);
        for (int i = 0; i < row.length; i++) {
            Cell cell = r.createCell(i);
            cell.setCellStyle(styles[i]);
            // Whether the string is written as text, number or date is decided by POIUtils from
            // the cell's format.
            POIUtils.setCellValueByDataFormat(exportwb, cell, row[i]);
        }
    }

    private CellStyle[] prepareCellStyle(int size, int oriIndex) {
        CellStyle[] styles = new CellStyle[size];
        for (int i = 0; i < styles.length; i++) {
            // Each column gets a new style in the export workbook, copied from the template cell
            // at the same position.
            styles[i] = exportwb.createCellStyle();
            Cell oricell = oriwb.getSheetAt(0).getRow(oriIndex).getCell(i);
            CellStyle oristyle = null;
            if (oricell == null) {
                // A missing template cell contributes a fresh default style from the template
                // workbook.
                oristyle = oriwb.createCellStyle();
            }
            else {
                oristyle = oriwb.getSheetAt(0).getRow(oriIndex).getCell(i).getCellStyle();
            }
            POIUtils.copyCellStyle(oriwb, exportwb, oristyle, styles[i]);
        }
        return styles;
    }

    @SuppressWarnings("unchecked")
    private void prepareObjList() {
        // Only KeyedCollection lists reuse a collection already in the context; every other class
        // gets a new ArrayList.
        if ((resultList.getClassName() != null) && (resultList.getClassName().equals("com.icbc.cte.base.KeyedCollection"))) {
            String icollName = resultList.getId();
            try {
                Object tempList = context.getValueAt(icollName);
                if (tempList != null && tempList instanceof IndexedDataCollection) {
                    // The context's collection becomes the container itself, so clearing it below
                    // also empties the context's copy. On an empty collection get(0) throws, and
                    // the catch keeps this collection with no prototype.
                    objList = (List<Object>) tempList;
                    if ((objList.get(0) != null) && (objList.get(0) instanceof KeyedCollection)) {
                        prototype = (KeyedCollection) objList.get(0);
                        objList.clear();
                    }
                }
            } catch (Exception e) {
            }
            if (icollName.contains(".")) {
                // The new collection takes the last segment of the id as its name; "a.b.items"
                // gives "items".
                icollName = icollName.substring(icollName.lastIndexOf(".") + 1);
            }
            if (objList == null) {
                IndexedCollection icoll = new IndexedCollection();
                icoll.setName(icollName);
                objList = icoll;
            }
        }
        else {
            objList = new ArrayList<Object>();
        }
    }

    @SuppressWarnings("unchecked")
    private int writeListToWorkBook(String listCell, int index, List<String> oldRow, String[] row,
            Sheet sheet, int oriIndex, CellStyle[] styles) throws Exception {
        // Returns a single entry: the path prefix up to the list, mapped to the list itself.
        Map<String, List> e = getExpression(listCell, context.getData());
        if (e == null) {
            return index;
        }
        List list = null;
        String prefix = "";
        // The map has one entry, so the loop just copies it out.
        for (String key : e.keySet()) {
            list = e.get(key);
            prefix = key;
        }
        for (Object o : list) {
            int count = 0;
            for (String item : oldRow) {
                // Blank cells are written empty, so later cells keep their columns in the output
                // row.
                if (item == null || item.trim().equals("")) {
                    row[count] = "";
                    count ++;
                    continue;
                }
                if (!item.startsWith("${")) {
                    row[count] = item;
                    count ++;
                    continue;
                }
                // Property names are cut out by the prefix length alone. With prefix "${rows." (7
                // characters), "${rows.amount}" gives "amount"; a trailing "}" left after trimming
                // is removed too.
                String proName = item.substring(prefix.length(), item.length() - 1);
                proName = proName.trim();
                if (proName.endsWith("}")) {
                    proName = proName.substring(0, proName.length() - 1);
                }
                row[count] = item;
                String replace = null;
                try {
                    // BeanUtils reads simple, nested or map properties as a String; a null result
                    // is written as an empty cell.
                    replace = BeanUtils.getProperty(o, proName);
                } catch (IllegalAccessException e1) {
                    throw new Exception("Read the stream unsuccessfully" + o
                            + "the object can't visit the attribute" + proName, e1);
                } catch (InvocationTargetException e1) {
                    throw new Exception("Read the stream unsuccessfully" + o
                            + "the object can't call the attribute" + proName, e1);
                } catch (NoSuchMethodException e1) {
                    throw new Exception("Read the stream unsuccessfully" + o
                            + "the object do not have method 'get'" + proName, e1);
                }
                if (replace != null) {
                    row[count] = replace;
                }
                else {
                    row[count] = "";
                }
                count ++;
            }
            // Each list element becomes one output row at index, and index then advances.
            writeExcel(row, sheet, index ++, oriIndex, styles);
        }
        return index;
    }

    private boolean isListInDB(String listCell) {
        if (resultList == null) {
            return false;
        }
        String real = getRealExpression(listCell);
        // The list is treated as the cursor-backed one if any dot-separated segment equals the
        // ResultList id; with id "rows", "${rows.name}" matches.
        String[] items = real.split("\\.");
        for (String string : items) {
            if (string.equals(resultList.getId())) {
                return true;
            }
        }
        return false;
    }

    private Map<String, List> getExpression(String exp, Map data) throws Exception {
        if (exp.startsWith("${") && exp.endsWith("}")) {
            Map<String, List> e = new HashMap<String, List>();
            String real = exp.substring(2, exp.length() - 1);
            String[] items = null;
            if (real.contains(".")) {
                items = real.split("\\.");
            }
            String prefix = "${";
            Object isList = data;
            // Walks the path through maps and bean properties. Once a List is reached, later
            // segments are skipped. For "${rows.name}" with rows a List, this gives prefix
            // "${rows." and that list.
            for (String item : items) {
                try {
                    if (isList instanceof Map) {
                        isList = ((Map) isList).get(item);
                        prefix = prefix + item + ".";
                    }
                    else if (isList instanceof java.util.List) {
                        continue;
                    }
                    else if (isList != null) {
                        isList = BeanUtils.getProperty(isList, item);
                        prefix = prefix + item + ".";
                    }
                    else {
                        // A null partway along the path returns null, and writeListToWorkBook then
                        // writes nothing.
                        return null;
                    }
                } catch (IllegalAccessException e1) {
                    throw new Exception("Read the stream unsuccessfully" + isList
                            + "the object can't visit the attribute" + item, e1);
                } catch (InvocationTargetException e1) {
                    throw new Exception("Read the stream unsuccessfully" + isList
                            + "the object can't call the attribute" + item, e1);
                } catch (NoSuchMethodException e1) {
                    throw new Exception("Read the stream unsuccessfully" + isList
                            + "the object do not have method 'get'" + item, e1);
                }
            }
            e.put(prefix, (List) isList);
            return e;
        }
        else {
            return null;
        }

    }
}
