/*
 * Reads an iColl element into an IndexedCollection named by its id attribute. Each nested kColl or
 * field start tag gets a KcollXmlHandler or FieldXmlHandler that takes over the shared reader.
 * When that handler finishes, childFinishedParsing appends its result and reinstalls this handler.
 * Any other nested start tag is logged as an error and skipped. The matching end tag passes the
 * collection up to the parent.
 */
package com.icbc.ctp.core.reader;

import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class IcollXmlHandler extends DefaultHandler implements DefinitionVisitor {

	private static Log ctpLog = LogFactory.getLog(IcollXmlHandler.class);

	private IndexedCollection iCollDef = null;
	
	private XMLReader theReader;
	private DefinitionVisitor parentParser;
	private Attributes attributes;
	private String endEleName;
	public static final String ICOLL_TAG_NAME  = "iColl";
	public static final String ID_ATTR = "id";
	
	/**
	 * @return the iCollDef
	 */
	public IndexedCollection getICollDefinition(){
		return iCollDef;
	}

	public void childFinishedParsing(DefinitionVisitor child, 
			String elementName) {
		if("kColl".equals(elementName)){
			KeyedCollection kCollDef = ((KcollXmlHandler)child).getKCollDefinition();
			// Results are appended in the order their end tags arrive, so the collection's indexes
			// follow the document order of the children.
			this.iCollDef.addElement(kCollDef);
		}else if(FieldXmlHandler.FIELD_TAG_NAME.equals(elementName)){
			DataElement dataElementDef = ((FieldXmlHandler)child).getDataElementDef();
			this.iCollDef.addElement(dataElementDef);
		}
		
		//change back to parent as reader's current handler
		this.theReader.setContentHandler(this);
	}

	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;
		
		//获取数据
        createICollDefinition();

        //设置当前的reader
		reader.setContentHandler(this);
	}
	
	private void createICollDefinition(){
		this.iCollDef = new IndexedCollection();
		//set Name
		iCollDef.setName(attributes.getValue(ID_ATTR));
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tagName = localName;
        if(tagName == null || "".equals(tagName))
        	tagName = qName;     //namespaceAware = false
		if("kColl".equals(tagName)){
			//SAX parser meets an actual path
			KcollXmlHandler kcollHandler = new KcollXmlHandler();
			kcollHandler.setParser(this.theReader, this, tagName, attributes);
		}else if(FieldXmlHandler.FIELD_TAG_NAME.equals(tagName)){
			//SAX parser meets an actual path
			FieldXmlHandler fieldHandler = new FieldXmlHandler();
			fieldHandler.setParser(this.theReader, this, tagName, attributes);
		}else{
			// Only the start tag is rejected. Text and the end tag of such an element still come
			// to this handler and are dropped, unless the name equals endEleName.
			ctpLog.error("解析IColl中的数据出现非法节点" + tagName);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		String elName = localName;     // element name
        if(elName == null || "".equals(elName))
        	elName = qName;            // namespaceAware = false
        
		if(elName.equals(endEleName) && parentParser != null){
			parentParser.childFinishedParsing(this, endEleName);
		}
	}
}
