/*
 * Leaf SAX handler for a param element. setParser builds a ParamDefinition from the element's name
 * and value attributes and takes over the reader; nested elements are ignored. At the matching end
 * tag, the parent is called back and collects the result with getParamDefinition. The handler does
 * not keep the reader, so restoring the content handler is left to the parent.
 */
package com.icbc.ctp.channel.flow.reader;

import com.icbc.ctp.channel.flow.model.ParamDefinition;
import com.icbc.ctp.core.reader.DefinitionVisitor;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * 参数定义解析
 * </p>
 */

public class ParamXmlHandler extends DefaultHandler implements DefinitionVisitor {

    /**
     * 参数元素
     */
    public static final String PARAM_TAG_NAME = "param";

    /**
     * 定义对象
     */
    private ParamDefinition paramDefinition;

    /**
     * 本解析器负责的结束元素名
     */
    private String endEleName;

    /**
     * 父解析器
     */
    private DefinitionVisitor parentParser;

    /*
     * (非 Javadoc)
     *
     * @see com.icbc.ctp.core.reader.DefinitionVisitor#childFinishedParsing(com.icbc.ctp.core.reader.DefinitionVisitor,
     * java.lang.String)
     */
    public void childFinishedParsing(DefinitionVisitor child, String elName) {

    }

    /**
     * (非 Javadoc)
     *
     * @see com.icbc.ctp.core.reader.DefinitionVisitor#setParser(org.xml.sax.XMLReader,
     * com.icbc.ctp.core.reader.DefinitionVisitor, java.lang.String, org.xml.sax.Attributes)
     */
    public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
        parentParser = parent;
        endEleName = elName;
        // The definition is built before the handler is installed, while the parent's startElement
        // is still running and the Attributes object is still valid.
        createParamDefinition(attribs);
        reader.setContentHandler(this);
    }

    /**
     * 根据解析得到的属性初始化参数定义对象
     *
     * @param attribs
     *            xml文件中定义的属性值
     */
    private void createParamDefinition(Attributes attribs) {
        paramDefinition =
                new ParamDefinition();
        // A missing attribute leaves null for the name or the value.
        paramDefinition.setName(attribs.getValue("name"));
        paramDefinition.setValue(attribs.getValue("value"));
    }

    /**
     * @return 返回参数定义实例
     */
    public ParamDefinition getParamDefinition() {
        return paramDefinition;
    }

    /*
     * (非 Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

    }

    /*
     * (非 Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName) {
        String elName = localName; // element name
        // An empty local name, given when namespace processing is off, falls back to the qualified
        // name.
        if ((elName == null) || elName.equals("")) {// 兼容没有命名空间的SAX...
            elName = qName;
        }
        // A null parent means no one collects the definition; otherwise the parent takes it and
        // becomes the content handler again.
        if (elName.equals(endEleName) && (parentParser != null)) {
            parentParser.childFinishedParsing(this, endEleName);
        }
    }
}
