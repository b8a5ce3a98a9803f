/*
 * Attribute names that Node.formatAttr leaves out when it writes a tag's attributes.
 */
package com.icbc.ctp.newfmt;

public class FmtConstance {
	public static String dataAttr = "data";
	public static String tagAttr = "tag";
	public static String classAttr = "class";
	public static Object elementAttr = "element";
}
