/*
 * Formats a context into a record, and parses a record back into a context, by running the format
 * elements in their configured order. Each element's data name is resolved against the context. A
 * name starting with "$" stands for the context's whole keyed collection.
 */
package com.icbc.cte.base;

import java.io.StringWriter;

public class RecordFormat extends KeyedCollectionFormat {

  public RecordFormat() {
    super();
  }

  public RecordFormat(String name) {
    setName(name);
  }

  public Object format(Context context, Object outDataSource) throws CTEObjectNotFoundException {
    return formatContext(context, outDataSource);
  }

  /**
   * In string mode, each element's output is appended to a StringWriter. Collection formats are
   * written as-is, other formats are passed through their own addDecoration, and the joined text
   * gets this record's decoration. In serialized mode the formatters write into outDataSource,
   * which is returned.
   */
  public Object formatContext(Context context, Object outDataSource) throws CTEObjectNotFoundException {
    boolean isNS = !isSerialized();
    StringWriter writer = null;
    if (isNS)
      writer = new StringWriter();
    for (int i = 0; i < formatElements.size(); i++) {
      FormatElement formatElement = (FormatElement) formatElements.elementAt(i);
      String dataName = formatElement.getDataName();
      DataElement element = null;
      // A null data name leaves element null, and null is what the formatter receives.
      if(dataName != null){
          if(dataName.startsWith("$")){// "$" 开头的数据名指整个上下文的keyedCollection
          	element = context.getKeyedCollection();
          }else{
		  	  element = context.getElementAt(dataName);
          }
      }
				Object tmp;
      if ((formatElement instanceof KeyedCollectionFormat) ||(formatElement instanceof IndexedCollectionFormat)) {
        tmp = formatElement.format(element, outDataSource);
        if (isNS)
      	  writer.write((String)(tmp));
      } else {
        tmp = formatElement.format(element, outDataSource);
        if (isNS)
          writer.write(formatElement.addDecoration((String) tmp));
      }
    }
    if (isNS) {
        String tmp = writer.toString();
        return addDecoration(tmp);
    }
    else
      return outDataSource;
  }

  public DataElement unformat(Object dataSource, Context context) throws CTEObjectNotFoundException, CTEInvalidRequestException {
    return unformatContext(dataSource, context);
  }

  /**
   * In string mode the input is used up from left to right. extract returns a pair of [this
   * element's part, remainder], and the remainder is passed to the next element. For example, if
   * the first element splits "ABCDEF" into "AB" and "CDEF", the second element sees only "CDEF".
   * The result is always the context's keyed data collection.
   */
  public DataElement unformatContext(Object source, Context context) throws CTEObjectNotFoundException, CTEInvalidRequestException {
    if (isSerialized())
      return unformatCtxObjectSerial(source, context);
    else {
      String dataSource = (String)source;
      String tmpString = dataSource;
      DataElement dataElement = context.getKeyedDataCollection();
      for (int i = 0; i < formatElements.size(); i++) {
        FormatElement formatElement = (FormatElement)formatElements.elementAt(i);
        String dataName = formatElement.getDataName();
        if ((formatElement instanceof KeyedCollectionFormat)) {
          String[] extractedData = formatElement.extract(tmpString);
          // For collection formats a named element must exist in the context. Without a name, the
          // data is parsed into the context's keyed data collection.
          if (dataName != null){
                DataElement element = null;
                try {
                  element = context.getElementAt(dataName);
                }
                catch (Exception e) { 
                }
                // Lookup failures are swallowed above and reported here as a single not-found
                // error that names both the data and the context.
                if (element == null)
                  throw new CTEObjectNotFoundException("Data Element [" + dataName + "] not found in context[" + context.getName() + "]!");
                else
                  formatElement.unformat(extractedData[0], element);
          }
          else
            formatElement.unformat(extractedData[0], dataElement);
          tmpString = extractedData[1];
        } else if ((formatElement instanceof IndexedCollectionFormat)) {
              String[] extractedData = formatElement.extract(tmpString);
              if (dataName != null){
                    DataElement element = null;
                    try {
                      element = context.getElementAt(dataName);
                    }
                    catch (Exception e) {
                    }
                    if (element == null)
                      throw new CTEObjectNotFoundException("Data Element [" + dataName + "] not found in context[" + context.getName() + "]!");
                    else
                      formatElement.unformat(extractedData[0], element);
              }
              else
                formatElement.unformat(extractedData[0], dataElement);
              tmpString = extractedData[1];
        }else {
          String[] extractedData = formatElement.extract(tmpString);
          DataElement element = null;
          // The "$" shortcut is applied only in this field branch. Without a data name, the field
          // formatter is given a null element.
          if (dataName != null){
	       try {
	        if(dataName.startsWith("$")){// "$" 开头的数据名指整个上下文的keyedCollection
	          			element = context.getKeyedCollection();
	        }else{
	        				element = context.getElementAt(dataName);
	        }
	      } catch (Exception e1) {
	      }
	      if (element == null) {
                throw new CTEObjectNotFoundException("Data Element [" + dataName + "] not found in context[" + context.getName() + "]!");
              }
          }
          formatElement.unformat(extractedData[0], element);
          tmpString = extractedData[1];
        }
      }
      return dataElement;
    }
  }

  /**
   * In serialized mode nothing is extracted: the whole source object is given to every format
   * element. Lookup rules and errors are the same as in string mode.
   */
  private DataElement unformatCtxObjectSerial(Object source, Context context) throws CTEObjectNotFoundException, CTEInvalidRequestException {
    DataElement dataElement = context.getKeyedDataCollection();
    for (int i = 0; i < formatElements.size(); i++) {
      FormatElement formatElement = (FormatElement)formatElements.elementAt(i);
      String dataName = formatElement.getDataName();
      if ((formatElement instanceof KeyedCollectionFormat)) {
        if (dataName != null){
              DataElement element = null;
              try {
                element = context.getElementAt(dataName);
              }
              catch (Exception e) {
              }
              if (element == null)
                throw new CTEObjectNotFoundException("Data Element [" + dataName + "] not found in context[" + context.getName() + "]!");
              else
                formatElement.unformat(source, element);
        }
        else
          formatElement.unformat(source, dataElement);
      }
      else if ((formatElement instanceof IndexedCollectionFormat)) {
            if (dataName != null){
                  DataElement element = null;
                  try {
                    element = context.getElementAt(dataName);
                  }
                  catch (Exception e) {
                  }
                  if (element == null)
                      throw new CTEObjectNotFoundException("Data Element [" + dataName + "] not found in context[" + context.getName() + "]!");
                  else
                      formatElement.unformat(source, element);
            }
            else
              formatElement.unformat(source, dataElement);
      }
      else {
    	  DataElement element = null;
      	  if (dataName != null){
        	 try {
        		 if(dataName.startsWith("$")){// "$" 开头的数据名指整个上下文的keyedCollection
        			 element = context.getKeyedCollection();
        		 }else{
        			 element = context.getElementAt(dataName);
        		 }
        	 } catch (Exception e) {
        	 }
                if (element == null) {
                   throw new CTEObjectNotFoundException("Data Element [" + dataName + "] not found in context[" + context.getName() + "]!");
            	  }
            }
          formatElement.unformat(source, element);
        }
    }
    return dataElement;
  }

}
