package com.icbc.ctp.engine.event.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.IEventService;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.engine.event.api.core.IServiceType;
import com.icbc.ctp.utility.ClassUtil;
import com.icbc.ctp.utility.ExtProperty;

/**
 * 默认事件服务定义信息类.
 *
 */
public class EventServiceDefinition implements IEventServiceDefinition {
    /**
     * Transient, so it is not written when serialized and is left null in a deserialized copy.
     */
    private transient Log logger = LogFactory
            .getLog(EventServiceDefinition.class);
    /**
     * 版本号.
     */
    private static final long serialVersionUID = -435183285787811215L;

    /**
     * 事件服务标识.
     */
    private String id;

    /**
     * 事件服务名称.
     */
    private String name;

    /**
     * 事件服务描述.
     */
    private String description;

    /**
     * 执行流程模版标识.
     */
    private String flowId;

    /**
     * 扩展实现类.
     */
    private String extClass;

    /**
     * 事件服务有效期.
     */
    private int validTime = -1;

    /**
     * 事件服务最大重试次数.
     */
    private int maxRetryCount = -1;

    /**
     * 事件服务重发间隔.
     */
    private int retryInterval = -1;

    /**
     * 事件服务策略实现类.
     */
    private String policyClass;

    /**
     * 事件服务定义的扩展属性.
     */
    private ExtProperty extProperty;

    /**
     * Transient. A deserialized copy rebuilds it lazily from extClass on the first
     * getExtEventService call.
     */
    private transient IEventService extEventService;

    /**
     * @return 属性 moduleName
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getModuleName()
     */
    @Override
    public String getModuleName() {
        // Always null for this implementation.
        return null;
    }

    /**
     * 获取扩展属性 .
     * 
     * @param key
     *            属性KEY
     * @return 返回扩展属性
     */
    @Override
    public String getProperty(String key) {
        // extProperty must have been set before this call, since it is not null-checked here.
        return this.extProperty.getEntryValue(key);
    }

    /**
     * 获取属性 description.
     * 
     * @return 属性 description
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * 设置属性 description.
     * 
     * @param description
     *            属性 description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getExtClass() {
        return extClass;
    }

    public void setExtClass(String extClass) {
        this.extClass = extClass;
    }

    /**
     * @return 属性 extEventService
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getExtEventService()
     */
    @Override
    public IEventService getExtEventService() {
        // The instance is created once and cached. A failed load leaves the field null, so the
        // next call tries again and logs again.
        if (null == this.extEventService) {
            String extImplClass = this.extClass;

            // A null or whitespace-only extClass means no extension, and the method returns null.
            if (null != extImplClass && !"".equals(extImplClass.trim())) {
                try {
                    // The class is loaded with this class's loader. It must have a no-argument
                    // constructor reachable by newInstance.
                    Class extImplClazz = ClassUtil.getClass(
                            EventServiceDefinition.class.getClassLoader(),
                            extImplClass);
                    IEventService extEventService = (IEventService) extImplClazz
                            .newInstance();
                    // The new instance receives this definition before it is cached.
                    extEventService.setDefinition(this);
                    setExtEventService(extEventService);
                } catch (Throwable t) {
                    // Any Throwable, including linkage errors, is logged with the class name and
                    // swallowed. The caller then gets null.
                    if (null == logger) {
                        logger = LogFactory.getLog(EventServiceDefinition.class);
                    }
                    logger.error(
                            "Load event service ext class ''{0}'' error.",
                            new Object[] { extImplClass }, t);
                }
            }
        }

        return this.extEventService;
    }

    /**
     * 设置属性 extEventService.
     * 
     * @param extEventService
     *            属性 extEventService
     */
    public void setExtEventService(IEventService extEventService) {
        // Setting this directly skips extClass loading. Setting null makes the next get reload
        // from extClass.
        this.extEventService = extEventService;
    }

    /**
     * @return 属性 extProperty
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getExtProperty()
     */
    @Override
    public ExtProperty getExtProperty() {
        return extProperty;
    }

    /**
     * 设置属性 extProperty.
     * 
     * @param extProperty
     *            属性 extProperty
     */
    public void setExtProperty(ExtProperty extProperty) {
        this.extProperty = extProperty;
    }

    /**
     * @return 属性 flowId
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getFlowId()
     */
    @Override
    public String getFlowId() {
        return flowId;
    }

    /**
     * 设置属性 flowId.
     * 
     * @param flowId
     *            属性 flowId
     */
    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    /**
     * @return 属性 id
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getId()
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * 设置属性 id.
     * 
     * @param id
     *            属性 id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return 属性 maxRetryCount
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getMaxRetryCount()
     */
    @Override
    public int getMaxRetryCount() {
        // The default is -1. DefaultEventFactory treats only Integer.MIN_VALUE as unset, so -1
        // from a service is passed on as is. The same applies to retryInterval and validTime.
        return maxRetryCount;
    }

    /**
     * 设置属性 maxRetryCount.
     * 
     * @param maxRetryCount
     *            属性 maxRetryCount
     */
    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * @return 属性 name
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * 设置属性 name.
     * 
     * @param name
     *            属性 name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 属性 policyClass
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getPolicyClass()
     */
    @Override
    public String getPolicyClass() {
        return policyClass;
    }

    /**
     * 设置属性 policyClass.
     * 
     * @param policyClass
     *            属性 policyClass
     */
    public void setPolicyClass(String policyClass) {
        this.policyClass = policyClass;
    }

    /**
     * @return 属性 retryInterval
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getRetryInterval()
     */
    @Override
    public int getRetryInterval() {
        return retryInterval;
    }

    /**
     * 设置属性 retryInterval.
     * 
     * @param retryInterval
     *            属性 retryInterval
     */
    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * @return 属性 validTime
     * @see com.icbc.ctp.engine.event.api.IEventServiceDefinition#getValidTime()
     */
    @Override
    public int getValidTime() {
        return validTime;
    }

    /**
     * 设置属性 validTime.
     * 
     * @param validTime
     *            属性 validTime
     */
    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    /**
     * @return 属性 serviceType
     */
    @Override
    public IServiceType getServiceType() {
        // Always null for this implementation.
        return null;
    }

}
