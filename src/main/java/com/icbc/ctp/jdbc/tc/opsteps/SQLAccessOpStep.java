/*
 * Executes a named batch of SQL statements through the injected template and writes their results
 * into the context. execute resolves the "batchId" input in a definition map that is loaded once
 * and cached in sqls. It then walks the batch's SQL definitions in order. getInputs builds one
 * argument row per element of an optional input list, or a single row otherwise, and isSelect
 * chooses query or update from the definition type. Single-row queries map their results into the
 * context by result kind, and updates store row counts. execute returns 0 whenever it completes.
 */
package com.icbc.ctp.jdbc.tc.opsteps;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.IDBAccessDefinition;
import com.icbc.ctp.jdbc.JDBCResultSetExtractor;
import com.icbc.ctp.jdbc.JDBCTemplate;
import com.icbc.ctp.jdbc.ResultContainer;
import com.icbc.ctp.jdbc.exception.ReadDBAccessConfigException;
import com.icbc.ctp.jdbc.exception.SQLAccessException;
import com.icbc.ctp.jdbc.reader.BatchDefinition;
import com.icbc.ctp.jdbc.reader.IResult;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.ResultContext;
import com.icbc.ctp.jdbc.reader.ResultList;
import com.icbc.ctp.jdbc.reader.ResultObject;
import com.icbc.ctp.jdbc.reader.ResultProperty;
import com.icbc.ctp.jdbc.reader.SQLDefinition;

import java.util.List;
import java.util.Map;

@Input(name = {
		"batchId"
		}, type = {
		"String"
		}, description = {
		"SQL Batch Id"
		}, isVariable = {
		false
		})
public class SQLAccessOpStep extends OperationStep {
	
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;
	
	// Filled on the first execute and reused for every later run of this step instance.
	private Map<String, IDBAccessDefinition> sqls;
	private static final String BATCH_ID_NAME = "batchId";
	
	public JDBCTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}
	
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	@Override
	public int execute(IContext context) throws TranFailException {
		String batchId = (String) getInputValue(context, BATCH_ID_NAME);
		Object result = null;
		if (sqls == null) {
			sqls = getBacthDefine();
		}
		// 取得写表批次定义
		BatchDefinition batchDefinition = null;
		try {
			// The cast fails when batchId names another kind of definition, such as a stored
			// procedure. That case becomes persistence4ctp-1000 with a hint.
			batchDefinition = (BatchDefinition)sqls.get(batchId);
		} catch (Exception e) {
			throw new SQLAccessException("persistence4ctp-1000", "procedure ["
					+ batchId + "] is not a sql definition，"
					+ "may be a procedure definition。", e, new Object[] { batchId,"对应的定义不是sql定义，可能是存储过程定义。" });
		}
		if (batchDefinition == null) {
			throw new SQLAccessException("persistence4ctp-1000", "["
					+ batchId + "] batch process not found!", new Object[] {
					batchId, "找不到对应sql定义" });
		}

		for (SQLDefinition sqld : batchDefinition.getSqls()) {
			Object[][] args = null;
			try {
				args = getInputs(sqld, context);
			} catch (Exception e1) {
				throw new SQLAccessException("persistence4ctp-1001",
						"get input parameter error!", e1);
			}
			// With one argument row, the statement runs once as either a query or an update. With
			// any other count, including zero, only modify statements run, once per row, and query
			// statements do nothing.
			if (args.length == 1) {
				if (isSelect(sqld.getType())) {
					// The extractor receives sqld so the container it builds is keyed by this
					// definition's results. The result is cast to ResultContainer below.
					result = jdbcTemplate.query(sqld.getSqlValue(), args[0],
							new JDBCResultSetExtractor(sqld));
					if (result != null) {
						for (IResult resultd : sqld.getResults()) {
							if (resultd instanceof ResultObject) {
								context.setValueAt(resultd
										.getId(), ((ResultContainer) result)
										.getObjects().get(resultd));
							} else if (resultd instanceof ResultList) {
								context
										.setValueAt(resultd
												.getId(),
												((ResultContainer) result)
														.getListObject((ResultList) resultd));
							} else if (resultd instanceof ResultContext) {
								// A ResultContext result copies every entry of the container's
								// resultMap into the context under that entry's own key.
								for (String key : ((ResultContainer) result).resultMap
										.keySet()) {
									context.setValueAt(
											key,
											((ResultContainer) result).resultMap
													.get(key));
								}
							}
						}
					}
				} else {
					result = jdbcTemplate.update(sqld.getSqlValue(), args[0]);
					if (sqld.getResults() != null
							&& sqld.getResults().size() > 0) {
						// The first declared result is treated as a ResultContext. Its first
						// property names the context key that receives the affected-row count from
						// update.
						ResultContext rc = (ResultContext) sqld.getResults()
								.get(0);
						if (rc.getResultPropertys() != null
								&& rc.getResultPropertys().size() > 0) {
							context.setValueAt(((ResultProperty) rc.getResultPropertys().get(0))
									.getName(), result);
						}
					}
				}
			} else {
				int updateRow = 0;
				for (int i = 0; i < args.length; i++) {
					if (!isSelect(sqld.getType())) {
						result = jdbcTemplate.update(sqld.getSqlValue(),
								args[i]);
						// Row counts are summed through their string form. Rows that update 2, 0
						// and 3 records store 5 under the first result property.
						updateRow += Integer.parseInt(result.toString());
					}
				}
				// 有输出返回值的保存。
				if (sqld.getResults() != null && sqld.getResults().size() > 0) {
					ResultContext rc = (ResultContext) sqld.getResults()
							.get(0);
					if (rc.getResultPropertys() != null
							&& rc.getResultPropertys().size() > 0) {
						// 保存累计的更新行数
						context.setValueAt(((ResultProperty) rc.getResultPropertys().get(0))
								.getName(), updateRow);
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * 获取输入参数
	 * @param sqld
	 * @param context
	 * @return Object[][]
	 */
	private Object[][] getInputs(SQLDefinition sqld, IContext context) throws Exception {
		Object[][] result = (Object[][]) null;
		String inputList = null;
		int size = 1;
		// Without an input list, size stays 1 and each source is read once as a plain path. With a
		// list, its length sets the row count, and an empty list gives zero rows.
		if (sqld.getInputList() != null && !sqld.getInputList().equals("")) {
			inputList = sqld.getInputList();
			Object listTemp = context.getValueAt(inputList);
			List<?> list = null;
			if (listTemp instanceof List) {
				list = (List<?>) listTemp;
			} else {
				throw new SQLAccessException("persistence4ctp-1002", "指定的输入列表不是List类型.");
			}
			size = list.size();
		}
		result = new Object[size][];
		for (int i = 0; i < size; i++) {
			Object[] temp = new Object[sqld.getInputs().size()];
			int index = 0;
			for (InputParam input : sqld.getInputs()) {
				String src = input.getSrc();
				// ".?." marks the list element. For row 2, a source "order.?.amount" becomes
				// "order[2].amount" before the context lookup.
				if (src.contains(".?.")) {
					src = src.replace(".?.", "[" + i + "].");
				}
				temp[index] = context.getValueAt(src);
				index++;
			}
			result[i] = temp;
		}
		return result;
	}
	
	/**
	 * 判断是否SELECT语句
	 * @param type
	 * @return
	 */
	private boolean isSelect (String type) throws SQLAccessException{
		// Any type other than exactly "query" or "modify" throws persistence4ctp-1003, and a null
		// type throws NullPointerException.
		if (type.equals("query")) {
			return true;
		} else if (type.equals("modify")) {
			return false;
		} else {
			throw new SQLAccessException("persistence4ctp-1003", "sql的类型错误，类型必须是query或者modify的一种.");
		}
	}
	
	/**
	 * 获取所有批次的定义。
	 * @return Map<String, IDBAccessDefinition>
	 */
	private Map<String, IDBAccessDefinition> getBacthDefine() throws ReadDBAccessConfigException{
		return jdbcTemplate.getDbDefinitionManager().getDefine();
	}
}
