/*
 * Unformats keyed-collection data by running its child formats in order over one input and storing
 * each result in a child of the target collection. In the string path, each child's extract takes
 * its piece from the remaining text and passes the rest on, so the order of formatElements must
 * match the order of the text. In the serialized path, every child gets the whole source object.
 * Children are found by data name in the target and are created as KeyedCollection,
 * IndexedCollection or plain DataElement when missing. extract cuts this collection's span out of
 * a longer string, using the closing tag named by the first child, which must be an
 * XMLKCollTagFormat.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.FormatElement;
import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.IndexedCollectionFormat;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.base.KeyedCollectionFormat;
import com.icbc.cte.base.KeyedDataCollection;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

public class XMLKCollFormat extends com.icbc.cte.base.KeyedCollectionFormat {
	private static Log OformatLog = LogFactory.getOformatLog();

	@Override
	public DataElement unformat(Object source, DataElement dataElement) throws CTEObjectNotFoundException,
            CTEInvalidRequestException {

		// A serialized source is not treated as a string and is not split.
		if (this.isSerialized()) {
			return unformatObjectSerial(source, dataElement);
		}

		String dataSource = (String) source;

		FormatElement formatElement;
		String dataName;
		DataElement element = dataElement;
		String[] extractedData;
		String tmpString = dataSource;

		// tmpString shrinks as each child consumes its piece; one child's remainder is the next
		// child's input.
		for (int i = 0; i < formatElements.size(); i++) {
			formatElement = (FormatElement) formatElements.elementAt(i);
			dataName = formatElement.getDataName();
			if (formatElement instanceof KeyedCollectionFormat) {

				extractedData = formatElement.extract(tmpString);
				element = dataElement;
				// A named child works on the same-named element of dataElement. A lookup that
				// throws counts as missing, and a new empty collection is then added under that
				// name. Without a name, the child unformats straight into dataElement. Any named
				// child needs dataElement to be a KeyedDataCollection.
				if (dataName != null) {
					try {
						element = ((KeyedDataCollection) dataElement).getElement(dataName);
					} catch (Exception e) {
						element = null;
					}
					if (element == null) {
						KeyedCollection collection = new KeyedCollection();
						collection.setName(dataName);
						((KeyedDataCollection) dataElement).addElement(collection);
						element = collection;
					}
				}
				formatElement.unformat(extractedData[0], element);

				tmpString = extractedData[1];
			} else if (formatElement instanceof IndexedCollectionFormat) {

				extractedData = formatElement.extract(tmpString);
				element = dataElement;
				if (dataName != null) {
					try {
						element = ((KeyedDataCollection) dataElement).getElement(dataName);
					} catch (Exception e) {
						element = null;
					}
					if (element == null) {
						IndexedCollection collection = new IndexedCollection();
						collection.setName(dataName);
						((KeyedDataCollection) dataElement).addElement(collection);
						element = collection;
					}
				}
				formatElement.unformat(extractedData[0], element);
				tmpString = extractedData[1];
			} else {
				extractedData = formatElement.extract(tmpString);
				element = null;
				DataElement aElement = null;
				if (dataName != null) {
					boolean flag = false;
					// A leading "$" ensures that an element with the stripped name exists, but the
					// data is still unformatted into dataElement itself. With no data name at all,
					// element stays null and is passed on as null.
					if (dataName.startsWith("$")) {
						dataName = dataName.substring(1);
						flag = true;
					}
					try {
						element = ((KeyedDataCollection) dataElement).getElement(dataName);
					} catch (Exception e) {
					}
					if (element == null) {
						aElement = new DataElement();
						aElement.setName(dataName);
						((KeyedDataCollection) dataElement).addElement(aElement);
						element = aElement;
					}
					if (flag) {
						element = dataElement;
					}
				}
				formatElement.unformat(extractedData[0], element);
				tmpString = extractedData[1];
			}
		}
		return dataElement;
	}

	/**
	 * Resolves targets the same way as unformat, but with no extract step: every child is handed
	 * the unsplit dataSource.
	 */
	private DataElement unformatObjectSerial(Object dataSource, DataElement dataElement) throws CTEObjectNotFoundException,
            CTEInvalidRequestException {
		FormatElement formatElement;
		String dataName;
		DataElement element = null;

		for (int i = 0; i < formatElements.size(); i++) {
			formatElement = (FormatElement) formatElements.elementAt(i);
			dataName = formatElement.getDataName();
			if (formatElement instanceof KeyedCollectionFormat) {
				if (dataName != null) {
					element = null;
					try {
						element = ((KeyedDataCollection) dataElement).getElement(dataName);
					} catch (Exception e) {
					}
					if (element == null) {
						KeyedCollection collection = new KeyedCollection();
						collection.setName(dataName);
						((KeyedDataCollection) dataElement).addElement(collection);
						element = collection;
					}
					formatElement.unformat(dataSource, element);
				} else {
					formatElement.unformat(dataSource, dataElement);
				}
			} else if (formatElement instanceof IndexedCollectionFormat) {
				if (dataName != null) {
					element = null;
					try {
						element = ((KeyedDataCollection) dataElement).getElement(dataName);
					} catch (Exception e) {
					}
					if (element == null) {
						IndexedCollection collection = new IndexedCollection();
						collection.setName(dataName);
						((KeyedDataCollection) dataElement).addElement(collection);
						element = collection;
					}
					formatElement.unformat(dataSource, element);
				} else {
					formatElement.unformat(dataSource, dataElement);
				}
			} else {
				element = null;
				DataElement aElement = null;
				if (dataName != null) {
					boolean flag = false;
					if (dataName.startsWith("$")) {
						dataName = dataName.substring(1);
						flag = true;
					}
					try {
						element = ((KeyedDataCollection) dataElement).getElement(dataName);
					} catch (Exception e) {
					}
					if (element == null) {
						aElement = new DataElement();
						aElement.setName(dataName);
						((KeyedDataCollection) dataElement).addElement(aElement);
					}
					if (flag) {
						element = dataElement;
					} else {
						if (element == null) {
							element = aElement;
						}
					}
				}
				formatElement.unformat(dataSource, element);
			}
		}
		return dataElement;
	}

	/**
	 * Index 0 is this collection's decorated span and index 1 is the text after its closing tag.
	 * The span ends at the first "</tag>" in data. For tag "a" and "<a><b>1</b></a><c/>", pos is
	 * 11, s1 is "<a><b>1</b></a>" and the remainder is "<c/>".
	 */
	public String[] extract(String data) throws CTEInvalidRequestException {
		String s2 = new String(), sepStr;
		int pos;
		String[] as = new String[2];
		FormatElement fmt;
		try {
			XMLKCollTagFormat tmpFmt = (XMLKCollTagFormat) getFormatElements().elementAt(0);

			sepStr = "</" + tmpFmt.getTagValue() + ">";
			pos = data.indexOf(sepStr);
			String s1 = "";

			s1 = data.substring(0, pos + sepStr.length());
			// Each child extracts from what the previous one left and adds its decoration back, so
			// s2 is rebuilt from the children's pieces rather than copied from data.
			for (int i = 0; i < getFormatElements().size(); i++) {
				fmt = (FormatElement) getFormatElements().elementAt(i);
				as = fmt.extract(s1);
				s2 = s2 + fmt.addDecoration(as[0]);
				s1 = as[1];

			}

			data = data.substring(pos + sepStr.length(), data.length());
			pos = data.indexOf(sepStr);

			as[0] = s2;
			as[1] = data;
			return as;
		} catch (CTEInvalidRequestException e) {
			OformatLog.error("->oFormat", "XMLKCollFormat unformat extract data：" + data + " failed.", e);
			throw e;
		}
	}
}
