/*
 * Remote operations that JAVAHostJmxManager calls on the MBean JAVAHost registers.
 */
package com.icbc.ctp.core.runtime;

public interface JAVAHostManagerMBean {

    public void stopJavaHost(long time);

    public void restartJavaHost(long time);
}
