/*
 * Loads XML configuration files into DOM documents, kept in load order, and finds elements across
 * them either by tag name or by their "id" attribute, with the first document that matches
 * winning. readObject is the main path: it strips any prefix up to the first hyphen from the
 * requested name and finds the element with that id. createObject then instantiates it and its
 * element children recursively through Externalizable, resolving classes with getClass. Results
 * can be cached under the full requested name when setEnableCache(true) is on. getOperationName
 * reports the operation id of a node's document.
 */
package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Holds mutable, unsynchronized state (document list, last file name, cache), so apart from
 * loadXMLFile a shared instance relies on callers for ordering.
 */
public class XMLReader {

	protected static Log ctpLog = LogFactory.getCtpLog();

    /**
     * Searched front to back by every lookup; setDocument never adds null, so each entry is a
     * parsed document.
     */
    private Vector<Document> hDocument = new Vector<Document>();

    /**
     * Overwritten by each loadXMLFile call, so after loading several paths it names only the last
     * one; readObject uses it only in its error message.
     */
    protected String xmlFileName = null;

    /**
     * When true, readObject hands back the same cached instance for a repeated name instead of
     * building a new object.
     */
    protected boolean enableCache = false;
        
	public static final String OPERATIONTYPE = "operations";//操作的xml配置文件的DSEOPER.xml
	
    /**
     * Keyed by the exact string given to readObject, hyphen prefix included, so "a-X" and "b-X"
     * are cached separately even though both resolve to id "X".
     */
    protected Map<String,Object> classCache = new Hashtable<String,Object>();

    /**
     * basic constructor
     */
    public XMLReader() {    	    	
    }

    /**
     * constructor with the XML filename to read
     *
     * @param xmlFile the XML file name
     * @throws Exception format error or if fileNames is null reference.
     */
    public XMLReader(String fileName) throws Exception {
		// loadXMLFile can return null, in which case setDocument adds nothing and the reader
		// starts with no documents.
		setDocument(loadXMLFile(fileName));
	}
    
    /*
     * 读取多个类型相同的配置文件，如setDseXMLConfig添加dsesrvce.xml、desproc.xml等相关的各参数类型数据
     * */
    public XMLReader(List<String> paths) throws Exception {
    	// Files are loaded in list order, which fixes their search order; an exception from any
    	// file aborts the whole constructor.
    	int tmplen = paths.size();
    	for(int i=0;i<tmplen;i++){
    		setDocument(loadXMLFile(paths.get(i)));
    	}    	
    }

    public void setDocument(Document doc){
    	if(doc!=null)
    	hDocument.add(doc);
    }
    public Vector<Document> getDocument(){
    	return hDocument;
    }
      
    /**
     * Returns the first element child of the document, which is the document element, skipping
     * comments and processing instructions; returns null if there is none.
     */
    public Node getRootNode(Document document){
        NodeList children = document.getChildNodes();
        int childrenSize = children.getLength();

        for (int i = 0; i < childrenSize; i++) {
            Node child = children.item(i);
            switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    return child;
            }
        }
    	
        return null;
    }
	
    /**
     * Empty as shown: calling it performs no check and throws nothing.
     */
    public void chechXMLContent() throws Exception{
    	
    }

   /*
    * 取得Node所属的操作名称
    */
    public String getOperationName(Node aNode){
        	// Walks up the ancestors; if any ancestor's name matches one of the listed
        	// configuration file names, in any case, the node is treated as belonging to no
        	// operation.
        	Node pNode = aNode.getParentNode();
        	try{
	        	while(pNode!=null){
	        		String tmpStr = pNode.getNodeName();
	        		if(tmpStr!=null){
	        			tmpStr = tmpStr.trim().toLowerCase();
	        			if(tmpStr.equalsIgnoreCase("dse.ini")||
	        			tmpStr.equalsIgnoreCase("dsesrvce.xml")||
	        			tmpStr.equalsIgnoreCase("desproc.xml")||
	        			tmpStr.equalsIgnoreCase("dsetype.xml")||
	        			tmpStr.equalsIgnoreCase("dsectxt.xml")||
	        			tmpStr.equalsIgnoreCase("dsedata.xml")||
	        			tmpStr.equalsIgnoreCase("dsefmts.xml")||
	        			tmpStr.equalsIgnoreCase("dseoper.xml")){
	        				return null;
	        			}
	        		}
	        		// The loop condition already stops on null, so this break only ends the walk
	        		// one step earlier.
	        		pNode = pNode.getParentNode();
	        		if(pNode==null){
	        			break;
	        		}	        		
	        	}
        	}catch(Exception ee){}
		      
        	/*
        	 * 遍历根节点下的所有子节点，带有operationContext或processorContext属性的即为操作，返回其id
        	 * */
        	Document doc = aNode.getOwnerDocument();
        	// A node not attached to any document has no owner document, so there is nothing to
        	// search.
        	if(doc==null)return null;
            Node rootNode = getRootNode(doc); 
            NodeList children = rootNode.getChildNodes();
            int childrenSize = children.getLength();
            
            // The answer depends only on the document, not on where aNode sits. It is the id of
            // the first child of the root element that carries a non-blank operationContext or
            // processorContext.
            for (int i = 0; i < childrenSize; i++) {
                Node child = children.item(i);
                switch (child.getNodeType()) {
                    case Node.ELEMENT_NODE:
                    	try{
                    		if(child==null){
                    			return null;
                    		}
                    	    //判断operationContext或processorContext是否存在，都不存在则跳过该节点
                    		String attrCtx = null;
	                    		try{
	                    			// A missing attribute makes getNamedItem return null, and the
	                    			// resulting NullPointerException is swallowed, leaving attrCtx
	                    			// null so processorContext is tried next.
	                    			attrCtx = child.getAttributes().getNamedItem("operationContext").getNodeValue();
                    			}catch(Exception ee){}
                    		if(attrCtx==null||attrCtx.trim().length()==0){
                    			try{
                    				attrCtx = child.getAttributes().getNamedItem("processorContext").getNodeValue();
                    			}catch(Exception ee){}
                    		if(attrCtx==null||attrCtx.trim().length()==0){
                    			// Exits only the switch, so the loop continues with the next
                    			// child.
                    			break;
                    		}                    		
                    		}
                    		

                    		// A qualifying element without an id throws here and is skipped by the
                    		// catch below. A present but blank id stops the search with null.
                    		String operName = child.getAttributes().getNamedItem("id").getNodeValue();
                    		if(operName==null||operName.trim().length()==0){
                    			return null;
                    		}
		                    return operName;

		                    
                    	}catch(Exception e){
                    		break;
                    	}
                }
            }
            return null;
        }

    /**
     * Builds one object per element. The class comes from a "classType" attribute if present,
     * otherwise from the tag name, e.g. <MyField/> resolves the class "MyField".
     */
    protected Object createObject(Node node) throws Exception {
    	try {
            Object o = null;
            String classType = null;
            try{
            	classType = node.getAttributes().getNamedItem("classType").getNodeValue();
            }catch(Exception e){
            }
            if(classType==null){
            	classType = node.getNodeName();
            }
            Class cl = getClass(classType);
            if (cl == null) {
            	ctpLog.info("->XMLReader","Exception from XMLReader: class +["+classType+"] not found!");                
                return null;
            }
            try{
            	// If instantiation fails, o stays null; the cast and call below then throw, and
            	// the outer catch turns that into a null result.
            	o = cl.newInstance();
            }catch(Throwable te){}
            

            // The return value of initializeFrom only decides whether children are processed; the
            // method returns o, not o1.
            Object o1 = ((Externalizable) o).initializeFrom(node);
            // check if the node has child nodes

	        if (o1 != null && node.getChildNodes()!=null) {
                NodeList children = node.getChildNodes();
                int childrenSize = children.getLength();

                for (int i = 0; i < childrenSize; i++) {
                    Node child = children.item(i);
	            	if(child!=null){
                    switch (child.getNodeType()) {
                        case Node.ELEMENT_NODE:
                            // Each element child is built recursively and, if non-null, attached
                            // to the parent with addElement, in document order; children that
                            // yield null are left out.
                            Object co = createObject(child);
                            if (co != null) {
                                ((Externalizable) o).addElement((Externalizable) co);
                            }
                    } //switch (child.getNodeType())
	            	}
                } // for
            } // if
            return o;
        } catch (CTEException e) {
            // CTEException, including the one getClass throws, reaches the caller, while any other
            // exception makes the method return null.
            throw e;
        } catch(Exception e){
        	//do nothing
        }
        return null;
    }

    /**
     * As shown, this always throws, so createObject fails with CTEException for every node unless
     * this method is replaced.
     */
    public Class<?> getClass(String classType) throws CTEException  {
        throw new CTEException("Class ["+classType+"] not found!");
    }

    /**
     * Depth-first, pre-order search by exact tag name over each document in turn; the first match
     * found is returned.
     */
    public Node getNode(String name) {

    	for(int idoc = 0;idoc<getDocument().size();idoc++){
    		Document document = (Document)getDocument().get(idoc);
	        NodeList nodeList = document.getChildNodes();
	        int len = nodeList.getLength();
	        if (len > 0) {
	            for (int i = 0; i < len; i++) {
	                switch (nodeList.item(i).getNodeType()) {
	                    case Node.ELEMENT_NODE:
	                        Node aNode = nodeList.item(i);
	                        if (aNode.getNodeName().equals(name)) {
	                            return aNode;
	                        }
	                        aNode = getNode(aNode, name);
	                        if (aNode != null) {
	                            return aNode;
	                        }
	                        break;
	                    case Node.DOCUMENT_NODE:
	                    	ctpLog.info("->XMLReader","DOCUMENT_NODE");
	                        break;
	                }
	            }
	        }
    	}
        return null;

    }

    /**
     * Enabling replaces the cache with an empty table, discarding earlier entries. Disabling keeps
     * them but makes readObject ignore the cache.
     */
    public void setEnableCache(boolean flag){
    	enableCache = flag;
    	if(enableCache){
    		classCache = new Hashtable<String,Object>();
    	}
    }

    /**
     * Checks each child element before descending into it, so a shallower match among earlier
     * siblings wins over deeper ones later.
     */
    private Node getNode(Node parent, String name) {
        NodeList children = parent.getChildNodes();
        int childrenSize = children.getLength();

        for (int i = 0; i < childrenSize; i++) {
            Node child = children.item(i);
            switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (child.getNodeName().equals(name)) {
                        return child;
                    }
                    Node found = getNode(child, name);
                    if (found != null) {
                        return found;
                    }
                    break;
            }
        }
        return null;

    }

    /**
     * Any exception during the search is swallowed and reported as "not found" (null).
     */
    public Node getNodeByID(String nodeID){
       	try{
	    	for(int idoc = 0;idoc<getDocument().size();idoc++){
		    	Document document = (Document)getDocument().get(idoc);
	        	Node aNode = getRootNode(document); 
	        	if(aNode!=null){
	        		Node node = getNodeByID(aNode,nodeID);
	        		if(node!=null){
	        			return node;
	        		}	        		
	        	}	    	
	    	}
    	}catch(Exception e){
    		//do nothing
    	}
    	return null;
    }
    /**
     * Only descendants are compared, never parent itself. An element without an "id" attribute
     * throws inside the try, so neither it nor its subtree is searched.
     */
    public Node getNodeByID(Node parent,String id) {
	        NodeList children = parent.getChildNodes();
	        int childrenSize = children.getLength();
	
	        for (int i = 0; i < childrenSize; i++) {
	            Node child = children.item(i);
            	if(child!=null){
			            switch (child.getNodeType()) {
			                case Node.ELEMENT_NODE:
			                	try{
			                		String aid = child.getAttributes().getNamedItem("id").getNodeValue();
			                		if(aid.equals(id)){
			                			return child;
			                		}else{
			                			Node child2 = getNodeByID(child,id);
			                			if(child2!=null){
			                				return child2;
			                			}
			                		}
			                	}catch(Exception e){
			                		
			                	}
			            }  	
            	}
	        }
        return null;
    	
    } //getNodeByID

    /**
     * parses the XML of a file
     *
     * @param fileName XML filename
     * @return Document XML document parsed
     * @throws Exception if file is not found or there is a parse problem.
     */
    public synchronized Document loadXMLFile(String fileName) throws Exception{

	    String xml_source; 
	    // Recorded before parsing, so it changes even if this load fails.
	    xmlFileName = fileName;
	    if (fileName.indexOf(":") != -1){        // mira si tiene el ":"
	        if ( fileName.indexOf(":") <= 2){    // mira si esta dentro de los 2 primeros caracteres
		        xml_source =  "file:///" + fileName;
		        URL aURL = new URL(xml_source);
                xml_source = aURL.toString();
	        } else 
	            xml_source =  fileName;
	    } else {
	        xml_source =  fileName;
        }

        Document doc = null;	
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
        // external entities are not resolved while parsing
        try {
            // If the parser rejects either feature, the exception is ignored and parsing continues
            // with the parser's defaults.
            documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException pce) {}
        // Step 2: create a DocumentBuilder
        DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
        // Step 3: parse the input file to get a Document object
        try {
       		// The string is used as a system id, so the parser resolves it as a URI or path.
       		doc = documentbuilder.parse(new InputSource(xml_source));
        	
        } catch (SAXParseException se) {
        	// Syntax errors become a plain Exception that reports the file, line and column.
        	String msg = "file["+fileName+"] have error: at "+
        	"line["+se.getLineNumber() + "] column["+se.getColumnNumber()+"]:"+se.getLocalizedMessage();
        	ctpLog.info(msg);
        	throw new Exception(msg);
        } catch (IOException ioe){
        	// I/O failures such as a missing file are rethrown as is and never reach the classpath
        	// fallback below.
        	throw ioe;
        } catch (Exception e) {
           System.out.println("Warning - XMLLoader.loadXMLFile(String fileName): The XML parser has not read correctly the XML file , check file "+fileName+": " + e.toString());
           // now we search the current resource
           URL aURL = this.getClass().getResource(xml_source);
           System.out.println("XMLLoader.loadXMLFile(): Now Load the XML file As: " + aURL.toString());
           doc = documentbuilder.parse(new InputSource(aURL.toString()));

        }
        if (doc != null) {
                return doc;
        } else {
            ctpLog.info("Error - check file: "+fileName);
                return null;
        }
    }

    
    // get the Object with the "name" in the XML
    public Object readObject(String name) throws IOException, CTEException, Exception {
        try {
	        // Everything up to and including the first hyphen is dropped for the lookup, e.g.
	        // "svc-Transfer" searches for id "Transfer", but the cache key stays "svc-Transfer".
	        int idx = name.indexOf("-");        
	        String cacheKey = name;
	        
	        if(enableCache){
		        Object obj = classCache.get(cacheKey);
		        if(obj!=null){
		        	return obj;
		        }
	        }
	        Node node = null;
	        if (idx != -1) {
		        name = name.substring(idx + 1);
		    }
	    	for(int idoc = 0;idoc<getDocument().size();idoc++){
		    	Document document = (Document)getDocument().get(idoc);
	        	Node aNode = getRootNode(document); 
	        	if(aNode!=null){
	        		// The search starts below the root element, so the root's own id is never
	        		// matched; the first document containing the id wins.
	        		Node node1 = getNodeByID(aNode,name);
	        		if(node1!=null){
	        			node = node1;
	        			break;
	        		}	        		
	        	}	    	
	    	}
	        if (node == null) {
	    	throw new CTEException("Object "+name+" Not defined in XMLfile "+xmlFileName+"! or self defined file !");
	        }
	        Object obj = createObject(node);
	        // Null results are not cached, so a failed build is attempted again on the next call.
	        if(enableCache && obj!=null){
	        	classCache.put(cacheKey, obj);
	        }
	        return obj;
        } catch (CTEException e) {
            throw e;
        } catch (Exception e) {
            throw e; 
        }
    }

}
