/*
 * Loads flow definitions from classpath resources. isManaged accepts ids whose last dotted part
 * ends with a configured extension. getDefinition turns the id into a resource path, tries each
 * extension in list order, parses the first resource found with the injected reader and keeps the
 * result in a map keyed by context id. The reader and the extension list must be set before either
 * method is called.
 */
package com.icbc.ctp.channel.flow.model;

import com.icbc.ctp.channel.flow.reader.IFlowDefinitionReader;
import com.icbc.ctp.core.IDefinitionManager;
import com.icbc.ctp.core.exception.DefinitionFileNotFoundException;
import com.icbc.ctp.core.exception.ParserOperationException;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * 用于类路径下的pageflow的定义加载
 *
 */
public class FlowClasspathDefManager implements IDefinitionManager {
    /**
     * pageflow的文件格式解析器
     */
    private IFlowDefinitionReader reader = null;

    /**
     * 装入内存中的定义，key为pageflow的全名，value是定义的实例
     */
    private Map<String, IFlowDefinition> definitions = new Hashtable<String, IFlowDefinition>();

    /**
     * 所支持的文件扩展名的集合，定义符合这些扩展名的才会被认为是pageflow定义文件，才会被getDefinition加载构造
     */
    private ArrayList<String> fileExtList = null;

    /**
     * 是否使用cache
     */
    private boolean enableCache = true;

    /*
     * (非 Javadoc)
     *
     * @see
     * com.icbc.ctp.core.IDefinitionManager#getDefinition(java.lang.
     * String)
     */
    @Override
    public IDefinition getDefinition(String contextId) throws DefinitionFileNotFoundException, ParserOperationException {
        // Caching only controls this lookup; parsed definitions are put into the map below whether
        // or not caching is enabled.
        if (enableCache) {
            // 从缓存中获得
            if (definitions.containsKey(contextId)) {
                return definitions.get(contextId);
            }
        }
        for (String fileExt : fileExtList) {
            InputStream is = null;
            // 补充后缀名的"."
            if (!fileExt.startsWith(".")) {
                fileExt = "." + fileExt;
            }
            // 加上后缀名在类路径下查找定义文件
            // 先进行目录分隔符替换
            String resourceName = "/" + contextId.replaceAll("\\u002E", "/");
            // 加上后缀名
            is = this.getClass().getResourceAsStream(resourceName + fileExt);
            // A missing resource moves on to the next extension instead of failing.
            if (is == null) {
                continue;
            }
            try {
                IFlowDefinition definition = reader.readDefinition(is);
                definitions.put(contextId, definition);
                return definition;
            } catch (Exception e) {
                // Any parse failure, including a runtime exception, is wrapped together with the
                // context id and the cause's message.
                throw new ParserOperationException(EngineExceptionCode.CHANNEL_00053, "Parse pageflow has error", e,
                    new Object[]{contextId,
                    e.getMessage()});
            } finally {
                // The stream is closed on both success and failure; a close error is rethrown and
                // then takes the place of the return value or of the parse exception.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        throw new ParserOperationException(EngineExceptionCode.CHANNEL_00054, "Close file stream error",
                            e, new Object[]{contextId, e.getMessage()});
                    }
                }
            }
        }
        // Reached when no extension names an existing resource, which includes an empty extension
        // list.
        throw new DefinitionFileNotFoundException(EngineExceptionCode.CHANNEL_00055,
            "Can not load definition from classpath", new Object[]{contextId});
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * com.icbc.ctp.core.IDefinitionManager#isManaged(java.lang.String
     * )
     */
    @Override
    public boolean isManaged(String contextId) {
        // 取出contextId的后缀名，查看是否是解析器可以读取的
        if (contextId == null || contextId.trim().length() < 1) {
            return false;
        }

        int index = contextId.lastIndexOf('.');
        if (index < 0) {
            return false;
        }

        String suffix = contextId.substring(index);
        for (String fileExt : fileExtList) {
            if (suffix.endsWith(fileExt)) {
                return true;
            }
        }
        return false;
    }

    public IFlowDefinitionReader getReader() {
        return reader;
    }

    public void setReader(IFlowDefinitionReader reader) {
        this.reader = reader;
    }

    public ArrayList<String> getFileExtList() {
        return fileExtList;
    }

    public void setFileExtList(ArrayList<String> fileExtList) {
        this.fileExtList = fileExtList;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

}
