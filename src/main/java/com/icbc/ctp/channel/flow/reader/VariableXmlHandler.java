/*
 * Builds a variable definition from one XML element while a parent SAX handler has handed parsing
 * over to it. setParser must be called first: it records the parent and the element name, creates
 * the definition from the element's name and type attributes, and makes this object the reader's
 * content handler. Nested start tags are ignored. When the matching end tag arrives, the parent is
 * told through childFinishedParsing and can then read the result with getVariableDefinition.
 */
package com.icbc.ctp.channel.flow.reader;

import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.core.reader.DefinitionVisitor;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <DESC>
 * <ul>
 * <li>Descript:解析variable配置的处理器</li>
 * </ul>
 *         
 */
public class VariableXmlHandler extends DefaultHandler implements DefinitionVisitor
{
    /**
     * variable
     */
    public static final String VARIABLE_TAG_NAME = "variable";
    
    /**
     * 定义
     */
    private VariableDefinition variableDefinition;
    
    /**
     * 父节点结束标签
     */
    private String endEleName;
    
    /**
     * 父解析器
     */
    private DefinitionVisitor parentParser;
    
    /**
     * @param child
     * @see com.icbc.ctp.core.reader.DefinitionVisitor#childFinishedParsing(com.icbc.ctp.core.reader.DefinitionVisitor, java.lang.String)
     */
    @Override
    public void childFinishedParsing(DefinitionVisitor child, String elName)
    {
        // do nothing
    }
    
    @Override
    public void setParser(XMLReader reader,
                          DefinitionVisitor parent,
                          String elName,
                          Attributes attribs)
    {
        
        // 保存父类解析器
        this.parentParser = parent;
        
        // 保存结束标签
        this.endEleName = elName;
        
        // 创建变量定义
        createViewDefinition(attribs);
        
        // 指定内容处理器
        reader.setContentHandler(this);
    }
    
    /**
     * 创建变量定义
     * 
     * @param attribs
     */
    private void createViewDefinition(Attributes attribs)
    {
        // A new definition is made on every setParser call. A missing name or type attribute
        // leaves that property null, because SAX getValue returns null for an absent attribute.
        variableDefinition = new VariableDefinition();
        variableDefinition.setName(attribs.getValue("name"));
        variableDefinition.setType(attribs.getValue("type"));
    }
    
    public VariableDefinition getVariableDefinition()
    {
        return variableDefinition;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // 获取标签名
        String elName = localName;
        // A parser that is not namespace-aware reports an empty localName, so the qualified name
        // is used instead.
        if (elName == null || elName.equals(""))
        {
            elName = qName;
        }
        
        // 处理结束标签
        if (elName.equals(endEleName) && parentParser != null)
        {
            // This handler never resets the reader's content handler itself. The parent has to
            // take control back, as ViewXmlHandler does in its childFinishedParsing.
            parentParser.childFinishedParsing(this, endEleName);
        }
        
    }
    
}
