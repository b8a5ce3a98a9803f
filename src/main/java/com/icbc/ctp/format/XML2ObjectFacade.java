package com.icbc.ctp.format;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.format.exception.FormatException;

/**
 * Static entry points that delegate to the shared Format and UnFormat instances.
 */
public class XML2ObjectFacade {
    /**
     * 对对象树进行格式化 see IFormat.format(String fmtId , IContext
     * context)throws FormatException;
     * 
     * @param fmtId
     *            :String
     * @param conext
     *            :IContext
     * @param encode
     *            :String
     * 
     * @return String
     * @throw FormatException
     */
    public static String format(String fmtId, IContext context, String encode)
            throws FormatException {
        Format format = Format.getSinglton();
        return format.format(fmtId, context, encode);
    }

    /**
     * 将一个xml字符串解析进行context对象,
     * 
     * @param schemaPath
     *            defId
     * @param xml
     * @return
     * @throws FormatException
     */
    public static IContext unFormat(String schemaPath, String xml,
            IContext context) throws FormatException {
        // The argument order differs from UnFormat.unFormat: the definition id comes first here,
        // and the xml second.
        UnFormat unFormat = UnFormat.getSinglton();
        return unFormat.unFormat(xml, schemaPath, context);
    }
}
