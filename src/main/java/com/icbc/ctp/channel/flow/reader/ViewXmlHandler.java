/*
 * Parses a view element and its nested param and state elements into a ViewDefinition, using a
 * chain of SAX handlers that pass control to each other. A parent calls setParser, which keeps the
 * reader, builds the definition from the id and type attributes and takes over content handling.
 * Each param or state start tag makes a fresh child handler that takes over the same reader. When
 * that child reaches its end tag it calls childFinishedParsing, which stores the child's result
 * and makes this handler the content handler again. This handler's own end tag is reported to its
 * parent in the same way.
 */
package com.icbc.ctp.channel.flow.reader;

import com.icbc.ctp.channel.flow.model.ParamDefinition;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.core.reader.DefinitionVisitor;
import com.icbc.ctp.core.reader.StateXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <DESC>
 * <ul>
 * <li>Descript:解析view配置文件的处理器</li>
 * </ul>
 *         
 */
public class ViewXmlHandler extends DefaultHandler implements DefinitionVisitor
{
    /**
     * view
     */
    public static final String VIEW_TAG_NAME = "view";
    
    /**
     * 定义
     */
    private ViewDefinition viewDefinition;
    
    /**
     * 父节点结束标签
     */
    private String endEleName;
    
    /**
     * 父解析器
     */
    private DefinitionVisitor parentParser;
    
    /**
     * 保存当前解析器
     */
    private XMLReader theReader = null;
    
    /**
     * @param child
     * @see com.icbc.ctp.core.reader.DefinitionVisitor#childFinishedParsing(com.icbc.ctp.core.reader.DefinitionVisitor, java.lang.String)
     */
    @Override
    public void childFinishedParsing(DefinitionVisitor child, String elName)
    {
        // The element name passed by the child decides the cast below, so a "param" child must be
        // a ParamXmlHandler and a "state" child a StateXmlHandler.
        if ("param".equals(elName))
        {
            ParamDefinition paramDefinition = ((ParamXmlHandler)child).getParamDefinition();
            viewDefinition.getParamList().add(paramDefinition);
        }
        else if ("state".equals(elName))
        {
            StateDefinition stateDefinition = ((StateXmlHandler)child).getStateDefinition();
            // States are keyed by their next value, so a second state with the same next value
            // replaces the first. After either branch, or for any other name, control goes back to
            // this handler for the rest of the view.
            viewDefinition.getStateMap().put(stateDefinition.getNext(),
                                             stateDefinition);
        }
        // 指定内容处理器
        theReader.setContentHandler(this);
    }
    
    @Override
    public void setParser(XMLReader reader,
                          DefinitionVisitor parent,
                          String elName,
                          Attributes attribs)
    {
        // The reader is kept because startElement hands it to child handlers and
        // childFinishedParsing needs it to take control back.
        theReader = reader;
        // 保存父类解析器
        this.parentParser = parent;
        
        // 保存结束标签
        this.endEleName = elName;
        
        // 创建视图定义
        createViewDefinition(attribs);
        
        // 指定内容处理器
        reader.setContentHandler(this);
    }
    
    /**
     * 创建视图定义
     * 
     * @param attribs
     */
    private void createViewDefinition(Attributes attribs)
    {
        // Attributes.getValue returns null when the attribute is absent, so a view without id or
        // type gets null there.
        viewDefinition = new ViewDefinition();
        viewDefinition.setId(attribs.getValue("id"));
        viewDefinition.setType(attribs.getValue("type"));
    }
    
    public ViewDefinition getViewDefinition()
    {
        return viewDefinition;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        String tagName = localName;
        // When the parser is not namespace-aware, localName is empty and the qualified name is
        // used.
        if (tagName == null || tagName.equals(""))
        {
            tagName = qName;
        }
        // 判断是state还是param标签
        if ("param".equals(tagName))
        {
            // The child takes over the reader at once. Any elements nested inside the param go to
            // it until its end tag makes it report back. Other unknown tags are ignored.
            ParamXmlHandler paramHandler = new ParamXmlHandler();
            paramHandler.setParser(theReader, this, tagName, attributes);
        }
        // 判断是state还是param标签
        else if ("state".equals(tagName))
        {
            StateXmlHandler stateHandler = new StateXmlHandler();
            stateHandler.setParser(theReader, this, tagName, attributes);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // 获取标签名
        String elName = localName;
        if (elName == null || elName.equals(""))
        {
            elName = qName;
        }
        
        // 处理结束标签
        if (elName.equals(endEleName) && parentParser != null)
        {
            // Child end tags never reach this method, because the child is the content handler at
            // that moment. So a match here is normally this view's own end tag.
            parentParser.childFinishedParsing(this, endEleName);
        }
        
    }
    
}
