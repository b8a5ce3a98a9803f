package com.icbc.cte.mc;

/**
 * A named, typed item with a counter that callers both read and overwrite.
 */
public interface IStatable {
    /**
     * 获取类型
     * 
     * @return 类型
     */
    public String getType();


    /**
     * 获取名字
     * 
     * @return 名字
     */
    public String getName();


    /**
     * 获取数量
     * 
     * @return 数量
     */
    public long getStatCount();


    /**
     * 设置数量
     * 
     * @param count
     */
    public void setStatCount(long count);
}
