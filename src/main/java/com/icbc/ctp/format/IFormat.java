/*
 * Declares rendering a context by definition id, optionally naming the encoding written into the
 * output's XML declaration.
 */
package com.icbc.ctp.format;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.format.exception.FormatException;

/**
 * 格式化接口定义
 * 
 */
public interface IFormat {

    /**
     * 把上下文根据id对应的定义进行格式化
     * 
     * @param defId:String   
     *            对应的schema定义编号
     * @param conext:IContext
     *            需要传递的上下文对象
     * @return 格式化后的字符串，其中属性恢复为正常字符
     */
    @SuppressWarnings("unchecked")
    public String format(String defId, IContext context)
            throws FormatException;
    
    /**
     * Format writes encode only into the XML declaration.
     */
    public String format(String defId, IContext context,String encode)
    throws FormatException;

}
