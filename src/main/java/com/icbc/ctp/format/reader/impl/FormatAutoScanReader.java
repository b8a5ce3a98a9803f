/*
 * Collects format definitions from a directory tree. FileUtil lists the .xml files, only those
 * named exactly "format.xml" are loaded through getDefs, and all results merge into one map. The
 * second variant also passes the sayno paths to FileUtil so they are left out of the listing.
 */
package com.icbc.ctp.format.reader.impl;

import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类用于获取报文定义集合
 * 
 */
public class FormatAutoScanReader extends AbstractReader {

    /**
     * 扫描
     * 
     * @param path
     *            xml文件路径
     * @return
     * @throws FormatException
     */
    @Override
    public Map<String, IFormatDef> getDefsAutoScan(String path) throws FormatException {
        ArrayList<String> exts = new ArrayList<String>();
        exts.add("xml");
        File dir = new File(path);
        File[] files = FileUtil.getInstance().listFileByExt(dir, exts, true);
        Map<String, IFormatDef> defs = new HashMap<String, IFormatDef>();
        for (File f : files) {
            // The name match is exact and case-sensitive. Because putAll overwrites, an id defined
            // in two files keeps the definition from whichever file is listed later.
            if (f.getName().equals("format.xml")) {
                defs.putAll(super.getDefs(f.getAbsolutePath()));
            }
        }
        return defs;
    }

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
    @Override
    public Map<String, IFormatDef> getDefsAutoScan(String path, List<String> sayno) throws FormatException {
        ArrayList<String> exts = new ArrayList<String>();
        exts.add("xml");
        File dir = new File(path);
        File[] files = FileUtil.getInstance().listFileByExt(dir, exts, true, sayno);
        Map<String, IFormatDef> defs = new HashMap<String, IFormatDef>();
        for (File f : files) {
            // Same filter and merge as the single-argument scan; a failure in any file aborts the
            // whole scan with its FormatException.
            if (f.getName().equals("format.xml")) {
                defs.putAll(super.getDefs(f.getAbsolutePath()));
            }
        }
        return defs;
    }

}
