/*
 * Builds a CTEOperationDefinition by acting as the root SAX content handler for an operation
 * document. The operation start tag creates the definition from its type attribute. Each opstep,
 * kColl and attribute start tag creates a child handler that takes over the shared XMLReader until
 * its element ends. The child then calls childFinishedParsing, which adds its result to the
 * definition and reinstalls this handler so later sibling tags arrive here again. setParser must
 * run before parsing so that theReader is set when the first child appears.
 */
package com.icbc.ctp.core.reader;

import com.icbc.cte.base.KeyedCollection;
import com.icbc.ctp.core.model.AttributeDefinition;
import com.icbc.ctp.core.model.CTEOperationDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @desc CTEOperationXmlHandler. 读取xml定义文件
 *
 */
public class CTEOperationXmlHandler extends DefaultHandler implements
		DefinitionVisitor {

	private CTEOperationDefinition opDef = null;
	private XMLReader theReader = null;
	private DefinitionVisitor parentParser = null;
	private Attributes attributes = null;

	// xml文件中的tag名称定义
	public static final String OP_TAG_NAME = "operation";
	public static final String TYPE_ATTR = "type";
	public static final String KCOLL_TAG_NAME = "kColl";

	public CTEOperationDefinition getCTEOperationDefinition() {
		return opDef;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		String tagName = localName; // element name
		if (tagName == null || "".equals(tagName))
			tagName = qName; // namespaceAware = false(SAXParser
		// namespaceAware is false
		// by default)

		if (OP_TAG_NAME.equals(tagName)) { // opdefinition begins

			this.attributes = attributes;
			createOpDefinition();

		} else if ("opstep".equals(tagName)) { // opstep

			// SAX parser meets an actual path
			OpStepXmlHandler opstepHandler = new OpStepXmlHandler();
			// This start event has already been delivered here, so its attributes are handed over
			// directly; the child sees events only from the next one on.
			opstepHandler.setParser(this.theReader, this, tagName, attributes);
		} else if (KCOLL_TAG_NAME.equals(tagName)) { // kcoll
			KcollXmlHandler kCollHandler = new KcollXmlHandler();
			kCollHandler.setParser(this.theReader, this, tagName, attributes);
		} else if (AttributeXmlHandler.ATTRIBUTE_TAG_NAME.equals(tagName)) { // attribute
			AttributeXmlHandler attrHandler = new AttributeXmlHandler();
			attrHandler.setParser(this.theReader, this, tagName, attributes);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		String elName = localName; // element name
		if (elName == null || "".equals(elName))
			elName = qName; // namespaceAware = false

		// As the root installed by CTEOperationXmlReader, parentParser is null and the end tag
		// does nothing; the result is read back through getCTEOperationDefinition instead.
		if (elName.equals(OP_TAG_NAME) && parentParser != null)
			parentParser.childFinishedParsing(this, OP_TAG_NAME);
	}

	private void createOpDefinition() {
		opDef = new CTEOperationDefinition();
		// 操作级别属性
		String type = attributes.getValue(TYPE_ATTR);
		opDef.setType(type);
	}

	public void childFinishedParsing(DefinitionVisitor child,
			String elementName) {
		if ("opstep".equals(elementName)) {
			OpStepDefinition opstepDef = ((OpStepXmlHandler) child)
					.getOpstepDefinition();
			opDef.addOpstep(opstepDef);
		} else if (KCOLL_TAG_NAME.equals(elementName)) {
			KeyedCollection data = ((KcollXmlHandler) child)
					.getKCollDefinition();
			// setData replaces the previous value, so with several kColl children the last one
			// wins.
			opDef.setData(data);
		} else if (AttributeXmlHandler.ATTRIBUTE_TAG_NAME
				.equals(elementName)) {
			AttributeDefinition attrDef = ((AttributeXmlHandler) child)
					.getAttributeDefinition();
			opDef.addAttribute(attrDef);
		}
		// change back to parent as reader's current handler
		this.theReader.setContentHandler(this);
	}

	public void setParser(XMLReader reader, DefinitionVisitor parent,
			String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		this.attributes = attribs;

		reader.setContentHandler(this);
	}
}
