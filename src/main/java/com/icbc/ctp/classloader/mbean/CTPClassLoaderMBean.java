/*
 * Exposes the dynamic class directory refresh as a management bean operation.
 */
package com.icbc.ctp.classloader.mbean;

import com.icbc.ctp.classloader.util.RefreshResult;

public interface CTPClassLoaderMBean {
	
	RefreshResult refreshDynClassDir(boolean recordLog);

}
