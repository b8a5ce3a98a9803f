/*
 * Base class for service definitions, which are looked up by name. readObject tries the XML reader
 * set through setXMLReader first, and then the OSQL loaders. readOSQL keeps every service it loads
 * in a static cache shared by all callers.
 */
package com.icbc.cte.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 描述Service元素的基类。主要做引用
 */
public class Service implements Externalizable {
  private static XMLReader svcReader = null;
  private String id = null;
  private String name = null;
  private String alias = null;
  // 已加载的OSQL服务缓存
  private static Map<String, Service> sqlServices = new Hashtable<String, Service>();
  // 依次尝试的OSQL加载器
  public static List<ISqlLoader> loaders = new ArrayList<ISqlLoader>();

  public Service() {
  }

  public Service(String name) {
    setName(name);
  }

  public void terminate() throws CTEException{

  }
  
  /**
   * A cached entry is returned without consulting any loader. When nothing is found, an Exception
   * naming the SQL is thrown.
   */
  public static Service readOSQL(String name) throws CTEException, IOException, Exception {
    Service service = null;
    service = (Service) sqlServices.get(name);
    if (null == service) {
      Iterator iterator = loaders.iterator();
      while (iterator.hasNext()) {
        ISqlLoader loader = (ISqlLoader) iterator.next();
        service = loader.loadSQL(name);
        if (null != service) {
          sqlServices.put(name, service);
          break;
        }
      }
    }
    if (service == null) {
      throw new Exception("sql[" + name + "] does not exist");
    }
    return service;
  }
  
  public void setName(String name) {
    this.name = name;
  }

  public static Service readObject(String name) throws CTEException, IOException, Exception{
    Service srv = null;
    // 在XML中找不到时，再尝试通过OSQL加载器加载；都失败则抛出XML读取的异常
    try {
      // When both the XML reader and the OSQL loaders fail, the XML reader's exception is
      // rethrown, so callers see why the XML lookup failed.
      srv = (Service) getXMLReader().readObject(name);
    } catch (Exception e) {
      try {
        srv = readOSQL(name);
      } catch (Exception e1) {
        throw e;
      }
    }
    return srv;
  }

  /**
   * setXMLReader must be called first; until then this throws IOException.
   */
  public static XMLReader getXMLReader() throws IOException{
    if (svcReader == null)
      throw new IOException("CTE Not initialized!");
    return svcReader;
  }

  public static void setXMLReader(XMLReader aReader){
    svcReader = aReader;
  }

  public void addElement(Externalizable element) throws CTEException{
  }

  public String getName() {
    return name;
  }

  /**
   * The name is taken from the node's tag name and the id from its "id" attribute. Failures are
   * ignored, so the service is returned even when they happen.
   */
  public Object initializeFrom(Node aNode) throws Exception {
    try{
      setName(aNode.getNodeName());
      id = getNodeAttributeValue(aNode,"id");
    }catch(Exception e){
    }
    return this;
  }

    /**
     * Returns null when the node has no such attribute, because the resulting exception is caught.
     */
    public String getNodeAttributeValue(Node aNode,String attrName){
      // get a named node's attribute
      String attrValue = null;
      try{
        return aNode.getAttributes().getNamedItem(attrName).getNodeValue();
      }
      catch(Exception e){
      }
      return attrValue;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getID() {
        return id;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
}
