/*
 * Reads one named attribute from a SAX attribute set, returning an empty string when the set is
 * null or the name is empty, and otherwise passing the value through StringUtil.getReadableString.
 */
package com.icbc.ctp.event.util;

import com.icbc.ctp.utility.StringUtil;

import org.xml.sax.Attributes;

public class SaxAttributeHelper {

    public static String getAttributeValue(Attributes attributes,
            String aAttributeName) {
        if (attributes == null || StringUtil.isEmpty(aAttributeName)) {
            return "";
        }
        return StringUtil.getReadableString(attributes.getValue(aAttributeName));
    }
    
    
}
