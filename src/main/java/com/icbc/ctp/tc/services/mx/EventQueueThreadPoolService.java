/*
 * Keeps one worker pool and one table that maps event-type codes, held as strings, to task class
 * names; both are static, so every instance shares them. init refills the table, stops and
 * discards any existing pool, then builds and starts a new DefaultThreadPool sized by threadSize.
 * terminate stops and clears the pool. getTaskName reads the table, so init must have run first;
 * before that the table is null.
 */
package com.icbc.ctp.tc.services.mx;

import com.icbc.cte.base.Service;
import com.icbc.ctp.mx.event.DefaultThreadPool;
import com.icbc.ctp.mx.event.IWorkThreadPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件处理线程池服务
 *<p>
 * 该服务在相应事件类型下设定对应的业务处理任务,并将其放入task容器中
 *除此之外，在该服务中也设置了对应的线程池，用于处理业务请求
 */
public class EventQueueThreadPoolService extends Service{
    
    /* 最大线程数 */
    public static final int MAX_SIZE = 10;
    /* 最小线程数 */
    public static final int MIN_SIZE = 1;
    /* 线程池 */
    private static IWorkThreadPool threadPool = null;
    /* 默认线程数量为1 */
    private static int threadSize = 1;
    
    /* 容器用于存放对应业务的处理任务类 */
    private static Map<String, String> taskNameContainer;
    
    /**
     * 初始化
     */
    public void init() {
        /* 创建业务处理任务map集合*/
        buildTaskMap();
        // Calling init again restarts the pool: a running pool is stopped and replaced rather than
        // reused.
        if(null != threadPool){
            if(threadPool.isRunning()){
                threadPool.stop(); 
            }
            threadPool = null;
        }
        
        if(null == threadPool){
            // A new size passed to setThreadSize takes effect only here, when init next builds the
            // pool.
            threadPool = new DefaultThreadPool(threadSize);
        }
        
        /* 启动线程池 */
        if(!threadPool.isRunning()){
            threadPool.start();
        }
    }
    
    public int getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(int threadSize) {
        // Both bounds are exclusive, so only 2 through 9 are accepted. For example 1 or 10 is
        // ignored silently and the previous size stays.
        if(threadSize > MIN_SIZE && threadSize < MAX_SIZE){
            EventQueueThreadPoolService.threadSize = threadSize;
        }
    }
    
    /**
     * terminate thread pool
     */
    @Override
    public void terminate() {
        if(null != threadPool){
            if(threadPool.isRunning()){
                threadPool.stop(); 
            }
            threadPool = null;
        }
    }
    
    /**
     * 创建task map集合，放入对应的业务处理类
     */
    private void buildTaskMap(){
        // A new map replaces the old one on each init, so the table always holds exactly the eight
        // entries below.
        taskNameContainer = new HashMap<String, String>();
        
        taskNameContainer.put(String.valueOf(20005), 
                "com.icbc.ctp.mx.event.AppInfoWorkingTask");
        taskNameContainer.put(String.valueOf(20025),
                "com.icbc.ctp.mx.event.AppParamWorkingTask");
        taskNameContainer.put(String.valueOf(20015),
                "com.icbc.ctp.mx.event.StatWorkingTask");
        taskNameContainer.put(String.valueOf(20020),
                "com.icbc.ctp.mx.event.ResourceWorkingTask");
        taskNameContainer.put(String.valueOf(40000),
                "com.icbc.ctp.mx.event.ErrorWorkingTask");
        taskNameContainer.put(String.valueOf(20010),
                "com.icbc.ctp.mx.event.UsabilityWorkingTask");
        taskNameContainer.put(String.valueOf(20030),
                "com.icbc.ctp.mx.event.BatchWorkingTask");
        taskNameContainer.put(String.valueOf(20035),
                "com.icbc.ctp.mx.event.CapabilityWorkingTask");
    }
    
    /**
     * 获取task map 中的任务名
     * 
     */
    public static String getTaskName(String logLevel){
        String taskName = ""; 
        // An unknown code returns "" instead of null.
        if(taskNameContainer.containsKey(logLevel)){
            taskName = taskNameContainer.get(logLevel);
        }
        return taskName;
    }
}
