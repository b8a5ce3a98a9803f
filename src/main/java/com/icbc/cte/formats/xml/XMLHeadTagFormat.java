/*
 * Splits off and builds the XML declaration at the head of a message, for example <?xml
 * version="1.0" ?>. extract separates everything up to the first "?>" from the body that follows
 * it. format builds the declaration from the configured attributes, with version and encoding
 * first. toString renders the configuration as an xmlHead element.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.Decorator;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import org.w3c.dom.Node;

public class XMLHeadTagFormat extends XMLTagFormat
{
  private static Log OformatLog = LogFactory.getOformatLog();

  /**
   * Returns {declaration, rest}.
   */
  public String[] extract(String source) throws CTEInvalidRequestException {
    String[] result = new String[2];
    try {
      // Decorators are applied from the last to the first; the rest comes from the first one
      // applied, and the final matched part becomes result[0].
      int dl = getDecorators().size();
      if (dl > 0) {
        String tmp[] = new String[2];
        tmp[0] = source;
        for (int i = 1; i <= dl; ++i) {
          Decorator d = (Decorator)getDecorators().elementAt(dl - i);
          tmp = d.extract(tmp[0]);
          if (i == 1) result[1] = tmp[1];
        }
        result[0] = tmp[0];
      }
      else if (source.length() <= getTagValue().length() + 2) {
        result[0] = source;
        result[1] = "";
      }
      else {
        // Example: "<?xml version=\"1.0\"?><a/>" splits into "<?xml version=\"1.0\"?>" and "<a/>".
        // Without "?>" the whole source is taken as the declaration.
        int b = source.indexOf("?>");
        if (b == -1) {
          result[0] = source;
          result[1] = "";
        }
        else {
          result[0] = source.substring(0, b + 2);
          result[1] = source.substring(b + 2, source.length()).trim();
        }

      }

      return result;
    }
    catch (CTEInvalidRequestException e)
    {
      OformatLog.error("->oFormat", "XMLHeadTagFormat unformat extract data：" + source + " failed.");
      throw e;
    }
  }

  public Object format(DataElement element, Object outDataSource) {
    StringBuffer retStr = new StringBuffer("<?xml ");

    int len = this.attrList.getLength();
    // version and encoding are written first and in that order, wherever they sit in attrList; the
    // loop below skips them so they are not written twice.
    Node verNode = this.attrList.getNamedItem("version");
    if (verNode != null) {
      String verName = verNode.getNodeName();
      String verValue = verNode.getNodeValue();
      retStr.append(" ");
      retStr.append(verName);
      retStr.append("=\"");
      retStr.append(verValue);
      retStr.append("\"");
    }

    Node encNode = this.attrList.getNamedItem("encoding");
    if (encNode != null) {
      String encName = encNode.getNodeName();
      String encValue = encNode.getNodeValue();
      retStr.append(" ");
      retStr.append(encName);
      retStr.append("=\"");
      retStr.append(encValue);
      retStr.append("\"");
    }

    for (int i = 0; i < len; ++i) {
      Node attrNode = this.attrList.item(i);
      String nodeName = attrNode.getNodeName();
      String nodeValue = attrNode.getNodeValue();
      // tagName and dataName configure the mapping and are not declaration attributes. Values here
      // are appended without escaping.
      if ((nodeName.equals("tagName")) || (nodeName.equals("dataName"))) {
        continue;
      }
      if ((nodeName.equals("version")) || (nodeName.equals("encoding"))) {
        continue;
      }

      retStr.append(" ");
      retStr.append(nodeName);
      retStr.append("=\"");
      retStr.append(nodeValue);
      retStr.append("\"");
    }

    // With version 1.0 and encoding UTF-8 the result is "<?xml  version=\"1.0\" encoding=\"UTF-8\"
    // ?>".
    retStr.append(" ?>");

    return retStr.toString();
  }

  public String toString() {
    String tmpStr = "";
    for (int i = 0; i < this.tabCount; ++i) {
      tmpStr = tmpStr + "\t";
    }
    tmpStr = tmpStr + "<xmlHead ";

    // Unlike format, this lists every attribute in attrList order, including tagName and dataName.
    int len = this.attrList.getLength();
    for (int i = 0; i < len; ++i) {
      Node attrNode = this.attrList.item(i);
      String nodeName = attrNode.getNodeName();
      String nodeValue = attrNode.getNodeValue();

      tmpStr = tmpStr + " " + nodeName + "=\"" + nodeValue + "\"";
    }

    tmpStr = tmpStr + "/>\n" + getDecoratorString();
    return tmpStr;
  }
}
