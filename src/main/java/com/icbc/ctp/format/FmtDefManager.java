/*
 * Holds the shared registry of format definitions keyed by id, which Format and UnFormat read
 * through getSinglton. There are two ways to load it. init() resolves the configured path against
 * the contributions folder and hands it to a Reader. init(List) parses each listed file itself
 * with DOM and first drops the ids that file contributed before, so reloading a file replaces its
 * definitions. parse turns each fmtdef child of the root into a SimpleFormatDef when type is
 * "simple" and into a FormatDef otherwise.
 */
package com.icbc.ctp.format;

import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.format.reader.Reader;
import com.icbc.ctp.format.reader.impl.FormatAutoScanReader;
import com.icbc.ctp.format.util.FormatDef;
import com.icbc.ctp.format.util.IFormatDef;
import com.icbc.ctp.format.util.SimpleFormatDef;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.util.modelloader.ResourceModelCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FmtDefManager {
    /**
     * Created lazily by getSinglton; destory only clears this reference, so the next getSinglton
     * call builds a fresh manager with empty maps while older holders keep the old one.
     */
    private static FmtDefManager defManager = null;

    /**
     * Folder or file of definitions; a relative value is resolved under the contributions path in
     * init(), and a null or empty value skips non-scanning loads.
     */
    private String path;
    /**
     * 是否采用自动扫描方式
     */
    private boolean autoScan;
    
    /**
     * 忽略的文件名列表
     */
    private ArrayList<String> ignoreFileList = null;

    /**
     * 用于读取格式化定义的reader
     */
    private Reader reader = new FormatAutoScanReader();

    /**
     * 用于缓存每个文件的格式化定义Id列表
     */
    private Map<String, List<String>> fileFormatMap = new HashMap<String, List<String>>();
    /**
     * Definitions by id. Auto-scan init and init(List) add to this map, while non-scan init
     * replaces it with the reader's map. The companion fileFormatMap records which ids each file
     * contributed, but only for files loaded through init(List).
     */
    private Map<String, IFormatDef> defs = new HashMap<String, IFormatDef>();

    /**
     * 是否采用自动扫描方式
     * 
     * @return
     */
    public boolean isAutoScan() {
        return autoScan;
    }

    /**
     * 设置是否采用自动扫描方式
     * 
     * @param autoScan
     */
    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
    }

    public void destory() {
        defManager = null;
    }

    /**
     * 获取Schema定义管理类的单例
     * 
     * @return 返回schema定义管理类的单例
     */
    public static FmtDefManager getSinglton() {
        // Lazy creation on first request; every later call returns the same instance until destory
        // clears it.
        if (null == defManager) {
            defManager = new FmtDefManager();
        }
        return defManager;
    }

    /**
     * 构造方法
     */
    private FmtDefManager() {
    }

    /**
     * 返回schema定义文件路径
     * 
     * @return 返回schema定义文件路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置schema定义文件路径
     * 
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取schema定义文件读取类
     * 
     * @return Reader
     */
    public Reader getReader() {
        return reader;
    }

    /**
     * 设置schema定义文件读取类
     * 
     * @param reader
     */
    public void setReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * 获取格式化定义列表
     * 
     * @return 格式化定义列表
     */
    public Map<String, IFormatDef> getDefs() {
        return defs;
    }

    /**
     * 设置格式化定义列表
     * 
     * @param defs
     */
    public void setDefs(Map<String, IFormatDef> defs) {
        this.defs = defs;
    }

    /**
     * 初始化格式化定义管理类
     * 
     * @throws FormatException
     */
    public void init() throws FormatException {
        // A relative path names a folder (or file) below the contributions folder.
        String path = this.path;
        if (path != null && !"".equals(path) && !new File(path).isAbsolute()) {
            path = new File(ApplicationContext.getInstance().getContributionsPath(), path).getPath();
        }
        // Auto-scan merges the reader's result into the current map, so repeated calls accumulate,
        // and it calls the reader even when the path is null or empty. The other branch swaps in a
        // whole new map and runs only with a path.
        if (autoScan) {
            defs.putAll(reader.getDefsAutoScan(path, ignoreFileList));
        } else {
            if (path != null && !"".equals(path)) {
                // Replacing the reference means a map obtained earlier through getDefs no longer
                // reflects later loads.
                defs = reader.getDefs(path);
            }
        }
    }

    public void init(List<String> filePaths) throws FormatException {
        List<String> errorList = new ArrayList<String>();
        // The error list is handed to ResourceModelCache under "format.xml" before any file is
        // read; each path that fails is then appended to it.
        ResourceModelCache.add("format.xml",errorList);
        for (String path : filePaths) {
            try{
                // Removing first means ids dropped from an edited file do not linger; ids still
                // present are overwritten by putAll anyway.
                removeFormatDefine(path);
                defs.putAll(getDefs(path));
            }catch(Throwable e){
                errorList.add(path);
                continue;
            }
        }
    }

    /**
     * 从格式化定义Map中移除指定文件的格式化定义。
     * @param filePath 指定的文件路径
     * 
     * */
    public void removeFormatDefine(String filePath){
        // Unknown paths are a no-op. Ids are removed from defs whatever file last set them: if
        // files A and B both define "x", removing A drops "x" entirely.
        if (fileFormatMap.containsKey(filePath)) {
            List<String> idList = fileFormatMap.get(filePath);
            for (String formatId : idList) {
                defs.remove(formatId);
            }
            fileFormatMap.remove(filePath);
        }
    }
    
    /**
     * Builds a fresh map for one file, so results from different files never mix before the caller
     * merges them.
     */
    private Map<String, IFormatDef> getDefs(String path) throws FormatException {
        Map<String, IFormatDef> defs = new HashMap<String, IFormatDef>();
        File f = new File(path);
        if (!f.exists()) {
            // A missing file is reported as FORMAT_00001 and an unparsable one as FORMAT_00002
            // carrying the File.
            throw new FormatException(EngineExceptionCode.FORMAT_00001,
                    path + " is not exist.");
        }
        DocumentBuilder db = null;
        Document doc = null;
        try {
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(f);
        } catch (Exception e) {
            throw new FormatException(EngineExceptionCode.FORMAT_00002,
                    "Parse file error", e, new Object[] { f });
        }
        parse(doc,defs);
        List<String> formatIds = new ArrayList<String>();
        // Only files that yielded at least one definition are recorded in fileFormatMap.
        if (defs.size() > 0) {
            formatIds.addAll(defs.keySet());
            fileFormatMap.put(path, formatIds);
        }
        return defs;
    }

    private void parse(Document doc ,Map<String, IFormatDef> defs) {
        // Only direct children of the root element are examined; fmtdef elements nested deeper are
        // ignored.
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            if (n != null && n.getNodeType() == Node.ELEMENT_NODE
                    && n.getNodeName().trim().equals("fmtdef")) {
                // The id attribute is required: when it is missing, getNamedItem returns null and
                // this line throws NullPointerException.
                String id = n.getAttributes().getNamedItem("id").getNodeValue();
                String ignore = null;
                if (null != n.getAttributes().getNamedItem("ignore")) {
                    ignore = n.getAttributes().getNamedItem("ignore")
                            .getNodeValue();
                }
                Node typeNode = n.getAttributes().getNamedItem("type");
                Node sepNode = n.getAttributes().getNamedItem("separator");
                String type = null;
                String separator = null;
                if (null != typeNode) {
                    type = typeNode.getNodeValue();
                }
                if (null != sepNode) {
                    separator = sepNode.getNodeValue();
                }
                // Only the exact value "simple" selects the simple form; a missing or other type
                // yields a FormatDef. A duplicate id within one file keeps the later element.
                if (type != null && type.equals("simple")) {
                    SimpleFormatDef def = new SimpleFormatDef();
                    def.setId(id);
                    def.setSeparator(separator);
                    // The expression is the trimmed text of the first child, as in <fmtdef id="a"
                    // type="simple" separator=",">x|y</fmtdef>; the ignore attribute is not
                    // applied to simple definitions.
                    def.setExp(n.getFirstChild().getNodeValue().trim());
                    defs.put(id, def);
                } else {
                    FormatDef def = new FormatDef();
                    def.setId(id);
                    if (null != ignore) {
                        def.setIgnore(ignore);
                    }
                    // Only the first element child is kept as the template root; later sibling
                    // elements are dropped.
                    for (int j = 0; j < n.getChildNodes().getLength(); j++) {
                        if (n.getChildNodes().item(j).getNodeType() == Node.ELEMENT_NODE) {
                            def.setNode(n.getChildNodes().item(j));
                            break;
                        }
                    }
                    defs.put(id, def);
                }
            }
        }
    }

    public void setIgnoreFileList(ArrayList<String> ignoreFileList) {
        this.ignoreFileList = ignoreFileList;
    }

    public ArrayList<String> getIgnoreFileList() {
        return ignoreFileList;
    }
}
