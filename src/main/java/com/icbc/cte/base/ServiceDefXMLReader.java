/*
 * Reads service definitions from XML, mapping each element type to the Java class that implements
 * it.
 */
package com.icbc.cte.base;

/**
 * 服务定义的XML读取器
 */
public class ServiceDefXMLReader extends XMLReader {

  public ServiceDefXMLReader() {
  }

  public ServiceDefXMLReader(String fileName) throws Exception{
    super(fileName);
  }

  /**
   * 参数说明 @param classType 节点类型<br>
   * 参数说明 @return 类定义<br>
   * 是否必要的异常 @exception CTEException<br>
   */
  public Class getClass(String classType)throws com.icbc.cte.base.CTEException {
    try {
      Class cl = ClassesContainer.getServiceClass(classType);
      if (cl == null) {
        String className = (String)Settings.getServiceClassTable().get(classType);
        if (className == null) {
          throw new CTEException("Service Element [" + classType + "] does not refer to any knowing class!");
        }
        cl = Class.forName(className);
        ClassesContainer.addServiceClass(classType,cl);
      }
      return cl;
    }
    catch (Exception e) {
      throw new CTEException(e.toString());
    }
  }

}
