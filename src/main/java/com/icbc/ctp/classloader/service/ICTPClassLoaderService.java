/*
 * Extends the OpStep class lookup with a refresh of the dynamic class directory that returns a
 * RefreshResult. INSTANCE holds a shared CTPClassLoaderService.
 */
package com.icbc.ctp.classloader.service;

import com.icbc.ctp.classloader.resource.IOpstepClassService;
import com.icbc.ctp.classloader.util.RefreshResult;

public interface ICTPClassLoaderService extends IOpstepClassService {

	public static final ICTPClassLoaderService INSTANCE = new CTPClassLoaderService();

	RefreshResult refreshDynClassDir(boolean recordLog);

}
