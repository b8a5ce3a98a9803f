/*
 * Rolls back one operation step by running the cancel operation configured for it. doRollback
 * rebuilds the operation named by getOpName and takes the step registered under getOpStepId. It
 * reads that step's CancelOperation, turns the input parameters into an argument array using the
 * context saved when the transaction began, and passes type, name, method and arguments to the
 * subclass's invokeCancelOperationMethod. Prepare and commit do nothing, and an exception inside
 * the try block is rethrown as a RuntimeException naming the operation and step.
 */
package com.icbc.ctp.core.globaltx.action;

import com.icbc.cte.base.IOperationCancel;
import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.CancelOperation;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.framework.dtp.AbstractAtomicAction;
import com.icbc.ctp.utility.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractCancelOperationAtomicAction extends AbstractAtomicAction {
	@Override
	public void doPrepare() {
		return;
	}
	@Override
	public void doCommit() {
		return ;
	}
	
	/**
	 * 查找对应的反向操作，调用反向操作代码
	 */
	@Override
	public void doRollback() {
		// This cast sits outside the try block, so a failure here is not wrapped with the
		// operation and step names.
		IContext context = (IContext)getTransactionContext().getBeginBussinessData(); //事务开始时，由事务模型通过参数传入

		//有些memoryContext里面有需要ognl表达式初始化的foundContext，所以在这里做一下初始化工作
		if(context instanceof Context){//因为我们的context是有个实现
			((Context) context).initOgnlContextIfNecessary();
		}
		
		try{
			//create -> operation ,opStepId ->component.
			Operation op = OpAssemblyFactory.getInstance().createOperation(getOpName());
			// A missing step, or one that does not implement IOperationCancel, fails on the next
			// call or cast, and that error is wrapped below.
			IComponent component = (IComponent) op.getOpstepMap().get(getOpStepId());
			
			//component 应该实现了IOperationCancel接口
			CancelOperation cancelOp = ((IOperationCancel) component).getCancelOperation();
			String operationName = cancelOp.getOperationName();
			String operationMethod = cancelOp.getOperationMethod();
			String operationType = cancelOp.getOperationType();
			
			List<Object> argList = null;
			// With a null or empty input map the cancel method is called with zero arguments.
			Object[] args = new Object[0];
			if(null != cancelOp.getInputMap() && cancelOp.getInputMap().size() != 0) {
				argList = new ArrayList<Object>();
				Collection<InputParameter> inputCollector = cancelOp.getInputMap().values();
				// Arguments are positional and follow the map's iteration order, which is
				// declaration order for the default LinkedHashMap.
				for (InputParameter input : inputCollector) {
					//从基础操作的步骤为源头，一般该属性的name与基础操作同一步骤(op='opName' opSetpID='opSetpID')i属性name所代表的参数相同
					String inputName = input.getName();
					Object value = context.getValueAt(inputName);
					Object defaultValue = input.getDefaultValue();
					
					// Blank strings count as missing, so they fall through to the default-value
					// path.
					if (value instanceof String
						&& StringUtil.isNullOrBlank((String) value)) {
						value = null;
					}
					
                    if (value != null) {
                        argList.add(value);
                    }
	                else { // 若基础操作层没有传入,则从opStep的输入属性所指定的源上取值(属性的src与反向操作同一步骤)
	                	//如果默认值为null
	                	if(null == defaultValue){
	                		// The converted result may still be null and is added anyway, so every
	                		// parameter keeps its position; e.g. inputs a and b, with a blank, a's
	                		// default "x" and b = 5, give args ["x", 5].
	                		defaultValue = input.getType().convertValue(context.getValueAt(input.getSrc()));
	                	}
	                	argList.add(defaultValue); // 用defaultValue替换值为null的入参
	                }
				}
				if(argList != null ){
					args = argList.toArray();
				}
			}//获取参数列表
			
			//开始调用反向操作方法，留给具体实现的子类来调用，因为这里没有具体的类信息（Service、java、brule）
			invokeCancelOperationMethod(operationType, operationName, operationMethod, args);
		}catch(Exception e){
			throw new RuntimeException("Operation '"+getOpName()+"' , opstep '"+getOpStepId()+"' rollback error.", e);
		}
	}
	/**
	 * 因为具体的反向操作动作，会根据当前是在哪个容器上，所以调用方式也不同。
	 * 需要留给子类实现
	 * @param operationType
	 * @param operationName
	 * @param operationMethod
	 * @param args
	 */
	public abstract void invokeCancelOperationMethod(String operationType,
			String operationName, String operationMethod, Object[] args) throws Exception;
}
