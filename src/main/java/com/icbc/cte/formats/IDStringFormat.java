/*
 * Formats a data element as name=value, or as name= when the value is null, appending the value
 * through StringBuffer so any object type is accepted.
 */
package com.icbc.cte.formats;

import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.StringFormat;

import java.io.IOException;

public class IDStringFormat extends StringFormat {
	public IDStringFormat() {
		super();
	}

	public IDStringFormat(String name) throws IOException {
		super(name);
	}

	public Object formatDataElement(DataElement aDataField, Object outDataSource) throws CTEObjectNotFoundException {
		StringBuffer rec = new StringBuffer();

		if (aDataField.getValue() != null) {
			rec.append(aDataField.getName());
			rec.append("=");
			rec.append(aDataField.getValue());
		} else {
			rec.append(aDataField.getName());
			rec.append("=");
		}
		
		// The serialized path passes the StringBuffer itself rather than its String form.
		if ( isSerialized() ) 
  		  	return writeObjectSerialValue(outDataSource, rec);
		else
			return rec.toString();
	}
}
