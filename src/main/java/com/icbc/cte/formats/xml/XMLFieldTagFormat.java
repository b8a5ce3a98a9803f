/*
 * Converts one data field to and from a single XML element named by the tag value, for example
 * <amt>12</amt>. extract cuts this tag's element out of a larger XML string and returns the rest,
 * so a caller can take fields off one at a time. unformat reads the text of that element into a
 * DataElement, and format writes an element's value back as a tagged element with the configured
 * attributes. A null or blank tag value turns each method into a pass-through.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.Decorator;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import org.w3c.dom.Node;

public class XMLFieldTagFormat extends XMLTagFormat
{
  private static Log OformatLog = LogFactory.getOformatLog();

  /**
   * Returns {matched part, rest of source}; with no tag value both entries are the whole source.
   */
  public String[] extract(String source) throws CTEInvalidRequestException {
    String[] result = new String[2];
    try {
      if ((getTagValue() == null) || (getTagValue().trim().length() == 0)) {
        result[0] = source;
        result[1] = source;
        return result;
      }

      // Decorators are applied from the last to the first, each on the previous one's matched
      // part; the rest is kept only from the first one applied (the last in the list), and the
      // final matched part becomes result[0].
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
        String beginTag = "<" + this.tagValue + ">";
        String endTag = "</" + this.tagValue + ">";
        int beginPos = source.indexOf(beginTag);
        // Falls back to an opening tag that carries attributes, such as "<amt cur=\"x\">".
        if (beginPos == -1) beginPos = source.indexOf("<" + this.tagValue + " ");
        int endPos = source.indexOf(endTag);
        // This only checks that some '>' exists anywhere; without one the whole source is the
        // match and the rest is empty.
        int b = source.indexOf(">");
        if (b == -1) {
          result[0] = source;
          result[1] = "";
          OformatLog.error("->oFormat", "XMLFieldTagFormat unformat getting data：" + source + " failed, tagValue is " + this.tagValue + " error occurs because: the XML string which is going to be unformated does not exist.'>'");
        }
        else if ((endPos == -1) || (beginPos == -1)) {
          result[0] = "";
          result[1] = source;
          OformatLog.error("->oFormat", "XMLFieldTagFormat unformat getting data：" + source + "failed, tagValue is " + this.tagValue + "error occurs because: the XML string which is going to be unformated does not exist." + endTag);
        }
        else {
          // Example: source "<a>1</a><b>2</b>" with tag "a" gives beginPos 0 and endPos 4, so the
          // match is "<a>1</a>" and the rest is "<b>2</b>". Text on both sides of the element is
          // joined into the rest.
          result[0] = source.substring(beginPos, endPos + endTag.length()).trim();
          result[1] = (source.substring(0, beginPos) + source.substring(endPos + endTag.length(), source.length())).trim();
        }
      }
      return result;
    }
    catch (CTEInvalidRequestException e) {
      OformatLog.error("->oFormat", "XMLFieldTagFormat unformat getting data：" + source + " failed, tagValue is " + this.tagValue);
      throw e;
    }
  }

  public Object format(DataElement element, Object outDataSource)
  {
    int i;
    if ((getTagValue() == null) || (getTagValue().trim().length() == 0)) {
      return "";
    }
    StringBuffer retStr = new StringBuffer("<");
    retStr.append(getTagValue());

    // Writes every configured attribute except tagName and dataName, which configure the mapping
    // rather than the output; values are escaped with getXMLKeyWordFmtStr.
    int len = this.attrList.getLength();
    for (i = 0; i < len; ++i) {
      Node attrNode = this.attrList.item(i);
      String nodeName = attrNode.getNodeName();
      String nodeValue = attrNode.getNodeValue();
      if ((nodeName.equals("tagName")) || (nodeName.equals("dataName"))) {
        continue;
      }
      retStr.append(" ");
      retStr.append(nodeName);
      retStr.append("=\"");
      retStr.append(getXMLKeyWordFmtStr(nodeValue));
      retStr.append("\"");
    }

    // The value is cast to String and escaped; a null value still yields an empty pair such as
    // "<a></a>".
    if (element.getValue() != null)
    {
      String value = getXMLKeyWordFmtStr((String)element.getValue());
      retStr.append(">");
      retStr.append(value);
      retStr.append("</");
      retStr.append(getTagValue());
      retStr.append(">");
    }
    else {
      retStr.append(">");

      retStr.append("</");
      retStr.append(getTagValue());
      retStr.append(">");
    }

    return retStr.toString();
  }

  public String toString() {
    String tmpStr;
    if ((this.tagValue == null) || (this.tagValue.trim().length() == 0))
      return "";
    // The configuration text is indented by tabCount tabs and followed by the decorators' own
    // description.
    tmpStr = "<XMLFieldTagFormat tagName = " + this.tagValue + " dataName = \"" + getDataName() + "\">\n" + getDecoratorString();

    for (int i = 0; i < this.tabCount; ++i) {
      tmpStr = "\t" + tmpStr;
    }
    return tmpStr;
  }

  public DataElement unformat(Object dataSource, DataElement element) throws CTEInvalidRequestException {
    if ((getTagValue() == null) || (getTagValue().trim().length() == 0)) {
      return element;
    }

    String data = (String)dataSource;
    String endTag = "</" + this.tagValue + ">";
    if ((data != null) && (!(data.equalsIgnoreCase("")))) {
      // The value is the unescaped text between the first '>' and the closing tag, so "<a
      // x=\"1\">5</a>" gives "5". Input without '>' is rejected. A missing closing tag, or null or
      // empty input, sets the value to "".
      int e = data.indexOf(endTag);
      int b = data.indexOf(">");
      if (b == -1)
        throw new CTEInvalidRequestException("", "", "Failed to unformat data!\nTagname=" + this.tagValue + "\nInput=" + data);
      if (e == -1)
        element.setValue("");
      else {
        String value = getXMLKeyWordUnFmtStr(data.substring(b + 1, e));
        element.setValue(value); }
    }
    else {
      element.setValue("");
    }

    return element;
  }
}
