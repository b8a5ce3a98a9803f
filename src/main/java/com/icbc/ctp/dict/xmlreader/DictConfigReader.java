/*
 * Parses an XML dictionary settings file into DictObject entries, grouped first by branch code and
 * then by dictionary name. loadXMLFile sets up a DOM parser with external general and parameter
 * entities and XInclude turned off, parses the file and passes each dict element to
 * parseDictObject. parseDictObject reads the element's attributes and child elements into a new
 * DictObject and stores it in the shared dicts map. Repeated loadXMLFile calls add to the same
 * map, so a name already loaded into a branch by an earlier file is rejected as a duplicate.
 * getDictObjectByName reads only the "*" branch, while getDicts exposes every branch.
 */
package com.icbc.ctp.dict.xmlreader;

import com.icbc.ctp.dict.DictObject;
import com.icbc.ctp.dict.exception.DictObjectCreateException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取GLP配置文件，形成字典对象Map
 */
public class DictConfigReader {
	/**
	 * Maps branch code to a map of dictionary name to DictObject; a name may appear once per
	 * branch, so the same name under two different branches is accepted.
	 */
	private Map<String,Map<String,DictObject>> dicts=new HashMap<String,Map<String,DictObject>>();

	/**
	 * 构造方法
	 * @throws Exception
	 */
	public DictConfigReader() throws Exception {
	}
	/**
	 * 装载xml文件，并解析
	 * @param fileName
	 * @throws Exception
	 */
	public void loadXMLFile(String fileName)throws Exception{
		DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance ();
		//禁止解析外部实体
		try {
		  // If the parser does not support a feature, setFeature throws
		  // ParserConfigurationException; the error is printed and loading continues without that
		  // setting.
		  dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
		  dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
		  System.err.println (pce);
		}
		// With XInclude off, xi:include elements stay as plain elements and pull in no other
		// files.
		dbf.setXIncludeAware (false);
	    DocumentBuilder xmlbuilder = null;
	    try {
	      xmlbuilder = dbf.newDocumentBuilder ();
	    } catch (ParserConfigurationException pce) {
	      System.err.println (pce);
	    }
	    File xmlfn = new File(fileName);
	    Document doc=null;
	    // A missing path fails here with a FileNotFoundException naming the file, before any
	    // parsing; parse errors other than DOMException (SAX or IO) propagate out of this method.
	    if(!xmlfn.exists()){
	    	throw new FileNotFoundException("Dict setting file not found: "+fileName);
	    }
	    if(xmlfn.exists()){
	    	try {
		      doc = xmlbuilder.parse (xmlfn);
		    } catch (DOMException dom) {
		       System.err.println (dom.getMessage ());
		    }
	    }
	    
	    Element root=doc.getDocumentElement();
	    //取得XML下的所有dict节点
	    NodeList dictnodes=root.getElementsByTagName("dict");
	    // getElementsByTagName returns every dict element below the root in document order, nested
	    // ones included, so a later duplicate in the file is the one that fails.
	    if(dictnodes!=null){
	      for(int k=0;k<dictnodes.getLength();k++){
	        Node node=dictnodes.item(k);
	        if(node!=null&&node.getNodeType()==Node.ELEMENT_NODE){
	          Element elementNode=(Element)node;
	          // A DictObjectCreateException stops the loop, but dictionaries parsed before it stay
	          // in dicts.
	          this.parseDictObject(elementNode);
	        }
	      }
	    }
	}
	/**
	 * <dict name="PERSONNELPACKAGE">
     <!--配置该字典表对应的数据库表名称-->
     <tableName>PERSONNELPACKAGE</tableName>
     <!--配置字典类别字段-->
     <typeColumn>PP_CLASSNAME</typeColumn>
     <!--配置字典代码字段-->
     <codeColumn>PP_CODE</codeColumn>
     <!--配置字典值字段-->
     <valueColumn>PP_CNAME</valueColumn>
     <!--如果该标签放开，则说明数据库中字段中国际化字段名称-->
     <!--<langColumn>PP_LANG</langColumn>-->
     </dict>
	 * @param aNode
	 */
	private void parseDictObject(Node aNode)throws DictObjectCreateException {
        // The name attribute is required: if it is absent, getNamedItem returns null and a
        // NullPointerException leaves the method rather than a DictObjectCreateException.
        DictObject dict=new DictObject();
        //加载name值
        dict.setName(aNode.getAttributes().getNamedItem("name").getNodeValue());
        //加载分支代码
        String branch = "*";
        // The default branch "*" is the only branch getDictObjectByName reads, so a dict given
        // another branch can be reached only through getDicts.
        Node branchNode = aNode.getAttributes().getNamedItem("branch");
        if (branchNode != null) {
          branch = branchNode.getNodeValue();
        }
        dict.setBranch(branch);
        //加载是否动态加载
        Node dynamic = aNode.getAttributes().getNamedItem("dynamic");
        // The attribute is compared ignoring case, so "TRUE" also enables it; any other value, or
        // no attribute, leaves setDynamic uncalled.
        if (dynamic != null&&"true".equalsIgnoreCase(dynamic.getNodeValue())) {
        	dict.setDynamic(true);
        }
        
        //针对子节点，需要遍历
        for(Node n=aNode.getFirstChild(); n!=null; n=n.getNextSibling()) {
	          // Only element children are handled, so whitespace text and comments between tags
	          // are skipped; element names not matched below are ignored without error.
	          if(n.getNodeType()==Node.ELEMENT_NODE){
	            String childName=n.getNodeName().trim();
	            if(childName!=null){
	              if(childName.equals("tableName")){
	                try{
	                    // The first child is expected to be the text node; an empty element such
	                    // as <tableName/> has none, and the resulting exception is wrapped as
	                    // error dict4ctp-0001, with the text trimmed of surrounding blanks when
	                    // present.
	                    dict.setTableName(n.getFirstChild().getNodeValue().trim());
	                }catch(Exception e){
	                  //不处理，直接往上抛
	                	throw new DictObjectCreateException("dict4ctp-0001","Exceptions were catched when newing DictObject tableName:"+n.getTextContent().trim(),e);
	                }
	              }else if(childName.equals("typeColumn")){
	            	  // Same pattern as tableName; each column child has its own error code, 0002
	            	  // through 0005 in this order, so the code identifies which element was
	            	  // empty.
	            	  try{
		                    dict.setTypeColumn(n.getFirstChild().getNodeValue().trim());
		                }catch(Exception e){
		                  //不处理，直接往上抛
		                	throw new DictObjectCreateException("dict4ctp-0002","Exceptions were catched when newing DictObject typeColumn:"+n.getTextContent().trim(),e);
		                }
	              }else if(childName.equals("codeColumn")){
	            	  try{
		                    dict.setCodeColumn(n.getFirstChild().getNodeValue().trim());
		                }catch(Exception e){
		                  //不处理，直接往上抛
		                	throw new DictObjectCreateException("dict4ctp-0003","Exceptions were catched when newing DictObject codeColumn:"+n.getTextContent().trim(),e);
		                }
	              }else if(childName.equals("valueColumn")){
	            	  try{
		                    dict.setValueColumn(n.getFirstChild().getNodeValue().trim());
		                }catch(Exception e){
		                  //不处理，直接往上抛
		                	throw new DictObjectCreateException("dict4ctp-0004","Exceptions were catched when newing DictObject valueColumn:"+n.getTextContent().trim(),e);
		                }
	              }else if(childName.equals("langColumn")){
	            	  try{
		                    dict.setLangColumn(n.getFirstChild().getNodeValue().trim());
		                }catch(Exception e){
		                  //不处理，直接往上抛
		                	throw new DictObjectCreateException("dict4ctp-0005","Exceptions were catched when newing DictObject langColumn:"+n.getTextContent().trim(),e);
		                }
	              }else if(childName.equals("filterColumn")){
	            	  // A filterColumn holds columnName and columnValue children that become one
	            	  // map entry; for example
	            	  // <columnName>STATUS</columnName><columnValue>1</columnValue> gives
	            	  // {STATUS=1}, and if a child is repeated the last one wins.
	            	  String columnNameValue=null,columnValueValue=null;
	            	  HashMap<String,String> filtermap=new HashMap<String,String>();
	            	  //解析获取
                      NodeList filterNodesList=n.getChildNodes();
                      if(filterNodesList!=null){
                        for(int j=0;j<filterNodesList.getLength();j++){
                          Node aNextNode=filterNodesList.item(j);
                          if(aNextNode!=null&&aNextNode.getNodeType()==Node.ELEMENT_NODE){
                        	  String filterchildName=aNextNode.getNodeName().trim();
                              if(filterchildName!=null){
                            	  if(filterchildName.equals("columnName")){
                            		  // Unlike the column children, an empty columnName or
                            		  // columnValue is not wrapped, so its NullPointerException
                            		  // leaves the method directly.
                            		  columnNameValue=aNextNode.getFirstChild().getNodeValue().trim();
                            	  }else if(filterchildName.equals("columnValue")){
                            		  columnValueValue=aNextNode.getFirstChild().getNodeValue().trim();
                            	  }
                              }
                          }
                        }
                        filtermap.put(columnNameValue, columnValueValue);
                      }
	            	  try{
		                    // Each filterColumn element builds its own one-entry map and passes it
		                    // to setFilterColumns.
		                    dict.setFilterColumns(filtermap);
		                }catch(Exception e){
		                    //不处理，直接往上抛
		                	throw new DictObjectCreateException("dict4ctp-0006","Exceptions were catched when newing DictObject filterColumn:"+columnValueValue,e);
		                }
	              }
	            }
	          }//end if节点类型==ELEMENT
        }//end for子节点
        
        // The branch's existing map is reused when present, so dictionaries of one branch from
        // several dict elements end up in a single inner map.
        Map<String,DictObject> branchMap=new HashMap<String,DictObject>();
        if(dicts.containsKey(dict.getBranch())){
        	branchMap=dicts.get(dict.getBranch());
        }
        // A second dict with the same name in the same branch fails with dict4ctp-0007, and the
        // entry loaded first is kept.
        if(branchMap.containsKey(dict.getName())){
        	throw new DictObjectCreateException("dict4ctp-0007","The dict nodes with same name are existing in dict setting files and the name is"+dict.getName()+", the branch is "+dict.getBranch());
        }
        branchMap.put(dict.getName(), dict);
        dicts.put(dict.getBranch(), branchMap);
	}
	/**
     * 以给定名称为键从dicts中取字典对象
     * @param dictname
     * @return 找到返回字典对象，找不到返回NULL
     */
    public DictObject getDictObjectByName(String dictname) {
		// Null, empty or blank names return null without touching the map.
		if(dictname==null||dictname.trim().length()==0){
			return null;
		}
		
		Map<String,DictObject> branchMap=dicts.get("*");
		// The name is trimmed first, so " ABC " finds the entry stored as "ABC"; an empty "*"
		// branch also yields null.
		DictObject dictobject=branchMap==null?null:branchMap.get(dictname.trim());
		return dictobject;
	}
    
	/**
	 * @return the dicts
	 */
	public Map<String, Map<String, DictObject>> getDicts() {
		// Returns the live map itself, so changes made by callers are seen by this reader.
		return dicts;
	}

}
