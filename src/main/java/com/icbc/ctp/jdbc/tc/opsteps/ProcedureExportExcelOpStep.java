/*
 * Runs the inherited stored-procedure step as an Excel export. It copies the template file name,
 * the cursor fetch size and the in-memory row window from its inputs into the context, sets
 * isExcelExport, and delegates to ProcedureAccessOpStep.execute.
 */
package com.icbc.ctp.jdbc.tc.opsteps;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.ExceptionCode;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.jdbc.JDBCTemplate;

@Input(name={"id","templateFileName","listsize","rowAccessWindowSize"},
		type={"String","String","String","String"},
		description={"存储过程的ID","模板位置","每次从数据库游标取值的个数","excel缓存在内存中的行数"},
		isVariable={true,true,true,true})
public class ProcedureExportExcelOpStep extends
		ProcedureAccessOpStep {
	
	// A separate field that hides the parent's private one. The parent only reads its own field,
	// so execute copies this value across through super.setJdbcTemplate.
	@Reference(name="jdbcTemplate",defaultModuleId="jdbcTemplate")
	private JDBCTemplate jdbcTemplate;

	@Override
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {		
		this.jdbcTemplate = jdbcTemplate;
	}
	

	@Override
	@ExceptionCode(errorCode = {
			"persistence4ctp-0000", 
			"persistence4ctp-0001", 
			"persistence4ctp-0002", 
			"persistence4ctp-0003", 
			"persistence4ctp-0004", 
			"persistence4ctp-0005", 
			"persistence4ctp-0006", 
			"persistence4ctp-0007", 
			"persistence4ctp-0008", 
			"persistence4ctp-0009", 
			"persistence4ctp-0010", 
			"persistence4ctp-0011"
			}, description = {
			"procedure definition not found", 
			"procedure definition not exist in file", 
			"procedure id reduplicate", 
			"can not get the data source or database connection", 
			"set procedure input parameter error", 
			"execute procedure error", 
			"get output result error", 
			"instantiation result object error", 
			"set output result to context error", 
			"close result set error",
			"commit or rollback error",
			"transaction error"
			})
	public int execute(IContext context) throws TranFailException {
		// Set before the parent runs, so code reading the context during the procedure run sees
		// the export flag. The three inputs are stored as given, without parsing.
		context.setValueAt("isExcelExport", "true");
		context.setValueAt("templateFileName", this.getInputValue(context, "templateFileName"));
		context.setValueAt("listsize", this.getInputValue(context, "listsize"));
		context.setValueAt("rowAccessWindowSize",this.getInputValue(context, "rowAccessWindowSize"));
		// Without this, beforeExec would see a null parent field whenever only this class's field
		// was injected, and would throw persistence4ctp-0005.
		super.setJdbcTemplate(jdbcTemplate);
		try {
			return super.execute(context);
		} finally {
			// later procedure steps on this context are not exports
			context.setValueAt("isExcelExport", "false");
		}
	}

}
