package com.icbc.ctp.format.builder;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.util.IFormatDef;

/**
 * 报文扩展处理的接口
 * 
 */
public interface FormatExpandsNodeHandler {
    /**
     * 开始扩展xml节点
     * @param orial 报文定义
     * @param context 上下文
     * @param sb 格式化结果StringBuffer
     */
    public void expands(IFormatDef orial, IContext context, StringBuffer sb) throws FormatException;
}
