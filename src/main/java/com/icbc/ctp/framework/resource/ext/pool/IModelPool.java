package com.icbc.ctp.framework.resource.ext.pool;

import com.icbc.ctp.framework.resource.impl.ModelPoolImpl;

/**
 * Models read from the definition files, looked up by their relative path, e.g. "a/b/c.opg".
 */
public interface IModelPool {

	/**
	 * The pool of the application.
	 */
	IModelPool INSTANCE = new ModelPoolImpl();

	/**
	 * Returns the model stored under uri if it is of the given type, else null.
	 */
	<T> T get(Class<T> type, String uri);

}
