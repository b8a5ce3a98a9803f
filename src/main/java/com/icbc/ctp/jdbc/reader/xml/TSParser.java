/*
 * Contract for SAX handlers that take over a shared XMLReader for one element and report back to
 * their parent when that element closes.
 */
package com.icbc.ctp.jdbc.reader.xml;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public interface TSParser {
	public void setParser(XMLReader reader, TSParser parent, String el_name,
			Attributes attribs);

	public void childFinishedParsing(TSParser child, String el_name);

}
