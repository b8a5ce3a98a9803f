/*
 * Adapts the core operation step to this package. execute(IContext) wraps the core context,
 * attaches it to the parent CTEOperation, and calls the subclass's execute(CTEOperation).
 */
package com.icbc.cte.base;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.InputParameter;

import java.util.Iterator;
import java.util.Map;

/**
 * 执行操作的业务逻辑。其子类要实现execute方法，以实现它的业务逻辑。
 */
public abstract class OperationStep extends
        com.icbc.ctp.core.impl.OperationStep {
    
    private KeyedCollection params = null;

    /* (non-Javadoc)
     * @see com.icbc.ctp.core.impl.OperationStep#execute(com.icbc.ctp.core.IContext)
     */
    public int execute(IContext context) throws TranFailException {
        int rc;
        try{
            // The parent must be a CTEOperation. A failing cast ends up wrapped in
            // TranFailException by the generic catch below.
            CTEOperation operation = (CTEOperation) getParent();
            operation.setContext(Context.getContext((com.icbc.ctp.core.impl.Context)context));
            rc = execute(operation);
        } catch (TranFailException e){
            throw e;
        } catch (Exception e){
            throw new TranFailException("update4ctp-0008","execute OpStep exception",e);
        }
        return rc;
    }

    public abstract int execute(CTEOperation operation) throws Exception;

    /**
     * Built on the first call from the input map, mapping each input name to its source cast to
     * String, and then cached. Later calls return the same collection even if the inputs change.
     */
    public KeyedCollection getParams() {
        if(params != null){
            return params;
        }
        params = new KeyedCollection("params");
        Map<String, InputParameter> inputs = getInputMap();
        Iterator<String> it = inputs.keySet().iterator();
        while(it.hasNext()){
            String name = it.next();
            InputParameter input = inputs.get(name);
            String value = (String)input.getSrc();
            params.put(name, value);
        }
        return params;
    }

}
