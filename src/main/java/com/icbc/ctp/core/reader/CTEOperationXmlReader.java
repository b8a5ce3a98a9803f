/*
 * Parses operation definition XML, from a file path or a stream, into a CTEOperationDefinition.
 * Each call uses a new SAX parser with external entities turned off. It also installs a new
 * CTEOperationXmlHandler as root on that parser's XMLReader, so no parse state is kept between
 * calls. Child handlers can then swap the reader's content handler during the parse.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.IDefinitionReader;
import com.icbc.ctp.core.model.CTEOperationDefinition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class CTEOperationXmlReader implements IDefinitionReader {
	private static CTEOperationXmlReader INSTANCE = new CTEOperationXmlReader();
	public static CTEOperationXmlReader getInstance(){
		return INSTANCE;
	}

	/** 创建不解析外部实体的SAXParser */
	private static SAXParser createParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Turning off external general and parameter entities keeps the parser from loading entity
		// content from outside the document.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newSAXParser();
	}

	@Override
	public CTEOperationDefinition readDefinition(String url) throws ParserConfigurationException, SAXException,
			IOException {
		SAXParser parser = createParser();

		File file = new File(url);
		// 根据file创建出来的inputSource是绝对路径
		CTEOperationXmlHandler opHandler = new CTEOperationXmlHandler();
		// A null parent, name and attributes make the handler the root; it only needs the reader.
		// The returned definition is null if the document has no operation element.
		opHandler.setParser(parser.getXMLReader(), null, null, null);
		parser.parse(file, opHandler);

		return opHandler.getCTEOperationDefinition();
	}

	@Override
	public CTEOperationDefinition readDefinition(InputStream is) throws ParserConfigurationException, SAXException,
			IOException {
		SAXParser parser = createParser();
		CTEOperationXmlHandler opHandler = new CTEOperationXmlHandler();
		opHandler.setParser(parser.getXMLReader(), null, null, null);

		parser.parse(is, opHandler);
		return opHandler.getCTEOperationDefinition();
	}
}
