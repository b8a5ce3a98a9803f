/*
 * For java-type cancel operations, creates the named class through its no-argument constructor and
 * reflectively calls the named method with the prepared arguments; any other type is skipped
 * without error.
 */
package com.icbc.ctp.core.globaltx.action;

import com.icbc.ctp.utility.ClassUtil;

public class JavaStepAtomicAction extends
		AbstractCancelOperationAtomicAction {

	public static final String JAVA_TYPE = "java";
	@Override
	public void invokeCancelOperationMethod(String operationType,
			String operationName, String operationMethod, Object[] args) throws Exception{
		if (JAVA_TYPE.equalsIgnoreCase(operationType)) {
			// instance
			Object serviceClsObj = Class.forName((operationName)).newInstance();
			ClassUtil.invokeMethod(serviceClsObj, operationMethod, args);
		}
	}

}
