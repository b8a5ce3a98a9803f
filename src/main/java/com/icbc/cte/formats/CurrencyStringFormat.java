/*
 * Turns a numeric string held in minor units into a display amount with a decimal point and
 * digit-group separators. It also spells a minor-unit amount as Chinese uppercase currency words.
 * The separator, the number of fraction digits and the group width are protected fields that
 * initializeFrom loads from XML attributes and that subclasses read as well. formatDataElement
 * returns the string or passes it to the inherited serial writer, depending on isSerialized.
 */
package com.icbc.cte.formats;

import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.StringFormat;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CurrencyStringFormat extends StringFormat {
	private static Log OformatLog;

	static {
		OformatLog = LogFactory.getOformatLog();
	};
	/**
	 * These defaults apply until initializeFrom runs, and they are restored when configuration
	 * fails.
	 */
	protected String delimit = ",";
	protected int decimal = 2;
	protected int interval = 3;

	public CurrencyStringFormat() {
		super();
	}

	public CurrencyStringFormat(String name) throws IOException {
		super(name);
	}

	public Object formatDataElement(DataElement aDataField, Object outDataSource) throws CTEObjectNotFoundException {
		String recCod = null;
		boolean flag = false;
		try {
			String value = (String) aDataField.getValue();

			if (value != null && value.trim().equals("A")) recCod = " 新开户            ";
			else if (value != null && value.trim().length() != 0) {

				// The value is parsed as a Double and truncated to a long, so "123456.9" formats
				// like "123456". The sign is stripped here and put back after grouping.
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
				// When there are no more digits than decimal, the value is left-padded with zeros
				// after "0.", so "5" gives "0.05" with decimal 2.
				if(len <= idec) {
					StringBuffer ss3 = new StringBuffer();
					for(int j=0; j<idec-len; j++) {
						ss3.append("0");
					}
					recCod = "0." + ss3.toString() + value;
				}
				else {
					// imod counts the full groups left of the point and iyu is the width of the
					// leading partial group. For "123456" with the defaults, len-idec is 4, which
					// gives imod 1 and iyu 1 and the result "1,234.56".
					int imod = (len-idec)/interval;
					int iyu = (len-idec)%interval;
					if(imod==0) {
						recCod=value.substring(0,len-idec)+"."+value.substring(len-idec);
					}
					StringBuffer ss2 = new StringBuffer();
					ss2.append(value);
					ss2.insert(len-idec, ".");
					switch(iyu) {
						case 0:
							// When the leading group is full, the loop stops before j reaches 1,
							// so no delimiter lands at position 0. For example, "12345678" gives
							// "123,456.78".
							for(int j=imod; j>1; j--) {
								ss2.insert(iyu+(j-1)*interval, delimit);
							}
							break;
						default:
							// Delimiters are inserted from the highest position down, so earlier
							// insertions never shift the positions still to be used.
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
			// A non-String value gives null, and a blank value gives a single space.
			recCod = null;
		}
		if (flag)
			recCod = "-" + recCod;
		if ( isSerialized() ) 
  		  	return writeObjectSerialValue(outDataSource, recCod);
		else
			return recCod;
	}

	/**
	 * Moves the point two places left, then spells the integer part from its lowest digit up in
	 * four-digit groups and appends the fraction units. For example, "12345" yields 壹佰贰拾叁元肆角伍分.
	 * Unparseable input yields "Not a Formatted Float", a non-digit character such as a minus sign
	 * yields "err", and other exceptions yield "err input".
	 */
	public String getChineseCurrencyString(String number) {
		/**
		 * 检查是否为金额
		 */
		try {
			Double dd = new Double(number);
		} catch (NumberFormatException e) {
			return "Not a Formatted Float";
		}
		try {
			String result = "";
			String value = null;
			/**
			 * 处理金额数据，插入小数点
			 */
			if (number.length() == 1)
				value = "0.0" + number;
			else if (number.length() == 2) 
				value = "0." + number;
			else
				value = number.substring(0, number.length() - 2) + "."
						+ number.substring(number.length() - 2);
			boolean bHasDot = false;
			/**
			 * 处理整数部分的数据
			 */
			int dotIndex = value.indexOf('.');
			if (dotIndex == -1) 
				dotIndex = value.length();
			else
				bHasDot = true;

			String beforeDot = value.substring(0, dotIndex).trim();
			String afterDot = value.substring(dotIndex);
			int len = 0;
			len = beforeDot.length();
			char[] unit = { '元', '万', '亿', '万' };
			char[] subunit = { '拾', '佰', '仟' };
			int i = 0, j = 0, k = 0;
			/**
			 * 前面一个字符标志
			 */
			char oldC = '3'; // 不为0
			char zero = '零';
			char cc = '0';
			result = unit[0] + result;
			boolean oldHasN = false;
			boolean hasN = false;
			boolean allZero = true;

			// j is the digit's place within its group and k indexes unit. At each new group, the
			// previous unit is dropped or kept, and a zero character is added when that group's
			// top digit was 0.
			for (i = 0; i < len; i++) {
				if (j == 0 && i != 0) {
					if (!hasN) {
						if (k % 2 == 0)
							result = result.substring(1);
					} else {
						if (oldC == '0')
							result = zero + result;
					}
					result = unit[k] + result;
					oldHasN = hasN;
					hasN = false;
				}
				cc = beforeDot.charAt(len - i - 1);
				// Within a group, a run of zeros between nonzero digits collapses to one zero
				// character, so the integer "1005" gives 壹仟零伍元.
				if (oldC == '0' && cc != oldC) {
					if (hasN)
						result = zero + result;
				}
				if (cc != '0') {
					if (j != 0)
						result = subunit[j - 1] + result;
					char dig = '0';
					switch (cc) {
					case '1':
						dig = '壹';
						break;
					case '2':
						dig = '贰';
						break;
					case '3':
						dig = '叁';
						break;
					case '4':
						dig = '肆';
						break;
					case '5':
						dig = '伍';
						break;
					case '6':
						dig = '陆';
						break;
					case '7':
						dig = '柒';
						break;
					case '8':
						dig = '捌';
						break;
					case '9':
						dig = '玖';
						break;
					}
					if (dig == '0')
						return "err";
					hasN = true;
					allZero = false;
					result = dig + result;
				}
				oldC = cc;
				if (++j == 4) {
					k++;
					j = 0;
				}
			}
			if (allZero)
				result = "零元";
			else {
				// bb strips the leading unit characters left behind by top groups that held only
				// zeros.
				int bb = 0;
				if (!hasN) {
					bb++;
					if (!oldHasN)
						bb++;
				}
				if (bb != 0)
					result = result.substring(bb);
				if (result.charAt(0) == '零')
					result = result.substring(1);
			}
			if (bHasDot) {
				afterDot = afterDot.substring(1).trim();
				len = afterDot.length();
				char[] corn = new char[2];
				char[] cornunit = { '角', '分' };
				char dig = '0';
				corn[0] = afterDot.charAt(0);
				if (len > 1)
					corn[1] = afterDot.charAt(1);
				else
					corn[1] = '0';
				// When both fraction digits are 0, the whole-amount marker is appended. When the
				// integer part is zero, only the fraction is spelled, so "5" gives 伍分.
				if (corn[0] == '0' && corn[1] == '0')
					return result = result + '整';
				if (allZero)
					result = "";
				// Only the first fraction digit is spelled when the second is 0, so "120" gives
				// 壹元贰角.
				for (i = 0; i < (corn[1] == '0' ? 1 : 2); i++) {
					char curchar = corn[i];
					switch (curchar) {
					case '0':
						dig = zero;
						break;
					case '1':
						dig = '壹';
						break;
					case '2':
						dig = '贰';
						break;
					case '3':
						dig = '叁';
						break;
					case '4':
						dig = '肆';
						break;
					case '5':
						dig = '伍';
						break;
					case '6':
						dig = '陆';
						break;
					case '7':
						dig = '柒';
						break;
					case '8':
						dig = '捌';
						break;
					case '9':
						dig = '玖';
						break;
					}
					if (dig == '0')
						return "err";
					result = result + dig;
					if (i == 0) {
						if (curchar != '0')
							result = result + cornunit[0];
						else {
							if (allZero)
								result = "";
						}
					}
					if (i == 1) {
						result = result + cornunit[1];
					}
				}
				return result;
			} else {
				result = result + "整";
				return result;
			}
		} catch (Exception e) {
			return "err input";
		}
	}

	/**
	 * If any of the three attributes is missing or not an integer, all three revert to their
	 * defaults, including any already read.
	 */
	public Object initializeFrom(Node aNode) {
		super.initializeFrom(aNode);
		NamedNodeMap attrList = aNode.getAttributes();
		try {
			delimit = attrList.getNamedItem("delimit").getNodeValue();
			decimal = Integer.parseInt(attrList.getNamedItem("decimal")
					.getNodeValue());
			interval = Integer.parseInt(attrList.getNamedItem("interval")
					.getNodeValue());
		} catch (Exception e) {
			OformatLog.error("->oFormat","CurrencyStringFormat delimit或decimal或interval属性未配置");
			delimit = ",";
			decimal = 2;
			interval = 3;
		}

		return this;
	}
}
