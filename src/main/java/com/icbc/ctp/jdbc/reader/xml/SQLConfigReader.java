/*
 * Loads data-access definitions from an XML file or stream using SAX. readFromFile opens the file
 * and passes it to readFromStream, which calls readDefinitions. readDefinitions sets up an
 * XMLReader with external entities turned off, hands it to an XmlSQLAcessParser rooted at "sqls",
 * and parses. It then merges that parser's procedures and batches into the shared map field and
 * returns the field.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.IDBAccessDefinition;
import com.icbc.ctp.jdbc.exception.ReadDBAccessConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SQLConfigReader implements TSParser {

	/**
	 * Every read merges into this one map and returns it. A key read later replaces an earlier
	 * entry, and batches are merged after procedures, so a batch wins over a procedure with the
	 * same key.
	 */
	private HashMap<String, IDBAccessDefinition> definitions = new HashMap<String, IDBAccessDefinition>();

	public HashMap<String, IDBAccessDefinition> readFromFile(File fileName)
			throws ReadDBAccessConfigException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			return readFromStream(fis);
		} catch (Exception e) {
			// Any failure while opening or parsing, including SAX and IO errors from
			// readFromStream, is wrapped with the same code, carrying the absolute path and the
			// cause's message.
			throw new ReadDBAccessConfigException("persistence4ctp-1000",
					"load file failed:" + fileName, new String[] {
							fileName.getAbsolutePath(), e.getMessage() });
		} finally {
			if (null != fis)
				try {
					fis.close();
				} catch (IOException e) {
					throw new ReadDBAccessConfigException("persistence4ctp-1000",
							"file close error: " + fileName + "", e);
				}
		}
	}

	/**
	 * Leaves the stream open; the caller closes it, as readFromFile does in its finally block.
	 */
	public HashMap<String, IDBAccessDefinition> readFromStream(InputStream stream)
			throws SAXException, IOException {
		try {
			return readDefinitions(stream);
		} catch (SAXException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}


	private HashMap<String, IDBAccessDefinition> readDefinitions(InputStream inputStream) throws SAXException,
	IOException {
		XMLReader xr = XMLReaderFactory.createXMLReader();
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// parser does not support these features; parse with its defaults
		}
		XmlSQLAcessParser theContentHander = new XmlSQLAcessParser();
		// This reader is passed as the parent. Its callbacks do nothing, so the results are read
		// from the handler after parse returns.
		theContentHander.setParser(xr, this, "sqls", null);
		xr.parse(new InputSource(inputStream));

		definitions.putAll(theContentHander.getProcedures());
		definitions.putAll(theContentHander.getBatchs());

		return definitions;
	}

	/**
	 * No-op, as is childFinishedParsing below: this object only serves as the root parent handed
	 * over in readDefinitions.
	 */
	public void setParser(XMLReader reader, TSParser parent, String el_name,
			Attributes attribs) {
	}

	public void childFinishedParsing(TSParser child, String el_name) {	
	}

}
