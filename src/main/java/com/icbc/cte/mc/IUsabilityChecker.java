package com.icbc.cte.mc;

/**
 * A named checker with status and message, tied to module and submodule codes, that can be
 * started, stopped and queried for running.
 */
public interface IUsabilityChecker {
    /**
     * @return Returns the name.
     */
    public String getName();

    /**
     * @return Returns the status.
     */
    public String getStatus();
    
    /**
     * @return Returns the moduleCode.
     */
    public String getModuleCode();
    
    /**
     * @return Returns the subModuleCode.
     */
    public String getSubModuleCode();
    /**
     * @param name The name to set.
     */
    public void setName(String name);

    /**
     * @param status
     *            The status to set.
     */
    public void setStatus(String status);

    /**
     * @param moduleCode The moduleCode to set.
     */
    public void setModuleCode(String moduleCode);
    
    /**
     * @param subModuleCode The subModuleCode to set.
     */
    public  void setSubModuleCode(String subModuleCode);
    
    /**
     * @param message
     *            The message to set.
     */
    public void setMessage(String message);

    /**
     * 获取校验器的信息
     * 
     * @return The message.
     */
    public String getMessage();

    /**
     * Separate from getStatus. How the two relate is up to each implementation.
     */
    public boolean isNormal();

    /**
     * 校验器开始运行
     */
    public void start();
  
    /**
     * 校验器停止运行
     */
    public void stop();
    
    /**
     * 查看是否在运行
     * @return true if the checker is running
     */
    public boolean isRunning();
}
