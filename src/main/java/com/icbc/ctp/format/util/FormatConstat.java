/*
 * Shared string markers for templates: the ${ } expression delimiters, the list/map keywords, the
 * # and ? marks, the class attribute name and a top-element XPath.
 */
package com.icbc.ctp.format.util;

public class FormatConstat
{
    public static String EXPRESSION_START_PREFIX = "${";

    public static String EXPRESSION_END_PREFIX = "}";

    public static String TOP_ELEMENT_ATTR = "/*/@map";

    public static String _LIST = "list";

    public static String _MAP = "map";

    public static String MARK_LIST = "#";
    
    public static String MARK_CLEAN = "?"; 

    public static String CLASS_ATTR = "class";

}
