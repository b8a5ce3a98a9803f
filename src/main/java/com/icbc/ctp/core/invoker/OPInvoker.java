/*
 * Runs a named operation by copying positional arguments into a fresh context under the
 * operation's declared input names, executing it, and then reading its declared outputs back, in
 * declaration order, into an array.
 */
package com.icbc.ctp.core.invoker;

import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OperationDefinition;
import com.icbc.ctp.core.model.OutputDefinition;

import java.util.ArrayList;

public class OPInvoker {
	/**
	 * 因为工作区已经固定 所以在输入输出是确定的情况下 只要元素结构是一致的则可以分别对应获取值
	 */
	public static Object invokeOp(String opName,Object[] args) throws Exception{
		
		Operation op=OpAssemblyFactory.getInstance().createOperation(opName);
		
		OperationDefinition opdef=(OperationDefinition)op.getDefinition();
		
		ArrayList<InputDefinition> inDefs=opdef.getInputs();
	
		ArrayList<OutputDefinition> outDefs=opdef.getOutputs();
		
		Context context=ContextUtil.create();
				
		// Argument i is bound to the i-th input definition, so args must follow the input order
		// and hold at least as many entries as there are inputs.
		for (int i=0;i<inDefs.size();i++) {		
			   InputDefinition inDef=inDefs.get(i);
			   String inName=inDef.getName();			  
			   context.setValueAt(inName, args[i]);
		}	
		op.doExecute(context);
		
		Object[] res=new Object[outDefs.size()];
		
		for(int i=0;i<outDefs.size();i++){
			
			OutputDefinition outdef=outDefs.get(i);
			
			String outName=outdef.getName();
			
			res[i]=context.getValueAt(outName);
		}
		
		return res;
	}
}
