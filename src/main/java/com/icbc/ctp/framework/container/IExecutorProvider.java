package com.icbc.ctp.framework.container;

import java.util.concurrent.Executor;

/**
 * Gives a container the executor its asynchronous channels run on.
 */
public interface IExecutorProvider {

	Executor getExecutor();
}
