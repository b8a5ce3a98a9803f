/*
 * Renders a context into text using a definition from the definition manager. A simple definition
 * becomes one line of context values joined by its separator. Any other definition becomes an XML
 * declaration followed by what CTPFormatExpandsNodeHandler writes into the same buffer.
 */
package com.icbc.ctp.format;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.format.builder.CTPFormatExpandsNodeHandler;
import com.icbc.ctp.format.builder.FormatExpandsNodeHandler;
import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.format.util.SimpleFormatDef;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 此类用于将Context中保存的对象转化为XML， 格式化需要类Java的OGNL表达式形式， 如${detail.name}相应的 Context出需要存在 名为"detail"的Map项，且在该项中存在"name"的数据项
 * 
 */
public class Format implements IFormat {
    private static Format format = new Format();
    /**
     * Bound to the manager singleton that exists when this class initializes; after a destory and
     * a new getSinglton, this still points at the old manager until setDefManager is called.
     */
    private FmtDefManager defManager = FmtDefManager.getSinglton();
    
    private Format(){}
   
    public static Format getSinglton(){
	return format;
    }
   
    /**
     * 获取格式化定义管理器
     * @return FmtDefManager
     */
    public FmtDefManager getDefManager() {
	return defManager;
    }
    
    /**
     * 设置格式化定义管理器
     * @param defManager:FmtDefManager
     */
    public void setDefManager(FmtDefManager defManager) {
	this.defManager = defManager;
    }
    
   /**
    * 对对象树进行格式化
    * @see IFormat.format(String fmtId , IContext context, String encode)throws FormatException;
    * @param fmtId :String
    * @param conext:IContext
    * @throw FormatException
    */
    @SuppressWarnings("unchecked")
    public String format(String fmtId, IContext context, String encode) throws FormatException {
        StringBuffer sb = new StringBuffer();
        // An unknown id gives null, which is not a SimpleFormatDef, so it takes the XML branch and
        // null is passed to the handler.
        IFormatDef formatDef = defManager.getDefs().get(fmtId);
        if (formatDef instanceof SimpleFormatDef) {
            return useSimpleFormat((SimpleFormatDef) formatDef, context, sb);
        } else {
            // The encoding name only appears in the declaration text; the returned String is not
            // encoded with it.
            sb.append("<?xml version=\"1.0\" encoding=\"").append(encode).append("\"?>\n");
            FormatExpandsNodeHandler fdb = new CTPFormatExpandsNodeHandler();
            fdb.expands(formatDef, context, sb);
            return sb.toString();
        }
    }
    
    private String useSimpleFormat(SimpleFormatDef simpleFormatDef, IContext context, StringBuffer sb) {
        String exp = simpleFormatDef.getExp();
        String seprater = simpleFormatDef.getSeparator();
        ArrayList<String> exps = new ArrayList<String>();
        // Tokens are split on "|" and empty tokens are dropped, so "a||b" yields two expressions.
        StringTokenizer st = new StringTokenizer(exp, "|");
        while (st.hasMoreElements()) {
            exps.add(st.nextToken());
        }
        String tmp = "";
        if (exps.size() > 0) {
            for (int i = 0; i < exps.size(); i++) {
                tmp = null;
                try {
                    // Each token is looked up as a context path; when the lookup throws or yields
                    // null, the token text itself is written. With exp "name|age", separator ","
                    // and only name="x1" set, the result is "x1,age".
                    Object value = context.getValueAt(exps.get(i));
                    tmp = value == null ? null : value.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tmp != null) {
                    exps.set(i, tmp);
                }
                sb.append(exps.get(i));
                if (i != (exps.size() - 1)) {
                    // The separator is written only between tokens; a null separator appends the
                    // text "null".
                    sb.append(seprater); // 字段之间以separator分割
                }
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public String format(String defId, IContext context) throws FormatException {
        // Defaults the declaration encoding to utf-8.
        return format(defId, context, "utf-8");
    }
}
