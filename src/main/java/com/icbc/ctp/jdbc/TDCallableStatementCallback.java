/*
 * Binds a stored procedure's inputs from the context, registers its output parameters, executes
 * the call and writes outputs and cursor results back into the context. It returns the procedure's
 * first output parameter as an int. doInCallableStatement assigns JDBC indexes from 1: first the
 * inputs in definition order, then the ResultContext output properties. handleResult reads outputs
 * starting at inputList.size() + 1, so both methods depend on that same ordering. Blob input
 * streams are collected, then closed after execution, or earlier if binding fails. When debug
 * logging is on, each phase builds its own log text in the shared logBuffer field and sets it back
 * to null after writing it.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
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

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.BLOB;

/**
 * Keeps its own copies of the definition, inputs, results and context, and the methods below read
 * these fields rather than anything passed to the superclass.
 */
public class TDCallableStatementCallback extends CTPCallableStatementCallback {
	private static final Log debugLog = LogFactory.getDebugLog();
    /** 存储过程输入VO的属性位置和存储过程参数索引的对应关系 */
    private List<InputParam> inputList;
    /**
     * The order of this list fixes both the out-parameter indexes and the order in which cursor
     * result sets are consumed.
     */
    private List<IResult> results;
    private IContext context;
    /**
     * Created only when debug is enabled and reset to null after each log write; every append is
     * guarded by the same debug check.
     */
    private StringBuilder logBuffer = null;
    private ProcedureDefinition procDef;
    /**
     * Returns this class's own context field, the one the methods below read and write.
     */
    @Override
    public IContext  getContext(){
    	return this.context;
    }
    /**
     * @param pd 存储过程定义
     */
    public TDCallableStatementCallback(ProcedureDefinition pd, IContext context) {
        super(pd, context);
        this.procDef =pd;
        this.inputList = pd.getInputs();
        this.results = pd.getResults();
        this.context = context;
    }
    
    /**
     * A null inputList falls back to the definition's inputs, so inputList is never null after
     * construction.
     */
    public TDCallableStatementCallback(ProcedureDefinition pd,List<InputParam> inputList, IContext context) {
        super(pd,inputList, context);
        this.procDef =pd;
        if(inputList!=null){
        	this.inputList = inputList;
        }else{
            this.inputList = pd.getInputs();
        }
        this.results = pd.getResults();
        this.context = context;
    }
    /**
     * {@inheritDoc}
     *
     * @exception SQLException if thrown by the JDBC API
     * @exception TranFailException if project related exception occurs
     */
    @Override
    public int doInCallableStatement(CallableStatement csToUse, Connection conn) throws SQLException, TranFailException {
        // Collects the blob input streams so the finally blocks below can close them.
        List<InputStream> inStm = new ArrayList<InputStream>();  //输入流
    	// One counter runs through input binding and output registration, so output parameters
    	// always take the positions directly after the inputs.
    	int index = 1;
        //如果配置文件设置了 maxProcedureQueryListSize属性, 则取该属性值
    	FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
    	// A non-numeric value makes parseInt throw NumberFormatException before any parameter is
    	// bound.
    	String maxString=(String) PropertyConfigurer.getPros().getProperty("maxProcedureQueryListSize");
        if (maxString!=null)
        { 
        	setMaxSize(Integer.parseInt(maxString));
        }
    	
        if(debugLog.isDebugEnabled()){
        	logBuffer = new StringBuilder("procDef=" + procDef.getId() + " input:\r\n");
        }
    	
    	//0.设置输入参数
        //循环遍历输入参数
        boolean bound = false;
        try{
        for(InputParam input : inputList){
            //设置属性值到存储过程对应位置
        	Object inputValue  = context.getValueAt(input.getSrc());
        	// A Character becomes a one-character String, so the untyped branch can trim it like
        	// any other String.
        	if(inputValue instanceof Character){
        		inputValue = inputValue+"";
        	}
            // Untyped inputs are normalised first: null becomes "", a String[] is joined by
            // getStringFromArray, and a List is joined with "$|$" before each element.
            if(input.getType() == null){
                //如果inputValue为null,赋值为空字符串
            	if(null==inputValue)
            	   inputValue ="";
            	if(inputValue instanceof String[]){
        			String temp[] = (String[])inputValue;
        			inputValue = getStringFromArray(temp);
        		}else if(inputValue instanceof List){
        			// 使用分隔符$|$拼接List元素,与ResultList一致
        			@SuppressWarnings("unchecked")
					List<String> temp=(List)inputValue;
        			// Example: ["a","b"] gives "$|$a$|$b", while an empty List gives "".
        			inputValue="";
        			if(temp.size()!=0){
        				for(String item : temp){
            				inputValue += "$|$" + item;
            			}
        			}
        		}else{
        			// Only a String is trimmed; a value of any other type is bound as it stands.
        			if(procDef.isTrim() && inputValue instanceof String){
                		inputValue = ((String)inputValue).trim();	
                	}
        		}
                csToUse.setObject(index++, inputValue);
            }else if (input.getType().equalsIgnoreCase("clob")){
            	// clob 类型的输入
            	csToUse.setObject(index++, inputValue);
            }else if (input.getType().equalsIgnoreCase("blob")){
            	// blob 类型的输入
            	if(null == inputValue){
                     // 空值，直接定义个空对象
            		csToUse.setObject(index++, BLOB.getEmptyBLOB());
            	}else{
	            	// 参数类型为blob 此时的输入值为InputStream
	            	 InputStream inputStream = (InputStream) context.getValueAt(input.getSrc());
	            	 // The stream is recorded before binding, so it gets closed even if
	            	 // setBinaryStream fails.
	            	 inStm.add(inputStream);
	            	 try{
	            		 // The length passed is whatever available() reports at bind time.
	            		 csToUse.setBinaryStream(index++, inputStream, inputStream.available()); 
	            	 }catch(IOException e){
	            		 String errMsg = "IO read write exception occurred when process BLOB input parameter"; 
	            		 throw new ProcedureException("persistence4ctp-0004", errMsg, e, new Object[] {procDef.getId(), index, input.getSrc()});
	            	 }
            	}
            }else{
            	// any other type is bound as it stands
            	csToUse.setObject(index++, inputValue);
            }
            // Logs the value actually bound, so for a List this is the joined string.
            if(debugLog.isDebugEnabled()){
            	logBuffer.append("Proc " + procDef.getId() + " Input[").append(input.getSrc()).append(" = ").append(inputValue).append("]\n");
            }
        }
        
        // Writes one log entry for all inputs and then drops the buffer, so handleResult starts
        // fresh buffers.
        if(debugLog.isDebugEnabled()){
        	//log
        	debugLog.debug("->debug", logBuffer.toString());
        	logBuffer = null;
        }
        
        //1.设置返回参数
        for(IResult result : results){
        	// Only ResultContext properties are registered as out parameters; ResultObject and
        	// ResultList take their rows from statement result sets after execute.
        	if(result instanceof ResultContext){
        		//1.1值上下文映射(一般结果集参数在最后面)
        		ResultContext resultContext = (ResultContext)result;
        		for(ResultProperty resultProperty : resultContext.getResultPropertys()){
        			//设置属性值到存储过程对应位置
        			String type = resultProperty.getType();
        			// Type names are matched ignoring case: clob→CLOB, blob→BLOB, array→ARRAY,
        			// number→NUMERIC, int→INTEGER; anything else, or a null type, becomes VARCHAR.
        			if(type != null){
        				if(type.equalsIgnoreCase("clob")){
        					csToUse.registerOutParameter(index++,Types.CLOB);
        				}else if(type.equalsIgnoreCase("blob")){
        					csToUse.registerOutParameter(index++, Types.BLOB);
        				}else if(type.equalsIgnoreCase("array")){
        					csToUse.registerOutParameter(index++,Types.ARRAY);
        				}else if(type.equalsIgnoreCase("number")){
        					csToUse.registerOutParameter(index++,Types.NUMERIC);
        				}else if(type.equalsIgnoreCase("int")){
        					csToUse.registerOutParameter(index++, Types.INTEGER);
        				}else{
        					//默认为string类型(包括varchar2,nvarchar2).
        					csToUse.registerOutParameter(index++,Types.VARCHAR);
        				}
        			}else{
        				//默认为string类型(包括varchar2,nvarchar2).
    					csToUse.registerOutParameter(index++,Types.VARCHAR);
        			}
        		}
        	}else if(result instanceof ResultObject || result instanceof ResultList){
        		//1.2值对象映射
        		//TODO对cursor的注册
        	}
        }
        // Set only after every input is bound and every output registered; on success, the streams
        // stay open until execute has run.
        bound = true;
        }finally{
        	// Streams collected so far are closed if binding or registration did not complete.
        	if(!bound){
        		// A close failure is only logged, so the exception that interrupted binding still
        		// propagates.
        		for (InputStream in : inStm) {
        			try {
        				in.close();
        			} catch (Exception e) {
        				if (debugLog.isDebugEnabled()) {
        					debugLog.debug("->debug", e.getMessage());
        				}
        			}
        		}
        	}
        }
        
        //2.执行并抛出异常
        boolean hasCursor = false;
        // execute returns true when the first result is a ResultSet; handleResult uses this as the
        // starting hasCursor flag.
        try{
        	//执行存储过程
   			hasCursor = csToUse.execute();
   			
        }catch(SQLException e){
        	// The message includes a dump of the inputs built by showInput.
        	throw new ProcedureException("persistence4ctp-0005",
				"JDBC execute procedure [" + procDef.getProcedureName() + "] error, input parameter:" + showInput(inputList, context), e,
				new Object[] {procDef.getProcedureName(), 
				e.getMessage()});
        }finally{
        	// Runs whether execute succeeds or fails; a close failure is printed to stderr, logged
        	// when debug is on, and then ignored.
        	for (InputStream in : inStm) {
				try {
					in.close();
					in = null;
				} catch (Exception e) {
					System.err.println(e.getMessage());
					if (debugLog.isDebugEnabled()) {
						debugLog.debug("->debug", e.getMessage());
					}
				}
			}
        	// Empties and drops the stream list once every stream has been closed.
        	if(inStm != null){
        		inStm.clear();
        		inStm = null;
        	}
        }
        
        //3.设置返回参数
        Object result = handleResult(csToUse, hasCursor);
        // handleResult returns the name of the first ResultContext property, or null when no
        // ResultContext declares any property.
        if(null == result){
        	throw new ProcedureException("persistence4ctp-0006","can not get the return value after JDBC execute procedure\uff0cmaybe it is not define in the first place\uff01");
        }
        //获取存储过程的返回值
        Object retCode = context.getValueAt((String)result);
        // The name is looked up in the context, where handleResult has just stored that output's
        // value; for example, an output of "0" gives retValue 0.
        int retValue = 0;
        try{
        	// The return code must be a number or a numeric String; null or other text throws
        	// NumberFormatException, and either case is reported as TranFailException.
        	retValue = Integer.parseInt(String.valueOf(retCode));
        }catch(NumberFormatException ne){
        	throw new TranFailException("persistence4ctp-0012","the return value of the procedure is null or can not be convert to number\u3002", ne, new Object[] {procDef.getId(),result,retCode});
        }
        //事务检查
        checkTransaction(String.valueOf(retCode), conn);
        // Reached only when execution, result mapping, return-code parsing and checkTransaction
        // all completed without throwing.
        finish();
        return retValue;
    }
    
    /**
     * Reads outputs in the order they were registered, so with 3 inputs the first output is at
     * index 4. It also consumes cursor result sets in the order of results, and returns the first
     * output property's name.
     */
    @SuppressWarnings("unchecked")
	private Object handleResult(CallableStatement csToUse, boolean hasCursor) throws ProcedureException {
        // Relies on each input having taken exactly one index during binding.
        int index = inputList.size() +1;
        Object retCode = null;
        for(IResult result : results){
        	if(result instanceof ResultContext){
        		//1.1普通值上下文映射
        		ResultContext resultContext = (ResultContext)result;
        		if(debugLog.isDebugEnabled()){
                	logBuffer = new StringBuilder("procDef=" + procDef.getId() + " ResultContext:\r\n");
                }
        		for(ResultProperty resultProperty : resultContext.getResultPropertys()){
        			try {
        			    //第一个输出参数作为返回值
        				if(index == inputList.size() + 1){
        					// True only for the very first property read, because index only ever
        					// increases.
        					retCode = resultProperty.getName();
        				}
        				Object o = getObjectFromCallableStatement(csToUse, index++);
        				// A null output is stored as "", so a null first output later fails the
        				// return-code parse.
        				if(null == o){
        				    o="";
        				}
        				// The whole CLOB is read with getSubString(1, length) and stored as a
        				// String.
        				if(o instanceof Clob){
        					// clob 类型的输出
        					Clob clob =(Clob) o;
        					try{
        						// If evaluating the name fails, a dotted name is treated as a path
        						// and reported as an error, while a plain name is put straight
        						// into the context.
        						setValueByName(resultProperty.getName(), clob.getSubString(1, (int)clob.length()), context, retCode);
        					}catch(ContextEvaluateException e){
        					    //上下文解析异常,当前属性名不用ognl表达式,直接放入上下文
        					    if (resultProperty.getName().contains(".")){
        							throw new ProcedureException("persistence4ctp-0008", "Ognl exception", e, new Object[] {procDef.getId(), resultProperty.getName()});
        						}else{
        							context.put(resultProperty.getName(), clob.getSubString(1, (int)clob.length()));
        						}
        					}
        				}else{
        					// BigDecimal and Oracle TIMESTAMP values are stored as their
        					// toString() text.
        					if(o instanceof java.math.BigDecimal){
	   					           o = o.toString();
        					}else if(o instanceof oracle.sql.TIMESTAMP){
	   					            o = o.toString(); 
        					}
	   					    try{
	   					    	setValueByName(resultProperty.getName(), o, context, retCode);
	   						}catch(ContextEvaluateException e){
	   						    if (resultProperty.getName().contains(".")){
	    							throw new ProcedureException("persistence4ctp-0008", "Ognl exception", e, new Object[] {procDef.getId(), resultProperty.getName()});
	    						}else{
	    						    context.put(resultProperty.getName(), o);
	    						}
	   						}
        				}
        				
        				if(debugLog.isDebugEnabled()){
                			logBuffer.append("Proc " + procDef.getId() + " Output[").append(resultProperty.getName()).append(" = ").append(o).append("]\n");
                	    }
        			} catch (SQLException e) {
        				// Any SQLException while reading or storing one output aborts the whole
        				// mapping.
        				throw new ProcedureException("persistence4ctp-0006", "database exception", e, new Object[] {procDef.getId(), resultProperty.getName()});
        			}
        		}
        		// Flushes one log entry per ResultContext.
        		if(debugLog.isDebugEnabled()){
                	//log
                	debugLog.debug("->debug", logBuffer.toString());
                	logBuffer = null;
                }
        	} else if (result instanceof ResultObject) {
        		// A cursor result is mapped only while the previous step reported another result
        		// set; otherwise this entry is skipped.
        		if(hasCursor){
        			//1.2ResultObject映射
            		ResultObject resultObject = (ResultObject)result;
            		if(debugLog.isDebugEnabled()){
                    	logBuffer = new StringBuilder("procDef=" + procDef.getId() + " ResultObject:\r\n");
                    }
            		Object object = null;
            		ResultSet rs = null;
       				try {
       					// On a "Cursor is closed" error, rs stays null and is still passed to
       					// getResultObject.
       					rs = csToUse.getResultSet();
       				} catch (SQLException e) {
       					//游标已关闭("Cursor is closed")时按无结果处理,其它异常抛出
       					if (e.getMessage().contains("Cursor is closed")){
       						object =null;
       					}else{
       						throw new ProcedureException("persistence4ctp-0006", "database exception", e, new Object[] {procDef.getId(), resultObject.getId()});
       					}
       				}
       				object = getResultObject(rs,resultObject);
       				
       				try{
       					// The same dotted-versus-plain rule decides between reporting an error and
       					// calling context.put.
       					context.setValueAt(resultObject.getId(), object);
   					}catch(Exception e){
   					  //上下文解析异常,当前属性名不用ognl表达式,直接放入上下文
   					  if (resultObject.getId().contains(".")){
							throw new ProcedureException("persistence4ctp-0008", "Ognl exception", e, new Object[] {procDef.getId(), resultObject.getId()});
						}else{
							context.put(resultObject.getId(), object);
						}
   					}
       				
       				if(debugLog.isDebugEnabled()){
            			logBuffer.append("Proc " + procDef.getId() + " Output[").append(resultObject.getId()).append(" = ").append(object).append("]\n");
            			
            			//log
                    	debugLog.debug("->debug", logBuffer.toString());
                    	logBuffer = null;
            	    }
       				
            		try {
       					// Moves to the next result set for the following ResultObject or
       					// ResultList; on failure, the error is printed and hasCursor keeps its
       					// previous value.
       					hasCursor = csToUse.getMoreResults();
       				} catch (SQLException e) {
       					e.printStackTrace();
       				}
        		}
           } else if (result instanceof ResultList) {
        	   //1.3ResultList映射
        	   if(hasCursor){
            		ResultList resultList = (ResultList)result;
            		if(debugLog.isDebugEnabled()){
                    	logBuffer = new StringBuilder("procDef=" + procDef.getId() + " ResultList:\r\n");
                    }
            		List<Object> objList = null;
            		ResultSet rs = null;
       				try {
       					rs = csToUse.getResultSet();
       				} catch (SQLException e) {
       					// A closed cursor is handled as in the ResultObject branch: rs stays null
       					// and is passed on.
       					if (e.getMessage().contains("Cursor is closed")){
       						objList =null;
       					}else{
       						throw new ProcedureException("persistence4ctp-0006", "database exception", e, new Object[] {procDef.getId(), resultList.getId()});
       					}
       					
       				}
       				objList = getResultList(rs,resultList);
       				
       				//KeyedCollection特殊处理
       				boolean hasData = (null != objList && objList.size() > 0);
       				   
       				// With no rows and a KeyedCollection target, a non-append list already in the
       				// context is cleared in place rather than replaced; in append mode, nothing
       				// changes.
       				if(!hasData && "com.icbc.cte.base.KeyedCollection".equals(resultList.getClassName())){
       					if(!resultList.isAppend()){
           					  try{
           							Object iColl =  context.getValueAt(result.getId());
           							// A context value that is not a List throws
           							// ClassCastException, which is reported as a
           							// ProcedureException.
           							if(null!=iColl){
           								((List<Object>)iColl).clear();
           							}
           					   }catch(Exception  e){
           							throw new ProcedureException("persistence4ctp-0006",result.getId()+"the field ["+result.getId()+"] is not a List type",e,new Object[] {procDef.getId(),result.getId()});
           					   }
           				}
       				}else{
       					// Non-append mode replaces the context value with the new list.
       					if(!resultList.isAppend()){
           					  try{
           						   context.setValueAt(result.getId(), objList);
           					   }catch(Exception  e){
           						 //上下文解析异常,当前属性名不用ognl表达式,直接放入上下文
           						 if (result.getId().contains(".")){
     							throw new ProcedureException("persistence4ctp-0008", "Ognl exception", e, new Object[] {procDef.getId(), resultList.getId()});
     						}else{
     							context.put(result.getId(), objList);
     						}
           					   }
           				}else{
           					try{
           						   // Append mode adds the rows to an existing list, or stores the
           						   // new list when none exists yet.
           						   Object listInCtx = context.getValueAt(result.getId());
           						   if (null != listInCtx){
           							   if (null != objList){
           								   ((List<Object>)listInCtx).addAll(objList);
           							   }
           						   }else{
           							   context.setValueAt(result.getId(), objList);
           						   }
           					   }catch(Exception  e){
           							throw new ProcedureException("persistence4ctp-0008", "Ognl exception", e, new Object[] {procDef.getId(), resultList.getId()});
           					   }
           				}
       				}

       				if(debugLog.isDebugEnabled()){
            			// Logs a header, then at most 10 rows: after the tenth append, max is 10,
            			// which is greater than 9, so the loop breaks.
            			logBuffer.append("Proc " + procDef.getId() + " Output[").append(resultList.getId()).append(" = ").append( "]\n");
            			//最多打印前10条
            			int max = 0;
            			if(null != objList){
	            			for(Object o : objList){
	            				logBuffer.append(o).append("\r\n");
	            				max++;
	            				if(max > 9){
	            					break;
	            				}
	            			}
            			}
            			//log
                    	debugLog.debug("->debug", logBuffer.toString());
                    	logBuffer = null;
            	    }
       				 try{
       				   // Advances to the next result set, with the same failure handling as the
       				   // ResultObject branch.
       				   hasCursor = csToUse.getMoreResults();		 	
       			}catch (SQLException e) {
       					   e.printStackTrace();
       		}	
        	   }
          }
        }    
        // Null when no ResultContext property exists; the caller treats that as an error.
        return retCode;
    }
    
    /**
     * @param maxSize
     */
    public void setMaxSize(int maxSize) {
        // Writes the maxSize field inherited from the superclass; doInCallableStatement calls this
        // when the configuration property is present.
        this.maxSize = maxSize;
    }

    /**
     * @return int
     */
    public int getMaxSize() {
        return this.maxSize;
    }

}
