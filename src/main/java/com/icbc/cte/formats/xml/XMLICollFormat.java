/*
 * Maps a repeated XML structure to an indexed collection, parsing each item with the one
 * formatElement and storing it at the next index. extract gathers consecutive keyed-collection
 * items from the front of an XML string. It stops at a closing tag or when no further item tag
 * pair is found. unformat walks the text item by item: formatElement.extract cuts each item off
 * and formatElement.unformat fills it. In serialized mode unformat instead reads an item count and
 * then unformats that many items from the same source. The target passed to unformat must be an
 * IndexedDataCollection.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.IndexedCollection;
import com.icbc.cte.base.IndexedCollectionFormat;
import com.icbc.cte.base.IndexedDataCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.base.KeyedCollectionFormat;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Vector;

public class XMLICollFormat extends IndexedCollectionFormat
{
  private static Log OformatLog = LogFactory.getOformatLog();
  private String xmlTagName;
  /**
   * When false, unformat fills the items already in the target by position and appends only past
   * its current size; when true, every parsed item is appended.
   */
  private boolean isAppend = false;

  public DataElement unformat(Object rawSource, DataElement dataElement) throws CTEObjectNotFoundException, CTEInvalidRequestException {
    if (isSerialized()) {
      return unformatObjectSerial(rawSource, dataElement);
    }
    String dataName = this.formatElement.getDataName();
    String dataSource = (String)rawSource;
    String tmpString = dataSource;

    // A null item data name returns null and leaves the target untouched.
    if (dataName == null) {
      return null;
    }

    int idx = 0;
    // Items are cut off until at most one character remains, so a single stray trailing character
    // is ignored. Example: "<r>1</r><r>2</r>" yields two items, and "<r>2</r>" is the remainder
    // after the first pass.
    while (tmpString.length() > 1) {
      DataElement element = null;

      if ((!(this.isAppend)) && (((IndexedDataCollection)dataElement).getSize() > idx)) {
        element = ((IndexedDataCollection)dataElement).getElement(idx);
      }

      String[] extractedData = this.formatElement.extract(tmpString);

      // Existing items are filled in place. Otherwise a new KeyedCollection, IndexedCollection or
      // DataElement is chosen by the format's type, named with dataName and appended.
      // KeyedCollectionFormat is tested first.
      if (element != null) {
        this.formatElement.unformat(extractedData[0], element);
      }
      else if (this.formatElement instanceof KeyedCollectionFormat) {
        KeyedCollection collection = new KeyedCollection();
        collection.setName(dataName);
        this.formatElement.unformat(extractedData[0], collection);
        ((IndexedDataCollection)dataElement).addElement(collection);
      }
      else if (this.formatElement instanceof IndexedCollectionFormat) {
        IndexedCollection collection = new IndexedCollection();
        collection.setName(dataName);
        this.formatElement.unformat(extractedData[0], collection);
        ((IndexedDataCollection)dataElement).addElement(collection);
      }
      else {
        DataElement aElement = new DataElement();
        aElement.setName(dataName);
        this.formatElement.unformat(extractedData[0], aElement);
        ((IndexedDataCollection)dataElement).addElement(aElement);
      }
      tmpString = extractedData[1];
      ++idx;
    }

    return dataElement;
  }

  private DataElement unformatObjectSerial(Object rawSource, DataElement dataElement) throws CTEObjectNotFoundException, CTEInvalidRequestException {
    DataElement element;
    String dataName = this.formatElement.getDataName();
    if (dataName == null)
    {
      return null;
    }

    int idx = 0;

    // The first value read from rawSource must be the item count as a decimal string; otherwise
    // Integer.valueOf throws NumberFormatException.
    int size = Integer.valueOf((String)readObjectSerialValue(rawSource)).intValue();

    for (int i = 0; i < size; ++i) {
      element = null;

      if ((!(this.isAppend)) && (((IndexedDataCollection)dataElement).getSize() > idx)) {
        element = ((IndexedDataCollection)dataElement).getElement(idx);
      }

      if (element != null) {
        // Unlike the string path, nothing is sliced here: the same rawSource goes to every item's
        // unformat.
        this.formatElement.unformat(rawSource, element);
      }
      else if (this.formatElement instanceof KeyedCollectionFormat) {
        KeyedCollection collection = new KeyedCollection();
        collection.setName(dataName);
        this.formatElement.unformat(rawSource, collection);
        ((IndexedDataCollection)dataElement).addElement(collection);
      }
      else if (this.formatElement instanceof IndexedCollectionFormat) {
        IndexedCollection collection = new IndexedCollection();
        collection.setName(dataName);
        this.formatElement.unformat(rawSource, collection);
        ((IndexedDataCollection)dataElement).addElement(collection);
      }
      else {
        DataElement aElement = new DataElement();
        aElement.setName(dataName);
        this.formatElement.unformat(rawSource, aElement);
        ((IndexedDataCollection)dataElement).addElement(aElement);
      }

      ++idx;
    }

    return dataElement;
  }

  public String[] extract(String data) throws CTEInvalidRequestException {
    String[] result = new String[2];
    String decorated = new String();
    try {
      // Only a keyed-collection item format is handled. Otherwise result[0] is "" and result[1]
      // stays null, as it also does when no item matches.
      if (this.formatElement instanceof KeyedCollectionFormat) {
        Vector v = ((KeyedCollectionFormat)this.formatElement).getFormatElements();
        // Stops at a leading "</", or once the text no longer holds both the opening and the
        // closing tag of the first member format. Each matched item is re-decorated with
        // addDecoration and appended. result[0] ends up with all items in decorated form, and
        // result[1] with the text after the last one.
        for (; (!(isEnd(data))) && (containsKColl(data, v.elementAt(0))); data = result[1]) {
          result = this.formatElement.extract(data);
          decorated = decorated + this.formatElement.addDecoration(result[0]);
        }
      }
      result[0] = decorated;

      return result;
    }
    catch (CTEInvalidRequestException e) {
      OformatLog.error("->oFormat", "XMLICollFormat unformat extract data：" + data + " failed.");
      throw e;
    }
  }

  private boolean isEnd(String data) {
    boolean flag = true;
    if (data.startsWith("</"))
      flag = true;
    else
      flag = false;
    return flag;
  }

  private boolean containsKColl(String data, Object formatObj) {
    // The first member format must be an XMLKCollTagFormat. The pair may occur anywhere in data,
    // not only at its start, and the opening tag matches only when written without attributes.
    XMLKCollTagFormat fmt = (XMLKCollTagFormat)formatObj;
    String tagValue = fmt.getTagValue();
    int beginPos = data.indexOf("<" + tagValue + ">");
    int endPos = data.indexOf("</" + tagValue + ">");
    if ((beginPos != -1) && (endPos != -1)) {
      return true;
    }
    return false;
  }

  public void setXmlTagName(String xmlTagName) {
    this.xmlTagName = xmlTagName;
  }

  public String getXmlTagName() {
    return this.xmlTagName;
  }
}
