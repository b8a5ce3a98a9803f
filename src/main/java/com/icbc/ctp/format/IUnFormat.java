package com.icbc.ctp.format;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.format.exception.FormatException;

/**
 * Fills the given context from an XML string, using a loaded definition.
 */
public interface IUnFormat {
    /**
     * 解包接口
     * @param xml
     * @param schemaId 对应配置文件中Schema的id
     * @param conext 上下文对象
     * @return 解包后的上下文对象
     * @throws FormatException
     */
    public Object unFormat(String xml, String schemaId, IContext conext)
            throws FormatException;
}
