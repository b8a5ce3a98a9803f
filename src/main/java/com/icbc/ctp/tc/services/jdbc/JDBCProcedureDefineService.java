/*
 * Reads a stored-procedure definition from an XML element into a ProcedureDefinition and exposes
 * its parts through getters. initializeFrom takes the procedure name and database resource from
 * the element's attributes, along with the optional input-collection name, transaction type and
 * success codes. It then walks the child elements input, result, resultSet and errorMsgTable.
 * result and resultSet entries go into one results list in document order, so their positions
 * follow the configuration. Getters and setters read or write procDef directly, so a definition
 * passed to the constructor or to setProcDef is shared, not copied.
 */
package com.icbc.ctp.tc.services.jdbc;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.Service;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.ResultContext;
import com.icbc.ctp.jdbc.reader.ResultList;
import com.icbc.ctp.jdbc.reader.ResultProperty;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JDBCProcedureDefineService extends Service {

	/**
	 * Every constructor sets it; the one taking a ProcedureDefinition uses the caller's object.
	 */
	private ProcedureDefinition procDef = null;
	/**
	 * Mirrors procDef's error message field only when the errorMsgTable element carries that
	 * attribute; otherwise it stays null.
	 */
	public String errorMsgField;
	/**
	 * Set of success codes split from the succCode attribute, each mapped to "1"; null when the
	 * attribute is absent.
	 */
	public Map<String, String> commitTable= null;
	public JDBCProcedureDefineService(ProcedureDefinition pd) {
		procDef = pd;
	}
	
	public JDBCProcedureDefineService() {
		procDef = new ProcedureDefinition();
	}
	
	public void setProcedureName(String procedureName){
		procDef.setProcedureName(procedureName);
	}

	/**
	 * JDBCProcedureDefineService constructor comment.
	 * @param arg1 java.lang.String
	 * @exception IOException
	 */
	public JDBCProcedureDefineService(String arg1) throws IOException {
		super(arg1);
		procDef = new ProcedureDefinition();
	}
		
	//返回相应错误码的错误文本
	public String getErrorCode(String retCode){
		// Looks up the table built from the errorMsgTable children, which is keyed by returnValue;
		// an unknown code gives null.
		return (String) procDef.getErrorMsgTable().get(retCode);
	}
	
	/**
	 * 返回procDef
	 * @return procDef
	 */
	public ProcedureDefinition getProcDef() {
		return procDef;
	}

	/**
	 * 设置procDef
	 * @param procDef 存储过程定义
	 */
	public void setProcDef(ProcedureDefinition procDef) {
		this.procDef = procDef;
	}

	/**
	 * 设置DBResourceName
	 * @param resourceName 数据库连接名
	 */
	public void setDBResourceName(String resourceName){
		procDef.setDbResourceName(resourceName);
	}
	
//返回数据库连接上下文名	
	public String getDBResourceName(){
		return procDef.getDbResourceName();
	}
	
	//返回存储过程调用的输入参数名列表
	public List<InputParam> getInputs(){
		return  procDef.getInputs();
	}
	
	//返回从错误码到错误文本的映射表
	public Map<String, String> getErrorCodeMsgTable(){
		return procDef.getErrorMsgTable();
	}	
	
	//返回存储过程名
	public String getProcedureName(){
		return procDef.getProcedureName();
	}
	
	//返回事务类型
	public String getTrxType(){
		return procDef.getTrxTyp();
	}
	
	//返回错误信息字段名
	public String getErrorMsgField(){
		return procDef.getErrorMsgField();
	}
	
	//返回存储过程调用的数据输入集合名
	public String getICollName(){
		return procDef.getInputList();
	}
	
	//读取XML文件建立定义容器
	@Override
	public Object initializeFrom(Node aNode) throws Exception {
		// The base class handles the node first; procDef then takes the id that getId() reports.
		super.initializeFrom(aNode);
		procDef.setId(getId());
		NodeList childNodes;
		int sz;
		Node nextNode = null;

		NamedNodeMap childAttrMap = aNode.getAttributes();
		// procedureName and dbResource are required: when either is missing, getNamedItem returns
		// null and the call throws, aborting initialization. The attributes read after them are
		// optional and are skipped silently when absent.
		procDef.setProcedureName(childAttrMap.getNamedItem("procedureName").getNodeValue().trim());
		procDef.setDbResourceName(childAttrMap.getNamedItem("dbResource").getNodeValue().trim());
		try {
			procDef.setInputList(childAttrMap.getNamedItem("iCollName").getNodeValue().trim());
		} catch (Exception ee) {
		}

		try {
			procDef.setTrxTyp(childAttrMap.getNamedItem("trxType").getNodeValue().trim());
		} catch (Exception ee) {
		}
		
		String commitStr = null;
		try {
			commitStr = childAttrMap.getNamedItem("succCode").getNodeValue().trim();
		} catch (Exception ee) {
		}
		if (commitStr != null) {
			commitTable = new Hashtable<String, String>();
			// Splits on "|". For example, succCode "0000|0001" gives {"0000":"1","0001":"1"}, and
			// the raw string is also stored in procDef.
			StringTokenizer st = new StringTokenizer(commitStr, "|");
			while (st.hasMoreElements()) {
				commitTable.put(st.nextToken(), "1");
			}
			procDef.setCommitTable(commitStr);
		}
		
		// Items are appended to the lists procDef returns, so parsing a second node into the same
		// definition adds to the entries of the first.
		childNodes = aNode.getChildNodes();
		sz = childNodes.getLength();
		for (int k = 0; k < sz; k++) {
			nextNode = childNodes.item(k);
			// Text and other nodes that isElementNode rejects are skipped, here and in each inner
			// loop.
			if ((nextNode != null) && CTEConstance.isElementNode(nextNode)) {
				String nodeName = nextNode.getNodeName().trim();
				if (nodeName.equals("input")) { // 读取输入参数缓冲区
					NodeList subNodesList = nextNode.getChildNodes();
					int len = subNodesList.getLength();
					for (int j = 0; j < len; j++) {
						Node aNextNode = subNodesList.item(j);
						if ((aNextNode != null) && CTEConstance.isElementNode(aNextNode)) {
							NamedNodeMap attrList = aNextNode.getAttributes();
							
							String dataName = attrList.getNamedItem("name").getNodeValue().trim();
							InputParam input = new InputParam();
							input.setSrc(dataName);
							// Each element under input becomes one InputParam whose source is its
							// name attribute, appended in document order.
							procDef.getInputs().add(input);
						}
					}					
				}else if (nodeName.equals("result")) { // 读取输出参数缓冲区
					NodeList subNodesList = nextNode.getChildNodes();
					int len = subNodesList.getLength();
					ResultContext result = new ResultContext();
					// Added to results before its children are read, so an empty result element
					// still takes a position.
					procDef.getResults().add(result);
					for (int j = 0; j < len; j++) {
						Node aNextNode = subNodesList.item(j);
						if ((aNextNode != null) && CTEConstance.isElementNode(aNextNode)) {
							NamedNodeMap attrList = aNextNode.getAttributes();

							String dataName = attrList.getNamedItem("name").getNodeValue().trim();
							Node node = attrList.getNamedItem("type");
							String dataType = null;
							// type is optional and is left null when absent.
							if (node != null){
								dataType = node.getNodeValue();
							}
							ResultProperty p = new ResultProperty();
							p.setName(dataName);
							p.setType(dataType);
							result.getResultPropertys().add(p);
						}
					}					
				} else if (nodeName.equals("resultSet")) { // 读取存储过程结果集
					ResultList rl = new ResultList();
					procDef.getResults().add(rl);
					NamedNodeMap tmpAtrMap = nextNode.getAttributes();
					try {
						rl.setId(tmpAtrMap.getNamedItem("iCollName").getNodeValue().trim());
					} catch (Exception e) {
					}
					try {
						// append is true only for the text "true" in any letter case; a missing
						// attribute keeps the ResultList default.
						rl.setAppend(tmpAtrMap.getNamedItem("append").getNodeValue().trim().equalsIgnoreCase("true"));
					} catch (Exception e) {
					}
					NodeList subNodesList = nextNode.getChildNodes();
					int len = subNodesList.getLength();
					for (int j = 0; j < len; j++) {
						Node aNextNode = subNodesList.item(j);
						if ((aNextNode != null) && CTEConstance.isElementNode(aNextNode)) {
							NamedNodeMap attrList = aNextNode.getAttributes();
							ResultProperty rp = new ResultProperty();
							rp.setName(attrList.getNamedItem("name").getNodeValue().trim());
							rl.getResultPropertys().add(rp);
						}
					}
				}else if (nodeName.equals("errorMsgTable")) {
					try{
						String str = nextNode.getAttributes().getNamedItem("errorMsgField").getNodeValue().trim();
						procDef.setErrorMsgField(str);
						errorMsgField = procDef.getErrorMsgField();
					}catch (Exception ese) {
					}
					NodeList subNodesList = nextNode.getChildNodes();
					int len = subNodesList.getLength();
					for (int j = 0; j < len; j++) {
						Node aNextNode = subNodesList.item(j);
						if ((aNextNode != null) && CTEConstance.isElementNode(aNextNode)) {
							NamedNodeMap attrList = aNextNode.getAttributes();
							String retValue = attrList.getNamedItem("returnValue").getNodeValue().trim();
							String errorCode = attrList.getNamedItem("errorCode").getNodeValue().trim();
							// Maps each child's returnValue to its errorCode; a repeated
							// returnValue overwrites the earlier entry.
							procDef.getErrorMsgTable().put(retValue, errorCode);
						}
					}
				}
			}
		}
		return this;
	}

}
