package com.icbc.ctp.format.reader;

import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.util.IFormatDef;

import java.util.List;
import java.util.Map;

/**
 * 格式读取接口
 * 
 */
public interface Reader {
    /**
     * 从xml文件中读取
     * 
     * @param path
     *            xml文件路径
     * @return
     */
    public abstract Map<String, IFormatDef> getDefs(String path) throws FormatException;

    /**
     * 扫描
     * 
     * @param path
     *            xml文件路径
     * @return
     * @throws FormatException
     */
    public abstract Map<String, IFormatDef> getDefsAutoScan(String path) throws FormatException;

    /**
     * 扫描
     * 
     * @param path
     *            xml文件路径
     * @param sayno
     *            忽略路径
     * @return
     * @throws FormatException
     */
    public abstract Map<String, IFormatDef> getDefsAutoScan(String path, List<String> sayno) throws FormatException;

}
