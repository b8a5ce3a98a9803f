/*
 * Formats a data element as a name=value pair whose value is a grouped currency string, or hands
 * that pair to the inherited serial writer when isSerialized is true. getFormatString repeats the
 * grouping of CurrencyStringFormat using the inherited delimit, decimal and interval fields. When
 * the element is a KeyedCollection, it reads the value stored under the element's own name.
 */
package com.icbc.cte.formats;

import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.KeyedCollection;

import java.io.IOException;

public class CurrencyIDStringFormat extends CurrencyStringFormat {
	public CurrencyIDStringFormat() {
		super();
	}

	public CurrencyIDStringFormat(String name) throws IOException {
		super(name);
	}

	public Object formatDataElement(DataElement aDataField, Object outDataSource) throws CTEObjectNotFoundException {
		String rec = null;
		// A null value yields only the name and the equals sign, e.g. "amt=".
		if ( aDataField.getValue() == null ) {
			rec = aDataField.getName() + "=";
		} else {
			rec = aDataField.getName() + "=" + getFormatString(aDataField, aDataField.getName());
		}
		if ( isSerialized() ) 
  		  	return writeObjectSerialValue(outDataSource, rec);
		else
			return rec;
	}

	public String getFormatString(DataElement aDataField, String id) throws CTEObjectNotFoundException {
		String recCod = null;
		boolean flag = false;
		try {
			String value;
			if(aDataField instanceof KeyedCollection) {
			   // The id passed in is the element's own name, so the entry with that name supplies
			   // the value.
			   value = (String) ((KeyedCollection) aDataField).getValueAt(id);
			}else
			   value = (String) aDataField.getValue();

			if (value != null && value.trim().equals("A")) recCod = " 新开户            ";
			else if (value != null && value.trim().length() != 0) {

				// A non-numeric value makes the Double parse throw NumberFormatException, which is
				// not caught here. Any fraction is truncated before grouping.
				long t = new Double(value.trim()).longValue();
				if(t < 0){
					t = -t;
					flag = true;
				}
				value = String.valueOf(t);

				int len = value.trim().length();
				if(len > 0){
					value = String.valueOf(new Double(value.trim()).longValue());
				}
				len = value.length();
				int idec = decimal;
				if(len <= idec) {
					StringBuffer ss3 = new StringBuffer();
					for(int j=0; j<idec-len; j++) {
						ss3.append("0");
					}
					recCod = "0." + ss3.toString() + value;
				}
				else {
					int imod = (len-idec)/interval;
					int iyu = (len-idec)%interval;
					if(imod==0) {
						recCod=value.substring(0,len-idec)+"."+value.substring(len-idec,len);
					}
					StringBuffer ss2 = new StringBuffer();
					ss2.append(value);
					ss2.insert(len-idec, ".");
					switch(iyu) {
						case 0:
							for(int j=imod; j>1; j--) {
								ss2.insert(iyu+(j-1)*interval, delimit);
							}
							break;
						default:
							for(int j=imod; j>0; j--) {
								ss2.insert(iyu+(j-1)*interval, delimit);
							}
							break;
					}
					recCod = ss2.toString();
				}
			}
			else
				 recCod = " ";
		} catch (ClassCastException e) {
			recCod = null;
		}
		// The sign goes on after grouping, so "-123456" gives "-1,234.56" with the default
		// settings.
		if (flag)
			recCod = "-" + recCod;
		return recCod;
	}
}
