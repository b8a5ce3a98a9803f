/*
 * Usability checker that holds its name, module and submodule codes, and the status and message to
 * report. Its only behaviour is a running flag: start sets it, stop clears it, and isNormal and
 * isRunning both read it.
 */
package com.icbc.cte.mc.checker;

import com.icbc.cte.mc.IUsabilityChecker;

/**
 * 默认可用性检查类：保存名称、模块编号以及不可用时上报的状态和说明。
 * 启动（start）后为正常，停止后为不可用。
 */
public class DefaultUsabilityWarnChecker implements IUsabilityChecker {

    private String name;

    private String status;

    private String moduleCode;

    private String subModuleCode;

    private String message;

    /**
     * volatile, so a start or stop on one thread is seen at once by a monitor calling isNormal on
     * another thread.
     */
    private volatile boolean running = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getSubModuleCode() {
        return subModuleCode;
    }

    public void setSubModuleCode(String subModuleCode) {
        this.subModuleCode = subModuleCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 运行中为正常。
     */
    public boolean isNormal() {
        // status and message do not affect this answer; only start and stop do.
        return running;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
