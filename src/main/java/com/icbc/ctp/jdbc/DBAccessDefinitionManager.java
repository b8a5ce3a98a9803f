/*
 * Loads SQL/CQL operation definitions into one id-to-definition map and records, for each absolute
 * file path, which ids came from it so that a file's definitions can later be removed. Definitions
 * arrive by classpath paths through setPath/setPaths, by absolute paths through init, or by a lazy
 * directory scan triggered from getDefine. The hasAutoLoad flag gates the scan: init sets it after
 * a load with no errors and autoScanSQLFile sets it when the scan finishes, while failures clear
 * both maps. Both maps are plain HashMaps shared by all callers; only getSinglton and
 * autoScanSQLFile are synchronized.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.context.ApplicationContextAware;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.exception.ReadDBAccessConfigException;
import com.icbc.ctp.jdbc.reader.xml.SQLConfigReader;
import com.icbc.ctp.util.file.FileUtil;
import com.icbc.ctp.util.modelloader.ResourceModelCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作定义管理器。
 */
public class DBAccessDefinitionManager implements ApplicationContextAware, IDBAccessDefinitionManager {
    /**
     * 单例对象。
     */
    private static DBAccessDefinitionManager dbAccessDefinitionManager ;
    private static Log log = LogFactory.getCtpLog();
    
    /**
     * While false, getDefine starts autoScanSQLFile; once true, getDefine just returns the map.
     */
    private boolean hasAutoLoad = false;
    /**
     * Passed to FileUtil only when it has at least one entry; otherwise the scan lists every
     * matching file.
     */
    private ArrayList<String> ignoreFileList = null;
    
    /**
     * Matched with endsWith against absolute file names, so "ordersql.xml" qualifies as well as
     * "sql.xml".
     */
    public static String SQL_FILE_NAME = "sql.xml";
    public static String CTP_CQL = ".cql";

    public String getScanFilePath() {
        return scanFilePath;
    }

    /**
     * Creates the instance lazily under the class lock; the implicit public constructor means
     * other instances can still be built with new.
     */
    public static synchronized DBAccessDefinitionManager getSinglton(){
    	if(null == dbAccessDefinitionManager){
    		dbAccessDefinitionManager = new DBAccessDefinitionManager();
    	}
    	return dbAccessDefinitionManager;
    }
    
    public void setScanFilePath(String scanFilePath) {
        this.scanFilePath = scanFilePath;
    }
    private String scanFilePath;
    private Map<String, IDBAccessDefinition> definitions = new HashMap<String, IDBAccessDefinition>();
    /**
     * Defaults to the factory context and is replaced when the container calls
     * setApplicationContext; the scan needs it to be a FileSystemXmlApplicationContext.
     */
    private ApplicationContext applicationContext =FileSystemXmlApplicationContext.getFactory();
    /**
     * 读取多个数据库操作定义文件。
     * @param paths 数据库操作定义文件所在的路径或文件路径。
     */
    public void setPaths(List<String> paths) throws ReadDBAccessConfigException {
        // Paths load in list order; the first failing path throws and stops the rest, while
        // definitions from earlier paths stay in the map.
        if (paths != null && paths.size() > 0) {
            for(String p : paths)
            {
                readBacthDefine(p);
            }
        }
        else {
            throw new ReadDBAccessConfigException("persistence4ctp-0001", "the paths is null or its length is zeor.");
        }
    }

    /**
     * 根据给定的文件绝对路径加载数据库操作定义，有任一文件加载失败时清空全部定义。
     */
    public void init(List<String> paths) {
    	// The list is registered in ResourceModelCache before loading, so the cached list is the
    	// one that collects each failed path.
    	List<String> errorList = new ArrayList<String>();
    	ResourceModelCache.add("cql", errorList);
        for(String path : paths)
        {
        	try{
        		// Each file is tried on its own, so one failing file does not stop the others from
        		// loading.
        		readBacthDefineFromRealPath(path);
        	}catch(Exception e){
        		errorList.add(path);
        		log.error("load sql define file ["+path+"] failed", e);
        	}
        }
        // Any failure wipes every definition, including ones from earlier loads, and leaves
        // hasAutoLoad false so the next getDefine scans again.
        if(errorList.size() > 0){
        	//有错误：清空
        	definitions.clear();
        	fileSqlMap.clear();
        }else{
        	hasAutoLoad = true;
        }
    }

    /**
     * 移除给定文件中的数据库操作定义。
     */
    public void removeSqlDefine(String filePath)
    {
        //判断是否存在
        if(fileSqlMap.containsKey(filePath))
        {
            // Only absolute-path loads record ids in fileSqlMap; definitions added through
            // readBacthDefine cannot be removed by file here.
            List<String> idList = fileSqlMap.get(filePath);
            for(String sqlId : idList)
            {
                definitions.remove(sqlId);
            }
            fileSqlMap.remove(filePath);
        }
    }

    /**
     * 读取一个数据库操作定义文件。
     * @param path 数据库操作定义文件所在的路径或文件路径。
     */
    public void setPath(String path) throws ReadDBAccessConfigException {
        if (path != null && !path.equals("")) {
            readBacthDefine(path);
        }
        else {
            throw new ReadDBAccessConfigException("persistence4ctp-0001", "the path is null or its length is zero.");
        }
    }

    /**
     * 添加一个数据库操作定义文件或文件所在的路径。
     * @param path
     */
    public void readBacthDefine(String path) throws ReadDBAccessConfigException {
        SQLConfigReader reader = new SQLConfigReader();
        String fileName=null;
        try {
            // The path is resolved through this class's getResource; a missing resource makes the
            // call chain throw, which is reported as a missing file with fileName still null.
            fileName=new File(this.getClass().getResource(path).toURI()).getPath();
        }
        catch (Exception e) {
            String errMsg = "the file does not exist :" + path + "";
            throw new ReadDBAccessConfigException("persistence4ctp-0001", errMsg,new String[] {fileName});
        }

        File f = new File(fileName);
        if (!f.exists()) {
            String errMsg = "the file does not exist :" + path + "";

            throw new ReadDBAccessConfigException("persistence4ctp-0001", errMsg,new String[] {fileName});
        }
        HashMap<String, IDBAccessDefinition> result = reader.readFromFile(f);
        // putAll replaces any existing definition with the same id, with none of the duplicate
        // checks done for absolute paths.
        definitions.putAll(result);
    }

    /**
     * 取得数据库操作的定义。
     */
    @Override
    public Map<String, IDBAccessDefinition> getDefine() throws ReadDBAccessConfigException {
    	// The flag is read outside the lock; autoScanSQLFile checks it again while holding the
    	// lock, so only one caller runs the scan.
    	if(!hasAutoLoad){
    		try{
    			autoScanSQLFile();
    		}catch(ReadDBAccessConfigException e){
    			// A failed scan clears partial results unless another call has finished loading in
    			// the meantime, then rethrows.
    			if(!hasAutoLoad){
        			definitions.clear();
        			fileSqlMap.clear();
    			}
    			throw e;
    		}
    	}
        return definitions;
    }

    private synchronized void autoScanSQLFile() throws ReadDBAccessConfigException {
    	if( hasAutoLoad ){
    		return;
    	}
        ArrayList<String> exts= new ArrayList<String>();
        exts.add("xml");
        exts.add("cql");
        FileSystemXmlApplicationContext context = null;
        if (applicationContext instanceof FileSystemXmlApplicationContext) {
            context = (FileSystemXmlApplicationContext) this.applicationContext;
        }
    	
        // Without a property configurer the scan returns without setting hasAutoLoad, so every
        // later getDefine tries again.
        if (context.getPropertyConfigurer() == null) {
            return;
        }

        // Without a configured scanFilePath the whole contributions folder is scanned.
        File dir = new File(scanFilePath != null ? scanFilePath
                : com.icbc.ctp.framework.runtime.ApplicationContext.getInstance().getContributionsPath());
        File[] defFiles = null;
        if(ignoreFileList != null && ignoreFileList.size() > 0){
            defFiles=FileUtil.getInstance().listFileByExt(dir,exts, true,ignoreFileList);
        }
        else{
            defFiles=FileUtil.getInstance().listFileByExt(dir,exts, true);
        }

        for (File file : defFiles) {
            String fileName=file.getAbsolutePath();
            // FileUtil returns every .xml and .cql file, but only names ending in ".cql" or
            // "sql.xml" load: "m/user.cql" and "m/sql.xml" load, "m/beans.xml" is skipped.
            if(fileName.endsWith(CTP_CQL) || fileName.endsWith(SQL_FILE_NAME)){
                FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
                // errContinue is read for each file; when it is "true" a failing file is logged
                // and skipped, otherwise the first failure aborts the scan.
                boolean errContinue ="true".equals(PropertyConfigurer.getPros().getProperty("errContinue"));
                try {
                    readBacthDefineFromRealPath(file.getAbsolutePath());
                }
                catch (ReadDBAccessConfigException e) {
                    if (!errContinue) {
                        throw e;
                    }
                    log.error("CQL SCAN", e);
                }
            }
        }
        // Set even when some files failed under errContinue, so those files are not retried.
        hasAutoLoad = true;
    }

    /**
     * Absolute file path to the ids loaded from that file; removeSqlDefine uses it.
     */
    private Map<String, List<String>> fileSqlMap = new HashMap<String, List<String>>();

    private void readBacthDefineFromRealPath(String absolutePath) throws ReadDBAccessConfigException {
        SQLConfigReader reader = new SQLConfigReader();

        File f = new File(absolutePath);
        if (!f.exists()) {
            throw new ReadDBAccessConfigException("persistence4ctp-0001", "file does not exist:" + absolutePath + "", new String[] { absolutePath });
        }
        // Example: "D:\app\contributions\mod\sql\a.cql" becomes ".../contributions/mod/sql/a.cql";
        // b points at the "/" after "contributions", e at the last "/", so cqlPath is "mod/sql". A
        // file directly in contributions gives e == b and "", and a path without "contributions"
        // gives null.
        String cqlPath=absolutePath.replace('\\', '/');
        if(cqlPath.contains("contributions")){
            int b=cqlPath.indexOf("contributions")+"contributions".length();
            int e=cqlPath.lastIndexOf("/");
            cqlPath=e>b?cqlPath.substring(b+1,e):"";
        }else{
            cqlPath=null;
        }
         
        HashMap<String, IDBAccessDefinition> result = reader.readFromFile(f);
        for(Map.Entry<String, IDBAccessDefinition> entry : result.entrySet())
        {
            // Checks against every loaded id, from any file; entries of this file handled before
            // the clash stay registered when it throws.
            if(definitions.containsKey(entry.getKey()))
            {
                throw new ReadDBAccessConfigException("persistence4ctp-0002", 
                        "the definition of id [ " + entry.getKey() 
                        + "] reduplicate, [" + absolutePath + "] , [" + definitions.get(entry.getKey()).getCqlPath() + "]", new String[] {entry.getKey()} );
            }

            // The reader flags ids that occur more than once inside the same file.
            if(entry.getValue().isIdDuplicate())
            {
                throw new ReadDBAccessConfigException("persistence4ctp-0002", 
                        "the definition of id [ " + entry.getKey()+ "] reduplicate, path:" + absolutePath, new String[] {entry.getKey()});
            }
            // The stored path is what the duplicate-id message shows for the earlier definition.
            entry.getValue().setCqlPath(cqlPath);//增加路径，管理控制使用
            definitions.put(entry.getKey(), entry.getValue());
            // The id list for a file is created on its first definition.
            List<String> idList = fileSqlMap.get(absolutePath);
            if(idList == null){
                idList = new ArrayList<String>();
                fileSqlMap.put(absolutePath, idList);
            }
            idList.add(entry.getKey());
        }
        
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws ModulesException {
        this.applicationContext = applicationContext;
    }

    /**
     * 设置扫描忽略的文件列表
     * @param ignoreFileList
     */
    public void setIgnoreFileList(ArrayList<String> ignoreFileList) {
        this.ignoreFileList = ignoreFileList;
    }

    public ArrayList<String> getIgnoreFileList() {
        return ignoreFileList;
    }
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("<scanFilePath = " + scanFilePath);
        sb.append(",hasAutoLoad = " + hasAutoLoad);
        sb.append(">");
        return sb.toString();
    }
    
    /**
     * 获取定义
     */
    public Map<String, IDBAccessDefinition> getDefinitions() {
    	return definitions;
    }
    
    /**
     * Does not reset hasAutoLoad, so once loading has finished getDefine will not scan again after
     * this.
     */
    public void clear(){
    	definitions.clear();
    	fileSqlMap.clear();
    }
}
