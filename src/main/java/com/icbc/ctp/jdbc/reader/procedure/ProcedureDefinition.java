/*
 * Holds the configuration of one stored procedure: its name, inputs, results, error-message and
 * commit tables, transaction type and flags. String setters turn configuration text into typed
 * state, such as booleans or a lookup map, while getters expose the stored values and collections
 * directly. createService wraps this definition in a JDBCProcedureDefineService, so the service
 * sees any later changes made through the setters.
 */
package com.icbc.ctp.jdbc.reader.procedure;

import com.icbc.cte.base.Service;
import com.icbc.ctp.jdbc.IDBAccessDefinition;
import com.icbc.ctp.jdbc.reader.IResult;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.tc.services.jdbc.JDBCProcedureDefineService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ProcedureDefinition implements IDBAccessDefinition
{

    private String id;

    private String procedureName;

    private String inputList;

    private String errorMsgField;

    private String trxType;//procedure类型
    
    private String dbResourceName;
    
    private boolean isTrim = true;
    
    private boolean idDuplicate = false;
    
    private String cqlPath = null;
    
    private String listSaveToFile;
    
    public String getRetMode() {
		return retMode;
	}


	public void setRetMode(String retMode) {
		this.retMode = retMode;
	}

    /**
     * Kept as a string, defaulting to "false"; getRetMode returns it unparsed.
     */
    private String retMode  =   "false";

	private boolean isTDProcedure = false;
    
    
    public boolean isTDProcedure() {
		return isTDProcedure;
	}


	/**
	 * Only a case-insensitive "true" sets the flag; any other value, including null, leaves it
	 * unchanged, so once set it cannot be cleared here.
	 */
	public void setTDProcedure(String isTDProcedure) {
		if ("true".equalsIgnoreCase(isTDProcedure)) {
			this.isTDProcedure = true;
		}
	}


    public void setDbResourceName(String dbResourceName) {
		this.dbResourceName = dbResourceName;
	}


	public String getDbResourceName() {
		return dbResourceName;
	}

    
    public String getErrorMsgField() {
        return errorMsgField;
    }


    /**
     * Initialised to empty collections, and the getters hand out these same instances, so callers
     * that add entries modify this definition.
     */
    private List<InputParam> inputs = new ArrayList<InputParam>();
    
    private List<IResult> results = new ArrayList<IResult>();
    
    private Map<String,String> errorMsgTable = new HashMap<String,String>();
    
    


	/**
	 * Stays null until setCommitTable receives a non-null string, so getCommitTable can return
	 * null.
	 */
	private Map<String,String> commitTable = null;

    private Map<String,String> errorI18nFlagTable = new HashMap<String,String>();

    
    
    public Map<String, String> getErrorMsgTable()
    {
        return errorMsgTable;
    }


    public void setErrorMsgTable(Map<String, String> errorMsgTable)
    {
        this.errorMsgTable = errorMsgTable;
    }


    public Map<String, String> getErrorI18nFlagTable()
    {
        return errorI18nFlagTable;
    }


    public void setErrorI18nFlagTable(Map<String, String> errorI18nFlagTable)
    {
        this.errorI18nFlagTable = errorI18nFlagTable;
    }


    public List<IResult> getResults()
    {
        return results;
    }


    public void setResults(List<IResult> results)
    {
        this.results = results;
    }


    @Override
    public String getId()
    {
        return id;
    }


    public void setId(String id)
    {
        this.id = id;
    }


    @Override
    public String getCqlPath()
    {
        return cqlPath;
    }


    @Override
    public void setCqlPath(String cqlPath)
    {
        this.cqlPath = cqlPath;
    }


    public String getProcedureName()
    {
        return procedureName;
    }


    public void setProcedureName(String procedureName)
    {
        this.procedureName = procedureName;
    }


    public List<InputParam> getInputs()
    {
        return inputs;
    }


    public void setInputs(List<InputParam> inputs)
    {
        this.inputs = inputs;
    }


    public String getInputList()
    {
        return inputList;
    }


    public void setInputList(String value)
    {
        this.inputList = value;
    }


    public void setErrorMsgField(String errorMsgField)
    {
        this.errorMsgField = errorMsgField;
    }
    
    /**
     * Splits the string on '|' and records each token as a key with value "1"; for example
     * "A|B||A" gives {A=1, B=1}, since the tokenizer skips empty tokens and repeats overwrite. A
     * non-null call replaces the previous map; null keeps it.
     */
    public void setCommitTable(String commitStr) {
		if (commitStr != null) {
			commitTable = new HashMap<String,String>();
			
			StringTokenizer st = new StringTokenizer(commitStr,"|");
			while (st.hasMoreElements()) {
				commitTable.put(st.nextToken(), "1");
			}
			
		}
	}
	public Map<String, String> getCommitTable() {
		return commitTable;
	}
    
    public void setTrxTyp(String trxTyp)
    {
        this.trxType = trxTyp;
    }
    
    public String getTrxTyp()
    {
        return this.trxType;
    }
    
    /**
     * Trimming defaults to true; only a case-insensitive "false" switches it off, and no value
     * switches it back on.
     */
    public void setTrim(String isTrim) {
        if ((null != isTrim) && ("false".equalsIgnoreCase(isTrim))) {
            this.isTrim = false;
        }
    }
    
    public boolean isTrim() {
        return this.isTrim;
    }
    
    /**
     * True only when the transaction type equals "batch" ignoring case; null gives false.
     */
    public boolean isBatch()
    {
        return ((trxType != null) && (trxType.equalsIgnoreCase("batch")));
    }

	public void setIdDuplicate(boolean idDuplicate) {
		this.idDuplicate = idDuplicate;
	}

	@Override
	public boolean isIdDuplicate() {
		return idDuplicate;
	}

	/**
	 * Each call builds a new service around this definition itself, not a copy.
	 */
	@Override
	public Service createService() {
		return new JDBCProcedureDefineService(this);
	}


	public String getListSaveToFile() {
		return listSaveToFile;
	}


	public void setListSaveToFile(String listSaveToFile) {
		this.listSaveToFile = listSaveToFile;
	}
    
    
}
