/*
 * Runs one orchestration step by calling a configured method, through reflection, on a fresh
 * instance of a configured class. execute creates the instance and, if the class carries
 * @ContextAware, first runs the IContext callback that the annotation names. It then converts each
 * input parameter's context value with its declared type and invokes the public method whose
 * parameter types match. The return value goes to the context. A failure becomes a
 * TranFailException, unless the exceptionNotRaise property is "true" and the parent Operation is
 * not an include; then the exception is stored in the context and the flow continues.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.IOperationCancel;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.ContextAware;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.IOpStepDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JavaStep extends OperationStep implements IOperationCancel {

	private static Log ctpLog = LogFactory.getCtpLog(JavaStep.class);

	/** 被调用的类 */
	private Class clazz = null;

	/** 异常失败回滚执行的操作 */
	private CancelOperation cancelOperation = null;

	/** 方法 */
	public String methodName;

	public String displayName;

	public String desc;

	/** 静态/非静态方法 */
	public String invokeType;

	/**
	 * A new step starts with its own CancelOperation, which getCancelOperation hands to
	 * IOperationCancel callers; setCancelOperation can replace it.
	 */
	public JavaStep() {
		cancelOperation = new CancelOperation();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected int execute(IContext context) throws TranFailException {

		// 获得类的实现
		Object javaStep = null;

		try {
			// Each execution gets a new instance, so instance fields of the target class do not
			// carry over between runs. The class needs an accessible no-argument constructor.
			javaStep = clazz.newInstance();
		} catch (Exception e) {
			throw new TranFailException(EngineExceptionCode.CORE_00083,
					"javastep error ,cannot new instance of class" + clazz, e,
					new Object[] { clazz });
		}

		// 判断类是否有注解
		// 获取类中所有的注解并存入一个注解数组
		Annotation[] annotations = clazz.getAnnotations();
		// 循环注解数组判断是否有@ContextAware注解
		for (int i = 0; i < annotations.length; i++) {
			Annotation annotation = annotations[i];

			// 如果是@ContextAware注解类型的注解
			if (ContextAware.class.equals(annotation.annotationType())) {
				// 获取实际应该调用的方法
				ContextAware invokeMethod = (ContextAware) annotation;
				// The callback is found with getDeclaredMethod, so it must be declared on clazz
				// itself, not inherited, and take exactly one IContext. It runs on the same
				// instance before the main method.
				String methodName = invokeMethod.method();
				// 防止反射操作的时候由于类加载器加载错误导致的反射异常
				try {
					// 获取带参数的类方法
					Method method = clazz.getDeclaredMethod(methodName,
							new Class[] { IContext.class });
					// 反射执行带参数的方法
					method.invoke(javaStep, new Object[] { context });
				} catch (Exception e) {
					// A failure in the callback is only printed, and the main method is still
					// invoked.
					e.printStackTrace();
				}

				// 每个方法只允许对应着一个@ContextAware注解,只要扫描到第一个注解以后就可以退出for循环了
				break;
			}
		}

		// 方法的参数
		List inputs = new ArrayList();
		// 方法的参数类型
		List<Class<?>> types = new ArrayList();

		// Arguments follow the iteration order of the input map's values, which must match the
		// target method's parameter order, because the lookup below matches each getTypeClass
		// result exactly.
		for (InputParameter input : (Collection<InputParameter>) getInputMap()
				.values()) {
			inputs.add(input.getType().convertValue(
					context.getValueAt(input.getSrc())));
			types.add(input.getType().getTypeClass());

		}

		// 返回结果
		Object result = null;

		// 执行方法
		Method m = null;

		try {
			// getMethod finds only public methods, inherited ones included. If none matches, m
			// stays null, and outside the exceptionNotRaise case the error text reads "invoke
			// method null fail".
			m = clazz.getMethod(methodName,
					types.toArray(new Class[types.size()]));
			result = m.invoke(javaStep, inputs.toArray());
		} catch (Exception e) {

			// Its return value is discarded; the flag is then read from the static
			// PropertyConfigurer.getPros().
			FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();

			String notRaise = PropertyConfigurer.getPros().getProperty(
					"exceptionNotRaise");

			// 不退交易标签配置处理对应的外部异常/不退交易标签对应的operation异常/普通异常
			if ("true".equals(notRaise)
					&& !((Operation) this.getParent()).isInclude()) {

				// 不抛出异常的，需要放入到异常类中返回
				context.put("CTEException", e);

			} else {

				// Method.invoke wraps an exception thrown by the target in an
				// InvocationTargetException, so a TranFailException raised by the step itself is
				// unwrapped and rethrown unchanged.
				if (e != null && e.getCause() instanceof TranFailException) {
					// 异常处理
					throw (TranFailException) e.getCause();

				} else {

					throw new TranFailException(
							EngineExceptionCode.CORE_00084,
							"javastep error .invoke method " + m + " fail", e,
							new Object[] { m });
				}
			}
		}

		for (OutputParameter out : (Collection<OutputParameter>) getOutputMap()
				.values()) {
			// Only the first output parameter receives the result, because the break stops after
			// one. When an exception was stored in the context instead, result is still null and
			// null is written here.
			context.setValueAt(out.getTarget(), result);
			break;
		}

		// The step always reports 0; failure is signalled only by an exception or by the stored
		// CTEException.
		return 0;
	}

	/**
	 * 获取opstep的类型
	 * 
	 * @param opstep
	 * @return
	 */
	public String getOpStepType(JavaStep opstep) {
		// Returns the definition's type only when it is an OpStepDefinition, otherwise null. It
		// reads the step passed in, not this one.
		IDefinition opstepDef = opstep.getDefinition();
		if (opstepDef instanceof OpStepDefinition) {
			return ((IOpStepDefinition) opstepDef).getType();
		}
		return null;
	}

	@Override
	public CancelOperation getCancelOperation() {
		return cancelOperation;
	}

	public void setCancelOperation(CancelOperation cancelOperation) {
		this.cancelOperation = cancelOperation;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInvokeType() {
		return invokeType;
	}

	public void setInvokeType(String invokeType) {
		this.invokeType = invokeType;
	}

	public static void setCtpLog(Log ctpLog) {
		JavaStep.ctpLog = ctpLog;
	}

	public static Log getCtpLog() {
		return ctpLog;
	}

}
