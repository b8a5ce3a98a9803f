/*
 * Rolls back one operation step by letting the step undo itself. doRollback rebuilds the
 * operation, looks up the step by id and, if the step implements IOpStepCancel, calls cancel with
 * the context saved at transaction begin. Prepare and commit do nothing.
 */
package com.icbc.ctp.core.globaltx.action;

import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.IOpStepCancel;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.framework.dtp.AbstractAtomicAction;

/**
 * 实现IOpSetpCancle接口的回滚（cancel）实现类
 *
 */
public class OpStepAtomicAction extends AbstractAtomicAction {
	@Override
	public void doPrepare() {
		return;
	}
	@Override
	public void doCommit() {
		return ;
	}
	
	/**
	 * 需要实现IOpSetpCancle接口
	 */
	@Override
	public void doRollback() {
		String opName = getOpName();
		String opStepId = getOpStepId();
		
		IContext context = (IContext)getTransactionContext().getBeginBussinessData(); //事务开始时，由事务模型通过参数传入
		
		//有些memoryContext里面有需要ognl表达式初始化的foundContext，所以在这里做一下初始化工作
		if(context instanceof Context){//因为我们的context是有个实现
			((Context) context).initOgnlContextIfNecessary();
		}
		
		Operation op = null;
		try{
			//create -> operation ,opStepId ->component.
			op = OpAssemblyFactory.getInstance().createOperation(opName);
			IComponent component = (IComponent) op.getOpstepMap().get(opStepId);
			// A missing step is null and fails this test, so it is skipped like any step that
			// cannot cancel.
			if(component instanceof IOpStepCancel) {
				((IOpStepCancel)component).cancel(context);
			}
		}catch(Throwable e){
            // Catching Throwable means Errors from building the operation or cancelling are
            // wrapped too, with the operation and step in the message.
            throw new RuntimeException("Operation '" + opName + "' , opstep '" + opStepId + "' rollback error.", e);
        }
	}
	

}
