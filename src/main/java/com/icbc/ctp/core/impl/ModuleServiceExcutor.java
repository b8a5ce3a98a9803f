package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IServiceExcutor;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.utility.ClassUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The platform's service executor (found through META-INF/services by ServiceExcutorLocator):
 * the interface id of a service step (its type) is the id of an IoC module, the interface
 * operation (its methodName) a public method of that module whose parameters fit the arguments.
 * A method declared to return Object[] gives its results as they are, a void method none, any
 * other its value as the one result. A failure of the method itself is thrown with it as cause,
 * so that the step's error entries see its code.
 */
public class ModuleServiceExcutor implements IServiceExcutor {

	public Object excutorService(String interfaceId, String interfaceOperation, Object[] parameters) {
		Object module;
		try {
			module = FileSystemXmlApplicationContext.get(interfaceId);
		} catch (Exception e) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00084, "service module [" + interfaceId
					+ "] can not be made", e, new Object[] { interfaceId });
		}
		if (module == null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00084, "no service module [" + interfaceId + "]",
					new Object[] { interfaceId });
		}
		Object[] args = parameters == null ? new Object[0] : parameters;
		Method method = ClassUtil.getMethod(module.getClass(), interfaceOperation, args);
		if (method == null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00084, "service [" + interfaceId
					+ "] has no public method " + interfaceOperation + " for " + args.length + " argument(s)",
					new Object[] { interfaceId + "." + interfaceOperation });
		}
		Object result;
		try {
			result = method.invoke(module, args);
		} catch (InvocationTargetException e) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00084, "service [" + interfaceId + "."
					+ interfaceOperation + "] failed", e.getTargetException(), new Object[] { interfaceId + "."
					+ interfaceOperation });
		} catch (IllegalAccessException e) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00084, "service [" + interfaceId + "."
					+ interfaceOperation + "] can not be called", e, new Object[] { interfaceId + "."
					+ interfaceOperation });
		}
		if (method.getReturnType() == Object[].class) {
			return result;
		}
		if (method.getReturnType() == void.class) {
			return new Object[0];
		}
		return new Object[] { result };
	}
}
