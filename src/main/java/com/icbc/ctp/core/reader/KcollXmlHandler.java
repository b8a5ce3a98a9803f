/*
 * Builds a KeyedCollection from a kColl element and its field, iColl and nested kColl children,
 * handing the SAX stream from handler to handler. setParser creates the collection from the id and
 * dynamic attributes and installs this handler. Child handlers take over as each child starts;
 * when a child closes it calls childFinishedParsing, which adds its result and restores this
 * handler. A nested kColl gets its own instance of this class, so nesting depth is handled by a
 * chain of handlers.
 */
package com.icbc.ctp.core.reader;

import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * KcollXmlHandler
 *
 */
public class KcollXmlHandler extends DefaultHandler implements DefinitionVisitor {
	/**
	 * Shared by all instances; used only to report child tags this handler does not recognise.
	 */
	private static Log ctpLog=LogFactory.getLog(KcollXmlHandler.class);
	
	public static final String KCOLL_TAG_NAME="kColl";
	public static final String ID_ATTR ="id";
	public static final String DYNAMIC_ATTR = "dynamic";
	
	/**
	 * Created in setParser with the id attribute, then receives every finished child element.
	 */
	private KeyedCollection kCollDef = null;

	private XMLReader theReader;

	private DefinitionVisitor parentParser;

	private Attributes attributes;

	private String endEleName;
	
	public KcollXmlHandler() {
		//默认的构造函数
	}
	
	/**
	 * 取得kColl的定义
	 * @return
	 */
	public KeyedCollection getKCollDefinition()
	{
		return this.kCollDef;
	}

	@Override
	public void childFinishedParsing(DefinitionVisitor child, String elementName) {
		// Children are added in the order their closing tags arrive, which for siblings is
		// document order.
		if ("field".equals(elementName)) {//解析完一个字段
			DataElement fieldDef = ((FieldXmlHandler) child).getDataElementDef();
			kCollDef.addElement(fieldDef);
		} else if ("iColl".equals(elementName)) { //解析完一个col
			IndexedCollection iCollDef = ((IcollXmlHandler) child).getICollDefinition();
			kCollDef.addElement(iCollDef);
		}else if (KCOLL_TAG_NAME.equals(elementName)) { //解析完一个KeyedCollection
			KeyedCollection kDef = ((KcollXmlHandler) child).getKCollDefinition();
			kCollDef.addElement(kDef);
		}
		// Hands the stream back from the finished child so the next sibling or the closing kColl
		// tag is seen here.
		theReader.setContentHandler(this);
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;

		createKCollDefinitionDefinition();
		reader.setContentHandler(this);
	}

	private void createKCollDefinitionDefinition() {
		String id = SaxAttributeHelper.getAttributeValue(attributes, ID_ATTR);// 设置id
		kCollDef = new KeyedCollection(id);
		
		String isDynamic = SaxAttributeHelper.getAttributeValue(attributes, DYNAMIC_ATTR);// 设置dynamic
		// A missing dynamic value counts as "false". The test ignores case, so "TRUE" gives true,
		// while "yes" or "1" gives false.
		if(isDynamic==null)
		{
			isDynamic="false";
		}
		kCollDef.setDynamic(isDynamic.equalsIgnoreCase("true"));
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tagName = localName;
		if (tagName == null || "".equals(tagName))
			tagName = qName;
		if ("field".equals(tagName)) {//起始一个字段
			FieldXmlHandler fieldHandler = new FieldXmlHandler();
			fieldHandler.setParser(theReader, this, tagName, attributes);		
		} 
		else if ("iColl".equals(tagName)) {//起始一个col
			IcollXmlHandler  icollHandler = new IcollXmlHandler();
			icollHandler.setParser(theReader, this, tagName, attributes);		
		} 
		else if (KCOLL_TAG_NAME.equals(tagName)) {//起始一个KColl
			KcollXmlHandler kcollHandler = new KcollXmlHandler();
			kcollHandler.setParser(theReader, this, tagName, attributes);		
		} 
		else {
			// An unknown child tag is only logged. No handler is created, so its nested elements
			// also arrive here and are each logged in turn.
			ctpLog.error("解析KColl中的数据出现非法节点"+tagName);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String elName = localName;
		if (elName == null || "".equals(elName))
			elName = qName;

		if (elName.equals(endEleName) && parentParser != null)
			parentParser.childFinishedParsing(this, endEleName);
	}
}
