/*
 * Runs a configured list of SQL statements against a Context or KeyedDataCollection and writes
 * select results back into it. initializeFrom reads the service attributes and passes each element
 * child to initSql, which expands {beg,end} ranges and turns $type[name] markers into "?" with
 * recorded input bindings. On each execution every statement is cloned, genSQL pastes #[name]
 * values into the text, getDataArrayLength decides how many times to run it for "*" inputs, and
 * bindParameters fills the markers. The one-argument executeSQL takes a pooled connection and
 * commits or rolls back itself. The two-argument form uses the caller's connection and only
 * records the outcome in "_transFlag".
 */
package com.icbc.ctp.tc.services.jdbc;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.CTEException;
import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.Context;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.IndexedDataCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.base.KeyedDataCollection;
import com.icbc.cte.base.Service;
import com.icbc.cte.base.Settings;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.base.counter.CounterListenerAdapter;
import com.icbc.cte.base.counter.DefaultStatusCounter;
import com.icbc.cte.base.counter.IStatusCounter;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.services.jdbc.JDBCConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SQLAccessService extends Service {
	private static Log ctpLog = LogFactory
			.getCtpLog();
	private static Log procedureLog = LogFactory
	.getProcedureLog();
	/**
	 * Row threshold for the oversized-result error log; static and public, so every instance
	 * shares it, and each logged select overwrites it from the "maxProcedureResultSet" setting
	 * when that setting parses.
	 */
	public static int resultAmountValve = 5000;
	/**
	 * Statement definitions in configuration order; every pass runs them in this order, and
	 * getvSql hands out this same vector.
	 */
	private Vector<JDBCSQLDefine> vSql = new Vector<JDBCSQLDefine>();
	/**
	 * Driver codes that setDriverType stores into iDriveType; JDBCODBC is never chosen by
	 * setDriverType.
	 */
	protected static int ORACLE = 0;
	protected static int DB2 = 1;
	protected static int INFORMIX = 2;
	protected static int JDBCODBC = 3;
	private String dbResourceName = null;
	private String DBDriver = null;
	/**
	 * Starts at 0, the ORACLE code, and keeps that value when the configured driver name matches
	 * none of the known names.
	 */
	private int iDriveType = 0;
	/**
	 * When set, the whole statement list runs once per element of the indexed collection with this
	 * name, each element serving as kColl; getDataArrayLength rejects "*" inputs in that mode.
	 */
	private String iCollName = null;

	public SQLAccessService() {
		super();
	}

	public SQLAccessService(String serviceName) {
		super(serviceName);
	}

	/**
	 * Accepts only a Context or a KeyedDataCollection; any other type, or null, fails with the
	 * same typeError before a connection is taken.
	 */
	public void executeSQL(Object dataColl) throws TranFailException, Exception {
		PreparedStatement preStmt = null;
		Connection con = null;
		ResultSet set = null;
		String curSql = "";
		String msg = "";
		Context ctx = null;
		String curName = "";
		KeyedDataCollection kColl = null;
		
		Exception typeError = new Exception("SQLAccessService.executeSQL(...)The type of data set can not recognise the param in this system.");
		
		if(dataColl == null) {
			throw typeError;
		}
		if(dataColl instanceof Context) {
			ctx = (Context) dataColl;
		}
		else if(dataColl instanceof KeyedDataCollection) {
			kColl = (KeyedDataCollection) dataColl;
		}
		else {
			throw typeError;
		}
		
		// Handle connection exception
		try {
			// Everything from here on sits inside one try, so any failure, including the
			// connection fetch, reaches the rollback and release in the catch block.
			con = getConnection(dbResourceName);
			
			int iCollLength = 0;
			int iCollIndex = 0;
			IndexedDataCollection iCollMain = null;
			if (iCollName != null) {
				iCollMain = (IndexedDataCollection) (ctx == null ? kColl.getElement(iCollName)
						: ctx.getElementAt(iCollName));
				iCollLength = iCollMain.size();
			}

			// Makes a single pass when iCollName is null; otherwise one pass per element index of
			// iCollMain, with that element replacing kColl.
			do {
				// get KeyedDataCollection
				if (iCollName != null)
					kColl = (KeyedDataCollection) iCollMain.getElementAt(iCollIndex);

				// execute loop
				for (int k = 0; k < vSql.size(); k++) {
					// Works on a clone because genSQL rewrites sqlExp, sqlType and outputs for
					// statements beginning with "#", and the definition kept in vSql must stay the
					// template.
					JDBCSQLDefine sqlDef = ((JDBCSQLDefine) vSql.elementAt(k)).clone();
					curName = sqlDef.name;
					String sql = genSQL(ctx, kColl, sqlDef);
					curSql = sql;
					
					// Number of runs: 1 without "*" inputs, the shared array length with them, and
					// 0 when an array is empty or missing, which skips the statement.
					int length = getDataArrayLength(ctx, kColl, sqlDef.vInput);
					for(int index = 0; index < length; index++) {
						// Prepared anew for every index and closed at the end of the iteration;
						// the SQL text is already fixed by genSQL.
						preStmt = con.prepareStatement(sql);
						
						// msg keeps the description of the bound values so the catch block can
						// report it.
						msg = bindParameters(preStmt, sqlDef.vInput, ctx, kColl, index);
						// sqlType holds the first six characters of the statement, lowercased, so
						// anything not starting with "select" runs as an update.
						if (sqlDef.sqlType.equals("select")) {
							set = preStmt.executeQuery();
							
							IndexedDataCollection iColl = null;
							// The target collection is looked up and, when the lookup throws,
							// created with that name and attached to the same data set.
							if (sqlDef.iCollName != null) {
								try {
									if (ctx != null)
										iColl = (IndexedDataCollection) ctx.getElementAt(sqlDef.iCollName);
									else
										iColl = (IndexedDataCollection) kColl.getElement(sqlDef.iCollName);
								} catch (Exception e) {
									iColl = new IndexedCollection();
									iColl.setName(sqlDef.iCollName);
									if (ctx != null)
										ctx.addElement(iColl);
									else
										kColl.addElement(iColl);
								}
							}
							
							// cnt counts rows placed into iColl; tmpP clones the first existing
							// row so new rows carry the same fields.
							int cnt = 0;
							KeyedDataCollection tmpP = null;
							
							if (iColl != null && iColl.getSize() > 0) {
								tmpP = (KeyedDataCollection) iColl.getElement(0).clone();
							}
							
							boolean isExist = false;
							
							IStatusCounter resultAmount = null;
							// Counting is set up only when the procedure log reports errors; the
							// counter and listener exist per select.
							if(procedureLog.isErrorEnabled()){
								try{
									resultAmountValve=Integer.parseInt(Settings.getSettings().getValueAt("maxProcedureResultSet").toString());
								}catch(Exception e){
									//do nothing
								}
								resultAmount = new DefaultStatusCounter(resultAmountValve);
								((DefaultStatusCounter)resultAmount).setCounterListener(new CounterListenerAdapter(dataColl){
									// Logs once when the count passes the threshold, then raises
									// the threshold to Integer.MAX_VALUE so later rows stay
									// silent. Example: with 5000, the 5001st row logs.
									public void counterAdd(IStatusCounter counter){
										if(counter.getCounter()>counter.getValve()){
											counter.setValve(Integer.MAX_VALUE);
											procedureLog.error("->gbc:SQLAccessService","The number of data set is over|"+counter.getCounter()+"|"+showInput(dataColl));
											
										}
									}
								});
							}
							
							while (set.next()) {
								if(null!=resultAmount){
									resultAmount.add();
								}
								isExist = true;							
								KeyedDataCollection kc = null;
								if (iColl != null) {
									// Without append, existing rows are overwritten in order and
									// only extra rows are added; with append, every row becomes a
									// new entry.
									if (cnt < iColl.size() && !sqlDef.isAppend) {
										kc = (KeyedDataCollection) iColl.getElement(cnt++);
									}
									else {
										if (tmpP != null)
											kc = (KeyedDataCollection) tmpP.clone();
										else
											kc = new KeyedCollection();
										iColl.addElement(kc);
										cnt++;
									}
								}
								// Outputs map by position: the i-th output name takes column i+1,
								// and SQL NULL becomes an empty string.
								for (int i = 0; i < sqlDef.vOutput.size(); i++) {
									String dataName = sqlDef.vOutput.elementAt(i);
									String value = set.getString(i + 1);
									if (value == null)
										value = "";
									if (iColl != null) {
										try {
											// Setting the value throws when the field does not
											// exist yet, and the catch then adds it as a new
											// field.
											kc.setValueAt(dataName, value);
										} catch (Exception exe) {
											kc.addDataField(dataName, value);
										}
									}
									else if (ctx != null) {
										try {
											ctx.setValueAt(dataName, value);
										} catch (Exception exe) {
											ctx.addElement(new DataElement(dataName,value));
										}
									}
									else {
										try {
											// Without a target collection the results land
											// directly in kColl, so for multi-row results only the
											// last row remains.
											kc = kColl;
											kc.setValueAt(dataName, value);
										} catch (Exception exe) {
											kc.addDataField(dataName, value);
										}
									}
								}
							}
							
							// If no records were returned from database, clear the IndexedCollection 
							if (iColl != null && !sqlDef.isAppend) {
								if (!isExist)
									iColl.removeAll();
								else {
									for (int j = iColl.size() - 1; j >= cnt; j--)
										iColl.removeElementAt(j);
								}
							}
							
							// A succCond on a select means at least one row is required; this path
							// uses the fixed code "SQLAccessService001", not the statement name.
							if (sqlDef.succCond != null && !isExist) {
								throw new TranFailException("SQLAccessService001",
										"SQLAccessService.executeSQL()", "");
							}
						}
						else {
							// The affected-row count is checked by sqlDef.isSucc against the
							// configured succCond.
							int result = preStmt.executeUpdate();
							if (!sqlDef.isSucc(result))
								throw new TranFailException("SQLAccessService002",
										"SQLAccessService.executeSQL()", "",
										new Object[] { curSql, sqlDef.succCond });
						}
						
						// Nulled after closing so the catch block does not close them a second
						// time.
						if (set != null) {
							set.close();
							set = null;
						}
						
						if (preStmt != null) {
							preStmt.close();
							preStmt = null;
						}
					}
				}			
			} while (iCollName != null && (++iCollIndex) < iCollLength);
			// Commit happens only after every pass and statement succeeded; the connection then
			// goes back to the pool.
			con.commit();
			releaseConnection(dbResourceName, con);
		} catch (Throwable e) {
			try {
				con.rollback();
			} catch (Exception ee) {
			}
			try {
				if (set != null)
					set.close();
			} catch (Exception ee) {
			}
			try {
				if (preStmt != null)
					preStmt.close();
			} catch (Exception ee) {
			}
			try {
				if (con != null)
					releaseConnection(dbResourceName, con);
			} catch (Exception ee) {
			}
			// TranFailException from a succCond check passes through unchanged.
			if (e instanceof TranFailException) {
				throw (TranFailException) e;
			} 
			if (e instanceof SQLException) {
				String errorCode = "";
				SQLException sqle = (SQLException) e;
				// Pads the vendor error code to five characters. Example: error code 904 gives
				// "00000904", cut to "00904", so the code becomes the statement name plus "00904".
				String sqlCode = "00000" + String.valueOf(sqle.getErrorCode());
				sqlCode = sqlCode.substring(sqlCode.length() - 5);
				errorCode = curName + sqlCode;
				throw new TranFailException(errorCode,
						"SQLAccessService.executeSQL()", e.getMessage(),
						"Access DB fail by SQL,\n The SQL is[" + curSql + "],\n The message bind in variable is["
								+ msg.toString()
								+ "],data operation fail, the error message is:"
								+ sqle.getMessage(), "");
			} else {
				// Any other failure, including bad number parsing during binding, gets the
				// statement name plus "003".
				throw new TranFailException(curName + "003",
						"SQLAccessService.executeSQL()", e.getMessage(),
						"The SQL is[" + curSql + "],\nThe message bind in variable is["
								+ msg.toString() + "]，\n the error message is："
								+ e.getMessage(), "");
			}
		}
	}

	/**
	 * Returns null when no pool is configured in CTEConstance.JDBCPool.
	 */
	private Connection getConnection(String dbResourceName)
			throws TranFailException {
		JDBCConnectionPool pool = CTEConstance.JDBCPool;
		Connection connection = null;
		if (pool != null) {
			connection = pool.getConnection(dbResourceName);
		}
		return connection;
	}

	/**
	 * Reads from the Context when one is given, otherwise from kColl, and casts the value to
	 * String; genSQL uses it for #[name] text substitution.
	 */
	private String getValueByName(Context ctx, KeyedDataCollection kColl,
			String dataName) throws CTEObjectNotFoundException,
			CTEInvalidRequestException, Exception {
		return ctx == null ? (String) kColl.getValueAt(dataName) : (String) ctx.getValueAt(dataName);
	}

	/**
	 * Any exception during setup is logged and swallowed, so the service keeps whatever statements
	 * were parsed before the failure; it always returns null.
	 */
	public Object initializeFrom(Node aNode) {
		try {
			super.initializeFrom(aNode);
			dbResourceName = getNodeAttributeValue(aNode, "dbResource");
			DBDriver = getNodeAttributeValue(aNode, "DriverType");
			
			// ICollName is optional; a failed lookup leaves iCollName null.
			try {
				iCollName = getNodeAttributeValue(aNode, "ICollName");
			}
			catch (Exception e) {}

			setDriverType(DBDriver);
			NodeList sqlNodes = aNode.getChildNodes();
			if (sqlNodes != null) {
				for (int i = 0; i < sqlNodes.getLength(); i++) {
					Node childNode = sqlNodes.item(i);
					// Only element children become statements; text and whitespace nodes are
					// skipped.
					if (CTEConstance.isElementNode(childNode)) {
						JDBCSQLDefine sqlDef = initSql(childNode);
						vSql.add(sqlDef);
					}
				}
			}
		} catch (Exception e) {
			ctpLog.error("->gbc:SQLAccessService","initialize SQLAccessService failure!", e);
		}
		if(ctpLog.isInfoEnabled()){
			StringBuffer buffer=new StringBuffer();
			buffer.append("SQLAccessService initialized!");
			buffer.append(",dbResource="+dbResourceName);
			buffer.append(",DriverType="+DBDriver);
			buffer.append(",iCollName="+iCollName);
			ctpLog.info("->gbc:SQLAccessService", buffer.toString());
		}
		return null;
	}

	private JDBCSQLDefine initSql(Node aNode) throws CTEException {
		JDBCSQLDefine def = new JDBCSQLDefine();
		try {
			// errCodePrefix becomes the statement name used as the prefix of error codes; blank or
			// missing falls back to "SQLAccessService".
			def.name = getNodeAttributeValue(aNode, "errCodePrefix");
		} catch (Exception en) {
		}
		if (def.name == null || def.name.trim().length() == 0)
			def.name = "SQLAccessService";

		// A blank iCollName counts as absent, so results go to the data set itself.
		def.iCollName = getNodeAttributeValue(aNode, "iCollName");
		if (def.iCollName != null && def.iCollName.trim().length() == 0)
			def.iCollName = null;

		def.sqlExp = getNodeAttributeValue(aNode, "exp").trim();
		// Example: "SELECT a FROM t" gives "select". For a statement starting with "#" this is
		// recomputed by genSQL after substitution.
		def.sqlType = def.sqlExp.substring(0, 6).toLowerCase();

		def.succCond = getNodeAttributeValue(aNode, "succCond");
		if (def.succCond != null && def.succCond.trim().length() == 0) {
			def.succCond = null;
		}
		
		// get append attribute
		try {
			// A missing append attribute throws inside the chain and leaves isAppend unchanged;
			// any value other than "true", ignoring case, gives false.
			def.isAppend = aNode.getAttributes().getNamedItem("append")
					.getNodeValue().toLowerCase().equals("true");
		} catch (Exception eap) {
		}

		// handle interval describe of variables，make data input simpleness
		String newStr = def.sqlExp;
		String tmpStr;
		int idx1, idx2, iTmp;
		// Expands ranges, using the first "}" in the text and, as the prefix, the text after the
		// last comma before the brace. Example: "select a,f{2,4} from t" becomes "select
		// a,f2,f3,f4 from t".
		while ((idx1 = newStr.indexOf("{")) != -1) {
			idx2 = newStr.indexOf("}");
			tmpStr = newStr.substring(0, idx1);

			iTmp = tmpStr.lastIndexOf(",");
			String prefixStr = tmpStr.substring(iTmp + 1);
			iTmp = newStr.indexOf(",", idx1);
			int beg = Integer.parseInt(newStr.substring(idx1 + 1, iTmp));
			int end = Integer.parseInt(newStr.substring(iTmp + 1, idx2));

			tmpStr += beg;
			for (int i = beg + 1; i <= end; i++) {
				tmpStr += "," + prefixStr + i;
			}
			newStr = tmpStr + newStr.substring(idx2 + 1);
		}

		// handle input variables
		int iSha;
		String type;
		// Each $ marker becomes "?" plus one recorded {name, type}. Example: "id=$i[id]" gives
		// "id=?" with type "i"; "$[n]" defaults to "s"; only a one-letter type between "$" and "["
		// is read.
		while ((iSha = newStr.indexOf("$")) != -1) {
			iTmp = newStr.indexOf("[", iSha);
			type = "s";
			if (iSha == iTmp - 2) {
				type = (newStr.substring(iSha + 1, iTmp)).toLowerCase();
			}
			int iTmp2 = newStr.indexOf("]", iTmp + 1);
			String dataElement = newStr.substring(iTmp + 1, iTmp2);
			// A "*" right after "]" marks a loop binding and is consumed along with the marker.
			if(newStr.length()>iTmp2+1 && newStr.charAt(iTmp2+1) == '*') { 
				type += "*";
				iTmp2++;
			}
			
			String[] aTmp = new String[2];
			aTmp[0] = dataElement;
			aTmp[1] = type;
			def.vInput.addElement(aTmp);
			newStr = newStr.substring(0, iSha) + "?" + newStr.substring(iTmp2 + 1);
		}
		// initOutput runs on the rewritten expression, after all ranges and markers are replaced.
		def.sqlExp = newStr;
		def.initOutput();
		return def;

	}

	/**
	 * Does nothing when no pool is configured.
	 */
	private void releaseConnection(String dbResourceName, Connection connection) {
		JDBCConnectionPool pool = CTEConstance.JDBCPool;
		if (pool != null) {
			pool.releaseConnection(dbResourceName, connection);
		}
	}

	// map the configured driver name to its type code
	private void setDriverType(String driverType) {
		// The comparison ignores case; an unmatched name leaves iDriveType as it was.
		if (driverType.compareToIgnoreCase("ORACLE") == 0) {
			iDriveType = ORACLE;
		} 
		else if (driverType.compareToIgnoreCase("DB2") == 0) {
			iDriveType = DB2;
		} 
		else if (driverType.compareToIgnoreCase("INFORMIX") == 0) {
			iDriveType = INFORMIX;
		} 
	}

	/**
	 * Binds inputs to markers 1..n in the order initSql recorded them, picking the setter from the
	 * type's first letter: i, s, f, d or b; any other letter throws.
	 */
	private String bindParameters(PreparedStatement preStmt, Vector<String[]> v,
			Context ctx, KeyedDataCollection kColl, int index) throws Exception,
			SQLException {
		
		String type, tmp[];
		Object data;
		StringBuffer tmpStr = new StringBuffer();
		// With no inputs nothing is bound and the description is empty.
		if (v == null || v.isEmpty())
			return "";
		else {
			for (int i = 0; i < v.size(); i++) {
				tmp = (String[]) v.elementAt(i);
				type = tmp[1].trim();
				data = getValueByName(ctx, kColl, tmp[0].trim(), type, index);
				// Null becomes "", so an empty numeric input fails in the number parsing below and
				// is reported with suffix "003".
				if (data == null)
					data = "";
				tmpStr.append("type:" + type + ",dataName:" + tmp[0] + ",value:" + data + "|");

				// A loop type such as "s*" still starts with its letter, so the "*" does not
				// change the setter.
				if (type.toLowerCase().startsWith("i"))
					preStmt.setInt(i + 1, Integer.parseInt((String) data));
				else if (type.toLowerCase().startsWith("s"))
					preStmt.setString(i + 1, (String) data);
				else if (type.toLowerCase().startsWith("f"))
					preStmt.setFloat(i + 1, Float.parseFloat((String) data));
				else if (type.toLowerCase().startsWith("d"))
					preStmt.setDouble(i + 1, Double.parseDouble((String) data));
				else if (type.toLowerCase().startsWith("b"))
					preStmt.setBytes(i + 1, (byte[]) (byte[]) data);
				else {
					throw new Exception("Access DB fail by SQL，system can not recognise the data type：" + type);
				}
			}
			// Drops the trailing "|" separator. Example result: "type:i,dataName:id,value:7".
			tmpStr.deleteCharAt(tmpStr.length() - 1);
			CTEConstance.printDebugeMsg(tmpStr.toString());
			return tmpStr.toString();
		}
	}

	/**
	 * Loop inputs are read per index; plain inputs are read from coll first and fall back to ctx.
	 */
	private Object getValueByName(Context ctx, KeyedDataCollection coll,
			String dataName, String type, int index) throws CTEObjectNotFoundException,
			CTEInvalidRequestException, Exception {
		// The "*" sits after the type letter, so its index is above zero for loop types.
		if(type.indexOf('*') > 0) { // this parameter indicates that the method is called to bind parameters in loop
			String dn;
			// "list.field" reads field "field" of element index of the indexed collection "list".
			// Example: "acct.no" with index 2 reads the third record's "no".
			if(dataName.indexOf('.') > 0) {
				dn = dataName.substring(0, dataName.indexOf('.'));
				IndexedDataCollection iColl = (IndexedDataCollection) 
					(ctx == null ? coll.getElement(dn) : ctx.getElementAt(dn));
				dn = dataName.substring(dataName.indexOf('.') + 1);
				return ((KeyedDataCollection)iColl.getElementAt(index)).getValueAt(dn);
			}
			else {
				Object value = (ctx == null ? coll.getValueAt(dataName) : ctx.getValueAt(dataName));
				
				// A String[] value yields its index-th entry; a scalar value is accepted only for
				// index 0.
				if(value instanceof String[]) {
					return ((String[])value)[index];
				}
				else if(index == 0) {
					return value;
				}
				else {
					throw new Exception("Get data error in loop：dataName:" + dataName + ", index:" + index);
				}
			}
		}
		Object value = null;
		// A missing name in coll, or a null coll, is swallowed here so the context can be tried.
		try {
			value = coll.getValueAt(dataName);
		}
		catch (Exception e) {}
		if(value == null && ctx != null) {
			return ctx.getValueAt(dataName);
		}
		else {
			return value;
		}
	}
	
	/**
	 * Returns how many times a statement runs: all "*" inputs must agree on one length. Example:
	 * two String[3] inputs give 3, while 3 and 2 throw naming both.
	 */
	private int getDataArrayLength(Context ctx, KeyedDataCollection coll, Vector<String[]> dataDefineList) throws Exception {
		// Starts at 1 so a statement without "*" inputs runs once.
		int length = 1, size=dataDefineList.size();
		boolean hasArray = false;
		String[] dataDefine;
		String[] refElement = null;
		for(int i=0; i<size; i++) {
			dataDefine = (String[])dataDefineList.elementAt(i);
			if(dataDefine[1].endsWith("*")) {
				if(iCollName != null) {
					throw new Exception("Param reference in loop error. Can not use  IndexedCollection loop and  * loop  at the same time。dataName:"+dataDefine[0]);
				}
				String dataName = getArrayName(dataDefine[0]);
				Object data = null;
				int dataSize = 0;
				
				// A missing element sets the length to 0 and becomes the reference input without
				// comparing it to earlier inputs.
				try {
					data = (ctx == null ? coll.getElement(dataName) : ctx.getElementAt(dataName));
				}
				catch(Exception e) {
					hasArray = true;
					length = dataSize;
					refElement = dataDefine;
					continue;
				}
				
				// An indexed collection contributes its element count.
				if(data instanceof IndexedDataCollection) {
					dataSize = ((IndexedDataCollection)data).size();
					if(hasArray) {
						if(dataSize != length) {
							throw createArrayLengthErrorException(dataDefine, dataSize, refElement, length);
						}
					}
					else {
						hasArray = true;
						length = dataSize;
						refElement = dataDefine;
					}
				}
				else {
					// A plain element contributes the length of a String[] value, 0 for null and 1
					// for any other value.
					Object value = ((DataElement)data).getValue();
					if(value != null && value instanceof String[]) {
						dataSize = ((String[])value).length;
						if(hasArray) {
							if(dataSize != length) {
								throw createArrayLengthErrorException(dataDefine, dataSize, refElement, length);
							}
						}
						else {
							hasArray = true;
							length = dataSize;
							refElement = dataDefine;
						}
					}
					else if(value == null) {
						dataSize = 0;// Data item doesn't exist!
						if(hasArray) {
							if(dataSize != length) {
								throw createArrayLengthErrorException(dataDefine, dataSize, refElement, length);
							}
						}
						else {
							hasArray = true;
							length = dataSize;
							refElement = dataDefine;
						}
					}
					else {
						dataSize = 1;// There's only one data item
						if(hasArray) {
							if(dataSize != length) {
								throw createArrayLengthErrorException(dataDefine, dataSize, refElement, length);
							}
						}
						else {
							hasArray = true;
							length = dataSize;
							refElement = dataDefine;
						}
					}
				}
			}
		}
		return length;
	}
	
	/**
	 * Returns the part before the first dot; a dot at position 0 is not treated as a separator.
	 */
	private String getArrayName(String name) {
		if(name.indexOf('.') > 0) {
			return name.substring(0, name.indexOf('.'));
		}
		else {
			return name;
		}
	}
	
	/**
	 * Only builds the exception; the caller throws it.
	 */
	private Exception createArrayLengthErrorException(String[] dataDefine, int dataSize, String[] refElement, int length) {
		Exception e = new Exception("Access DB fail by SQL，data bind error in loop：type:" + dataDefine[1]
		 + ",dataName:" + dataDefine[0] + ",length:" + dataSize + " and element dataName:" + refElement[0]
		+ ",length:" + length + " differ length.");
		return e;
	}

	/**
	 * Returns the live vector, so changes made through it affect later executions.
	 */
	public Vector<JDBCSQLDefine> getvSql() {
		return vSql;
	}
	
	private String genSQL(Context ctx, KeyedDataCollection kColl, JDBCSQLDefine sqldef) throws Exception {
		String sqlStr = sqldef.sqlExp;
		boolean flag = false;
		// A statement that starts with "#" gets its whole text from data, so its type and outputs
		// must be derived again after substitution.
		if(sqlStr.startsWith("#")) {
			flag = true;
		}
		int iSha1,iT1;
		
		// replace each #[name] with the value of that data element
	    while((iSha1 = sqlStr.indexOf("#")) != -1) {
	    	// The name is read from two characters after "#" up to the next "]". Example: "from
	    	// #[tbl]" with tbl "T1" gives "from T1".
	    	iT1 = sqlStr.indexOf("]", iSha1);
	    	
	    	String elementName = sqlStr.substring(iSha1 + 2, iT1);
	    	sqlStr = sqlStr.substring(0,iSha1) + getValueByName(ctx, kColl, elementName) + sqlStr.substring(iT1+1);
	    }
		
		// These writes go to the clone made by executeSQL, not to the definition stored in vSql.
		if(flag) {
			sqldef.sqlType = sqlStr.substring(0, 6).toLowerCase();
			sqldef.sqlExp = sqlStr;
			sqldef.initOutput();			
		}
		CTEConstance.printDebugeMsg(sqlStr);
		return sqlStr;		
	}
	
	/**
	 * Uses the caller's connection and never commits, rolls back or releases it; a null connection
	 * falls back to the pooled variant.
	 */
	public void executeSQL(Context context, Connection connection) throws TranFailException, Exception {
		if(connection == null) {
			executeSQL((Object)context);
			return;
		}
		PreparedStatement preStmt = null;
		ResultSet set = null;
		String curSql = "";
		String msg = "";
		String curName = "";
		KeyedDataCollection kColl = null;
		// Set once any non-select statement has run, so that success is recorded in "_transFlag".
		boolean updateMark = false;
		
		Exception typeError = new Exception("SQLAccessService.executeSQL(...)The type of data set can not recognise the param in this system.");
		if(context == null) {
			throw typeError;
		}

		// Handle connection exception
		try {
			
			int iCollLength = 0;
			int iCollIndex = 0;
			IndexedDataCollection iCollMain = null;
			if (iCollName != null) {
				// In this variant the indexed collection is always read from the context.
				iCollMain = (IndexedDataCollection) context.getElementAt(iCollName);
				iCollLength = iCollMain.size();
			}

			do {
				// get KeyedDataCollection
				if (iCollName != null)
					kColl = (KeyedDataCollection) iCollMain.getElementAt(iCollIndex);

				// execute loop
				for (int k = 0; k < vSql.size(); k++) {
					JDBCSQLDefine sqlDef = ((JDBCSQLDefine) vSql.elementAt(k)).clone();
					curName = sqlDef.name;
					String sql = genSQL(context, kColl, sqlDef);
					curSql = sql;
					
					int length = getDataArrayLength(context, kColl, sqlDef.vInput);
					for(int index = 0; index < length; index++) {
						preStmt = connection.prepareStatement(sql);
						
						msg = bindParameters(preStmt, sqlDef.vInput, context, kColl, index);
						if (sqlDef.sqlType.equals("select")) {
							set = preStmt.executeQuery();
							
							IndexedDataCollection iColl = null;
							if (sqlDef.iCollName != null) {
								try {
										iColl = (IndexedDataCollection) context.getElementAt(sqlDef.iCollName);
								} catch (Exception e) {
									iColl = new IndexedCollection();
									iColl.setName(sqlDef.iCollName);
									context.addElement(iColl);
									
								}
							}
							
							int cnt = 0;
							KeyedDataCollection tmpP = null;
							
							if (iColl != null && iColl.getSize() > 0) {
								tmpP = (KeyedDataCollection) iColl.getElement(0).clone();
							}
							
							boolean isExist = false;
							while (set.next()) {
								isExist = true;							
								KeyedDataCollection kc = null;
								if (iColl != null) {
									if (cnt < iColl.size() && !sqlDef.isAppend) {
										kc = (KeyedDataCollection) iColl.getElement(cnt++);
									}
									else {
										if (tmpP != null)
											kc = (KeyedDataCollection) tmpP.clone();
										else
											kc = new KeyedCollection();
										iColl.addElement(kc);
										cnt++;
									}
								}
								for (int i = 0; i < sqlDef.vOutput.size(); i++) {
									String dataName = sqlDef.vOutput.elementAt(i);
									String value = set.getString(i + 1);
									if (value == null)
										value = "";
									if (iColl != null) {
										try {
											kc.setValueAt(dataName, value);
										} catch (Exception exe) {
											kc.addDataField(dataName, value);
										}
									}
									else {
										try {
												context.setValueAt(dataName, value);
										} catch (Exception exe) {
												context.addElement(new DataElement(dataName,value));
										}
									}
									
								}
							}
							
							// If no records were returned from database, clear the IndexedCollection 
							if (iColl != null && !sqlDef.isAppend) {
								if (!isExist)
									iColl.removeAll();
								else {
									for (int j = iColl.size() - 1; j >= cnt; j--)
										iColl.removeElementAt(j);
								}
							}
							
							if (sqlDef.succCond != null && !isExist) {
								// Unlike the pooled variant, the "001" code here carries the
								// statement name.
								throw new TranFailException(curName + "001",
										"SQLAccessService.executeSQL()", "");
							}
						}
						else {
							updateMark = true;
							int result = preStmt.executeUpdate();
							if (!sqlDef.isSucc(result))
								throw new TranFailException(curName + "002",
										"SQLAccessService.executeSQL()", "",
										new Object[] { curSql, sqlDef.succCond });
						}
						
						if (set != null) {
							set.close();
							set = null;
						}
						
						if (preStmt != null) {
							preStmt.close();
							preStmt = null;
						}
					}
				}			
			} while (iCollName != null && (++iCollIndex) < iCollLength);

			
			// "0" is written only when an update ran; a run made only of selects leaves
			// "_transFlag" as it was.
			if(updateMark){
				context.setValueAt("_transFlag", "0");
			}
		} catch (Throwable e) {
				// Marks failure in the context and closes the statement and result set; the
				// connection is left open for the caller.
				context.setValueAt("_transFlag", "-1");
			try {
				if (set != null)
					set.close();
			} catch (Exception ee) {
			}
			try {
				if (preStmt != null)
					preStmt.close();
			} catch (Exception ee) {
			}
			
			if (e instanceof TranFailException) {
				throw (TranFailException) e;
			} 
			if (e instanceof SQLException) {
				String errorCode = "";
				SQLException sqle = (SQLException) e;
				String sqlCode = "00000" + String.valueOf(sqle.getErrorCode());
				sqlCode = sqlCode.substring(sqlCode.length() - 5);
				errorCode = curName + sqlCode;
				throw new TranFailException(errorCode,
						"SQLAccessService.executeSQL()", e.getMessage(),
						"Access DB fail by SQL,\nThe SQL is[" + curSql + "],\nThe message bind in variable is["
								+ msg.toString()
								+ "],data operation fail, the error message is:"
								+ sqle.getMessage(), "");
			} else {
				// Non-SQL failures carry the SQL text and the bound-value description as message
				// parameters.
				throw new TranFailException(curName + "003",
						"SQLAccessService.executeSQL()", "",
						new Object[] { curSql, msg.toString() });
			}
		}		
	}

	/**
	 * Only writes an info log line.
	 */
	@Override
	public void terminate() throws CTEException {
		ctpLog.info("->gbc:SQLAccessService", "SQLAccessService terminated!");
	}
	
	/**
	 * Builds "name=value;" for every input of every statement for the oversized-result log. With a
	 * keyed collection the context lookup throws, and the catch falls back to that collection;
	 * values that fail both lookups stay empty, as in "id=7;name=;".
	 */
	public String showInput(Object dataColl){
		Context context = null;
		KeyedDataCollection kcoll = null;
		if(dataColl instanceof Context) {
			context = (Context) dataColl;
		}
		else if(dataColl instanceof KeyedDataCollection) {
			kcoll = (KeyedDataCollection) dataColl;
		}
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < vSql.size(); j++) {
			JDBCSQLDefine sqlDef = (JDBCSQLDefine) vSql.elementAt(j);
		for (int i = 0;i<sqlDef.vInput.size();i++){
			String name = "";
			String value = "";
			
			try{
				name = ((String[])sqlDef.vInput.get(i))[0];
				value = (String) context.getValueAt(name);
			}
			catch (Exception e) {
				try{
					value = (String) kcoll.getValueAt(name);
				}catch (Exception e1) {
				}
			}
			sb.append(name).append("=").append(value).append(";");
		}
	}
		return sb.toString();
	}
}
