/*
 * Runs a named logic flow on request parameters and collects its declared outputs. invokeLogicflow
 * creates the operation by name and makes a fresh context. It lets the parameter set fill that
 * context from the definition's inputs, then executes the operation. Finally it copies each
 * declared output from the context into an ordered map, stores that map under "data" in the same
 * context, and returns the context.
 */
package com.icbc.ctp.engine.processor.helper;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.model.IComponentDefinition;
import com.icbc.ctp.core.model.IOpStepDefinition;
import com.icbc.ctp.core.model.IOperationDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.engine.processor.parameter.IParameterSet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 调流程的助手类
 *
 */
public class LogicflowInvokerHelper {

	private static final Log logger = LogFactory
			.getLog(LogicflowInvokerHelper.class);
	
	/**
	 * The private constructor stops instantiation; the class only offers static methods.
	 */
	private LogicflowInvokerHelper() {
		
	}

	public static IContext invokeLogicflow(IParameterSet params,
			String logicflowName) throws Throwable {
		Operation op = OpAssemblyFactory.getInstance().createOperation(logicflowName);
		IContext context = ContextUtil.create();
		IComponentDefinition iopStep = null;
		// The definition is read either as an operation or as an op step. If it is neither,
		// iopStep stays null and the getInputs call below throws, which is logged and rethrown.
		if(op.getDefinition() instanceof IOperationDefinition){
			iopStep = (IOperationDefinition)op.getDefinition();
		}else if(op.getDefinition() instanceof IOpStepDefinition){
			iopStep = (IOpStepDefinition)op.getDefinition();
		}
		InputDefinition[] varArray;
		try {
			varArray = iopStep.getInputs().toArray(new InputDefinition[0]);
		} catch (Exception e2) {
			logger.error(e2);
			throw e2;
		}
		// The parameter set writes its values into the context before doExecute, so the operation
		// runs on the request's values.
		params.build(varArray, context);
		op.doExecute(context);
		OutputDefinition[] varArrayO;
		try {
			varArrayO = iopStep.getOutputs().toArray(new OutputDefinition[0]);
		} catch (Exception e2) {
			logger.error(e2);
			throw e2;
		}
		// LinkedHashMap keeps outputs in declaration order. Null entries in the outputs array are
		// skipped.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if(null!=varArrayO&&0<varArrayO.length){
			for(int i=0;i<varArrayO.length;i++){
				if(null!=varArrayO[i]){
					data.put(varArrayO[i].getName(), context.getValueAt(varArrayO[i].getName()));
				}
			}
		}
		// The map is stored under the fixed key "data", so a context value already named data is
		// replaced here.
		context.setValueAt("data", data);
		return context;
	}

}
