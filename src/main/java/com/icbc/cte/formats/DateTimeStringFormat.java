/*
 * Rearranges a fixed-layout date or time string into another layout. initializeFrom reads the
 * sourceFormat and format attributes, and parseSourceFmt splits sourceFormat into runs of one
 * repeated character, storing each run's span in fmts. formatDataElement then copies those
 * characters of the value into the place where each run appears in format. initializeFrom must run
 * first, since format and fmts start unset.
 */
package com.icbc.cte.formats;

import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.StringFormat;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DateTimeStringFormat extends StringFormat {
    protected String sourceFormat;
    protected String format;
    protected Hashtable fmts = null;
    
	/**
	 * Holds the span [beg, end) of one run in sourceFormat, which is also the span read from the
	 * value.
	 */
	protected class Position {
		protected int beg = 0;
		protected int end = 0;
		
	    public Position(int beg, int end)
	    {
	        this.beg = beg;
	        this.end = end;
	    }
	}
	

	public DateTimeStringFormat() {
		super();
	}

	public DateTimeStringFormat(String name) throws IOException {
		super(name);
	}
	
	public Object formatDataElement(DataElement aDataField, Object outDataSource) throws CTEObjectNotFoundException {
		String rec = null;

		try {
			String value = (String)aDataField.getValue();
            // Null or blank input gives an empty string, and a non-String value gives null.
            if ((value != null) && (value.trim().length() != 0))
            {
                StringBuffer strBuf = new StringBuffer(format);
                int beg = 0;
                int end = 0;
                Enumeration keys = fmts.keys();
                while(keys.hasMoreElements())
                {
                    String key = (String)keys.nextElement();
                    Position pos = (Position)fmts.get(key);
                    // Indexes come from format rather than strBuf, but they stay aligned because
                    // each replacement has the run's exact length. With source "yyyyMMdd", format
                    // "dd/MM/yyyy" and value "abcdefgh", the result is "gh/ef/abcd". Only the
                    // first occurrence of a run is filled, and runs absent from format are
                    // skipped.
                    int idx = format.indexOf(key);
                    beg = pos.beg;
                    end = pos.end;
                    if ( idx != -1)
                    {
                      strBuf.replace(idx, idx+end-beg, value.substring(beg, end));
                    }
                }        
               
                rec = new String(strBuf);
            }
            else
                rec = "";
		} catch (ClassCastException e) {
			rec = null;
		}
		if ( isSerialized() ) 
  		  	return writeObjectSerialValue(outDataSource, rec);
		else
			return rec;
	}
   
    public Object initializeFrom(Node aNode)
    {
        super.initializeFrom(aNode);
        NamedNodeMap attrList = aNode.getAttributes();
        sourceFormat = attrList.getNamedItem("sourceFormat").getNodeValue();
        format = attrList.getNamedItem("format").getNodeValue();
        parseSourceFmt();
        return this;
    }

    /**
     * Closes a run whenever the next character differs from ch. For example, "yyyyMMdd" maps yyyy
     * to 0-4, MM to 4-6 and dd to 6-8. A run text seen twice keeps only its last span.
     */
    private void parseSourceFmt(){
        if ( sourceFormat != null )
        {      
           fmts = new Hashtable(10);
           int beg = 0;
           int end = 0;
           int i = 1; 
           int length = sourceFormat.length();
           char ch = sourceFormat.charAt(0);
           do { 
                char ach = sourceFormat.charAt(i++);
                if( ch != ach )
                {
                    end = i - 1;
                    Position pos = new Position(beg, end);
                    fmts.put(sourceFormat.substring(beg, end), pos);
                    beg = i - 1;
                    ch = ach;  
                
                }      
            }while(i < length);   
            end = i;
            Position pos = new Position(beg, end);
            fmts.put(sourceFormat.substring(beg, end), pos);
        }
	}
}
