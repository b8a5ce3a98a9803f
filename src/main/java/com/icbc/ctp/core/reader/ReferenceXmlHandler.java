/*
 * Turns one reference element's name and moduleId attributes into a ReferenceDefinition for the
 * enclosing step handler. setParser fills the definition at once and takes over the reader's
 * events until the matching end tag, when the parent is told to collect it through
 * getReferenceDefinition.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.ReferenceDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ReferenceXmlHandler extends DefaultHandler implements DefinitionVisitor {
	public static final String REFERENCE_TAG_NAME = "reference";
	public static final String NAME_ATTR = "name";
	public static final String MODULE_ID_ATTR = "moduleId";
	
	private DefinitionVisitor parentParser;
	
	private ReferenceDefinition referDef;
	
	private Attributes attributes;
	
	private String endEleName;
	
	public ReferenceDefinition getReferenceDefinition(){
		return referDef;
	}
	
	
	@Override
	public void childFinishedParsing(DefinitionVisitor child,String elName) {
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent,String elName, Attributes attribs) {
		parentParser = parent;
		attributes = attribs;
		endEleName = elName;
		// Built before taking over the reader, while the parent's startElement call still owns the
		// Attributes object.
		this.createReferDefinition();
		reader.setContentHandler(this);
	}
	
	private void createReferDefinition(){
		referDef = new ReferenceDefinition();
		
		String name = SaxAttributeHelper.getAttributeValue(attributes,NAME_ATTR);
		referDef.setName(name);
		
		String moduleId = SaxAttributeHelper.getAttributeValue(attributes,MODULE_ID_ATTR);
		referDef.setModuleId(moduleId);
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
	         Attributes attributes){
	}
	
	@Override
	public void endElement(String uri, String localName, String qName ){
		String elName = localName;		
		if ( elName == null || "".equals(elName) )  {
			elName = qName;
		}
		if(elName.equals(endEleName) && parentParser != null){
			// The constant "reference" is reported rather than the stored element name, and the
			// parent's dispatch matches on that string to cast this handler back.
			parentParser.childFinishedParsing(this, REFERENCE_TAG_NAME);
		}
	}


}
