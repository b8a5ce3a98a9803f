/*
 * Process-wide registry, reached through the INSTANCE singleton, that holds OP executor containers
 * by id and channel contexts by name. addOPExeContainer builds a container from metadata and
 * initialises it before registering it. Containers can then be looked up by id or through the
 * default id, listed or removed, and destory stops every container and empties both maps. Both
 * maps are ConcurrentHashMaps, so calls from several threads need no extra locking, and a null key
 * or value is rejected with a NullPointerException.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.container.cfg.OPExecutorContainerMetadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 外部请求执行容器管理器：用于保持执行容器集合，<br>
 */
public class OPExeContainManager {
    private Log logger = LogFactory.getLog(OPExeContainManager.class);

    /**
     * 私有构造函数
     */
    private OPExeContainManager() {

    }

    /**
     * Created eagerly when the class loads; with the constructor private, this field is the way to
     * reach the registry.
     */
    public static OPExeContainManager INSTANCE = new OPExeContainManager();

    /**
     * op容器集合
     */
    private ConcurrentHashMap<String, CTPOPExecutorContainer> opExecutorContainers = new ConcurrentHashMap<String, CTPOPExecutorContainer>();
    
    /**
     * 存储渠道上下文信息
     */
    private Map<String, IContext> channelContexts = new ConcurrentHashMap<String,IContext>();
    
    /**
     * 通过元数据增加指令执行容器
     * 
     * @param containerMetadata
     */
    public CTPOPExecutorContainer addOPExeContainer(OPExecutorContainerMetadata containerMetadata) {
        if (containerMetadata == null) {
            throw new RuntimeException("'containerMetadata' is null.");
        }

        CTPOPExecutorContainer container = new CTPOPExecutorContainer();

        // init runs before the id is claimed, so a duplicate id is found only after the new
        // container is initialised. That container is then dropped without stop, and the
        // registered one is kept.
        container.init(containerMetadata);

        // putIfAbsent makes check and insert one atomic step: when two threads add the same id at
        // once, one succeeds and the other gets the exception.
        CTPOPExecutorContainer oldValue = opExecutorContainers.putIfAbsent(containerMetadata.getID(), container);

        if (oldValue != null) {
            throw new RuntimeException("Duplicated op-executor-container id '"
                    + containerMetadata.getID() + "'");
        }

        logger.info("Added op-executor-container '" + containerMetadata.getID() + "'.");

        return container;
    }

    public CTPOPExecutorContainer getOPContainer(String name) {
        return opExecutorContainers.get(name);
    }
    
    public CTPOPExecutorContainer getOPContainer() {
        // Returns null when no container was registered under the default id.
        return opExecutorContainers.get(CTPOPExecutorContainer.DEFAULT_OP_CONTAINER_ID);
    }

    /**
     * 移除指定容器
     * 
     * @param containerId
     */
    public CTPOPExecutorContainer removeOPExeContainer(String containerId) {
        return opExecutorContainers.remove(containerId);
    }

    /**
     * 列出容器集合
     * 
     * @return
     */
    public CTPOPExecutorContainer[] list() {
        // Returns a snapshot array; later changes to the map do not alter it.
        return (CTPOPExecutorContainer[]) opExecutorContainers.values().toArray(
                new CTPOPExecutorContainer[opExecutorContainers.size()]);
    }
    
    /**
     * 存储渠道与渠道上下文信息
     * @param name
     * @param context
     */
    public void saveChannelContext(String name,IContext context){
    	// A later save under the same name replaces the earlier context.
    	channelContexts.put(name, context);
    }
    
    /**
     *  根据渠道交易服务代码获取并删除渠道上下文
     * @param name
     * @return
     */
    public IContext getAndRemoveChannelContext(String name){
    	// Because the entry is removed as it is read, each saved context can be taken once this
    	// way; a second call for the same name returns null.
    	IContext context =channelContexts.remove(name);
    	return context;
    }
    
    /**
     * 根据渠道交易服务代码获取渠道上下文
     * @param name
     * @return
     */
    public IContext getChannelContext(String name){
    	IContext context =channelContexts.get(name);
    	return context;
    }
    
    /**
     * 获得所有的渠道上下文
     * @return
     */
    public Map<String, IContext> getChannelContexts() {
		// This is the live map, not a copy, so changes made by callers affect the registry.
		return channelContexts;
	}

	public void destory() {
        // An exception from any stop() is logged and the loop goes on to the next container.
        // Both maps are cleared in every case.
        for (CTPOPExecutorContainer op : opExecutorContainers.values()) {
            try {
                op.stop();
            }catch (Exception e) {
                logger.error("Failed to stop op-executor-container.", e);
            }
        }
        
        opExecutorContainers.clear();
        channelContexts.clear();
    }

}
