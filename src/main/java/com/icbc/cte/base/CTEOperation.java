/*
 * Old-style operation that keeps its data in a Context chained to a session or root context.
 * readObject builds an instance through the operationFactory bean, fills its context from the
 * definition data and chains it; combineContext instead adapts a context passed in, copies
 * definition defaults and request values into it and clears the previous error entry. parallelAdd
 * and parallelSub keep a per-type count in a map shared by all instances and cleared by reset().
 * Lookups go through the context field, so setContext comes before them and close() comes last.
 */
package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.model.CTEOperationDefinition;
import com.icbc.ctp.core.transaction.ITransactionManager;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.util.CloneUtil;
import com.icbc.ctp.util.SrvLoaderUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class CTEOperation extends Operation {
	
	public static final String REQ_CTXT = "reqCtx";
	
	
	private static Log ctpLog= LogFactory.getCtpLog(CTEOperation.class);

	private static Log debugLog = LogFactory.getDebugLog();
	
	private static Log deprecatedLog = LogFactory.getDeprecatedLog();
	
	private Context context;
	
	/**
	 * Static and keyed by operation type, so the limit counts running operations of that type
	 * across all instances.
	 */
	private static Map<String, Integer> paralMap = new Hashtable<String, Integer>();

	private Map<String,FormatElement> formatCache = new HashMap<String,FormatElement>();

	public void execute()throws TranFailException{
		doExecute(context);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void parallelAdd() throws OperationExecuteException {
		// Only enforced when getMaxParallel() is positive. A missing entry counts as 0. The count is
		// raised before the check, as in ExecutableComponent, since the callers give it back with
		// parallelSub whether this throws or not. Example: with a limit of 3, a count of 3 stores 4
		// and is rejected, and a count of 2 stores 3.
		int curNum = 0;
		if (this.getMaxParallel() > 0) {
			synchronized (paralMap) {
			try {
				curNum = ((Integer) paralMap.get(this.getType())).intValue();
			} catch (Exception ex) {
			}
			synchronized (paralMap) {				
			curNum++;
			}
			paralMap.put(this.getType(), Integer.valueOf(curNum));
			if (curNum > this.getMaxParallel()) {
				throw new OperationExecuteException("core4ctp-0048", "the operation " + this.getType()
						+ "'s parallel up to threshold " + this.getMaxParallel() + " , please try again later",
						new Object[] { this.getType(), Integer.valueOf(this.getMaxParallel()) });
			}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void parallelSub() {
		// Stores count - 1 for the type, so a missing entry becomes -1. Each call is meant to pair
		// with a parallelAdd, whether it threw or not.
		int curNum = 0;
		if (this.getMaxParallel() > 0) {
			synchronized (paralMap) {
			try {
				curNum = ((Integer) paralMap.get(this.getType())).intValue();
			} catch (Exception ex) {
			}
			synchronized (paralMap) {				
				curNum--;
			}
			paralMap.put(this.getType(), Integer.valueOf(curNum));
			}
		}
	}

	@Override
	public IContext combineContext(IContext ctxt) throws Exception {
		// A context already of this package's Context type is returned as is, skipping the
		// chaining and copying below.
		if(ctxt instanceof Context){
			return ctxt;
		}else{
			// Cuts any link left from a previous run before the field is replaced, so the old
			// context does not stay chained to its parent.
			if(context.getParent()!=null){
				context.unchain();
			}
			context= Context.getContext((com.icbc.ctp.core.impl.Context)ctxt);
			context.setName(this.getName() +"Ctxt");
			Context parent = null;
			// The parent is the "sessCtx" entry when present, chained to the root first if it has
			// no parent; otherwise the root context itself.
			Object parentObj = context.get("sessCtx");
			if (parentObj != null) {
				if (parentObj instanceof Context) {
					parent = (Context)parentObj;
					if(parent.getParent()==null){
						parent.chainTo(Context.getRoot());
					}
				} else if (parentObj instanceof com.icbc.ctp.core.impl.Context){
					parent = Context.getContext((com.icbc.ctp.core.impl.Context)parentObj);
					if(parent.getParent()==null){
						parent.chainTo(Context.getRoot());
					}
					
				}
			} else if (Context.getRoot() != null) {
				parent = Context.getRoot();
			}
			if ((parent != null) && (context.getParent() == null)) {
				context.chainTo(parent);
			}
			// copy definition's data to context
			if (this.getDefinition() != null) {
				Map<String, Object> dataDefMap = ((CTEOperationDefinition) getDefinition()).getData()
						.getElements();
				// Defaults are copied only for keys the incoming context lacks; collections are
				// cloned as elements, other values copied through CloneUtil.
				for (String key : dataDefMap.keySet()) {
					if (!ctxt.containsKey(key)) {
						Object obj = dataDefMap.get(key);
						if (obj instanceof DataCollection) {
							context.addElement((DataElement) ((DataCollection) obj).clone());
						} else {
							context.getKeyedCollection().addDataField(key, CloneUtil.cloneObject(obj));
						}
					}
				}
			}
			// copy from reqCxt
			Context reqCtx = (Context) ctxt.getData().get(REQ_CTXT);
			if(reqCtx!=null && reqCtx.getData()!=null){
				for(String key:reqCtx.getData().keySet()){
					if(((CTEOperationDefinition)getDefinition()).getData().isDynamic()){
						if(!context.containsKey(key)){
							context.getElementExt(key);
						}
						context.setValueAt(key, reqCtx.get(key));
					}else{
						try{
							context.setValueAt(key, reqCtx.get(key));
						}catch (Exception e) {
							context.getElementExt(key);
							context.setValueAt(key, reqCtx.get(key));
						}
					}
				}
				ctxt.remove(REQ_CTXT);
			}
			//将上一个operation执行错误输出信息清空
			try {
				// Clears the error left by an earlier operation; if no such element exists, a null
				// is put straight into the data map, and a failure there is ignored.
				context.setValueAt("CTEException", null);
			} catch (Exception e) {
				try {
					context.getData().put("CTEException", null);
				} catch (Throwable ex) {
				}
			}
			if(debugLog.isDebugEnabled()){
				StringBuilder sb = new StringBuilder("operation=");
				sb.append(this.getType());
				sb.append(" input:\r\n");
				sb.append(context.toString());
				debugLog.debug("->debug", sb.toString());
			}
			return context;
		}
	}
	
	public CTEOperation() {
		this.setOpType(OLD_OPERATION);
	}

	public void setType(String type) {
		super.setType(type);
		// setContext must come before this call, since the context is renamed to type + "Ctxt".
		this.context.setName(type + "Ctxt");
	}
	
	public Context getContext() {
		// Each access records this operation's name on the context before returning it.
		context.setTmpOpName(this.getName());
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @param name
	 * @param value
	 * @throws CTEObjectNotFoundException
	 */
	public void setValueAt(String name, Object value) throws CTEObjectNotFoundException {
		context.setValueAt(name, value);
	}
	
	/**
	 * 取得service
	 * 
	 * @param name
	 * @return
	 * @throws CTEObjectNotFoundException
	 */
	public Service getService(String name) throws CTEObjectNotFoundException {
	    Service srv = getContext().getService(name);
	    if (srv == null) {
	          throw new CTEObjectNotFoundException("obtain Service["+name+"] failed: can not find this service");
	    }
	    return srv;
	}


	/**
	 * @param name
	 * @return java.lang.Object
	 * @throws CTEObjectNotFoundException
	 */
	public Object getValueAt(String name) throws CTEObjectNotFoundException {
		return getContext().getValueAt(name);
	}

	public KeyedCollection getKeyedCollection() {
		return context.getKeyedCollection();
	}

	/**
	 * @param name
	 * @throws CTEObjectNotFoundException
	 */
	public DataElement getElementAt(String name) throws CTEObjectNotFoundException {
		return getContext().getElementAt(name);
	}

	/**
	 * Tries the plain name, then the type-qualified one, e.g. "inFmt" then "transfer.inFmt". A hit
	 * is cached under the plain name; failures are not cached, so they are retried. If both fail,
	 * the first error is logged and the second thrown.
	 */
	public FormatElement getFormat(String name) throws Exception{
		if(formatCache.containsKey(name)){
			return formatCache.get(name);
		}
		FormatElement fe = null;
		try {
			fe = FormatElement.readObject(name);
		} catch (Exception e) {
			String extName = getName() +"." + name;
			try {
				fe = FormatElement.readObject(extName);
			} catch (Exception ex) {
				ctpLog.error("->CTEOperation.getForamt", "fail to obtain foramt=" + name + " in the operation " + this.getName(), e);
				throw ex;
			} 
		}
		formatCache.put(name,fe);
		return fe;
	}

	/**
	 * @param name
	 * @return CTEOperation
	 */
	public synchronized static CTEOperation readObject(String name) {
		if(deprecatedLog.isDebugEnabled()){
			deprecatedLog.debug("->CTEOperation:readObject", "create old form OP object: "+name);
		}
		// Logs and returns null when the factory fails or builds something other than a
		// CTEOperation; unlike combineContext, the context is chained without checking for an
		// existing parent link.
		Operation op =null;
		try {
			OpAssemblyFactory opFactory = (OpAssemblyFactory) FileSystemXmlApplicationContext.get("operationFactory");
			op= opFactory.createOperation(name);
			if(op instanceof CTEOperation){
				if (((CTEOperationDefinition) op.getDefinition()).getData() != null) {
					((CTEOperation) op).getContext().putAll((Map) ((CTEOperationDefinition) op.getDefinition()).getData().clone());
				}
				((CTEOperation)op).getContext().setName(name +"Ctxt");
				Context parent = null;
				Object obj = ((CTEOperation) op).getContext().get("sessCtx");
				if (obj != null) {
					if (obj instanceof com.icbc.ctp.core.impl.Context) {
						parent = Context.getContext((com.icbc.ctp.core.impl.Context) obj);
					} else if (obj instanceof Context) {
						parent = (Context) obj;
					}
				} else if (Context.getRoot() != null) {
					parent = Context.getRoot();
				}
				if (parent != null) {
					((CTEOperation) op).getContext().chainTo(parent);
				}
				return (CTEOperation)op;
			}else{
				ctpLog.error("->CTEOperation:readObject", "create old form op object ["+name+"] failed");	
			}
		} catch (Exception e) {
			ctpLog.error("->CTEOperation:readObject", "instantiation old form operation [" + name + "] failed", e);
		}
		return null;
	}
	/**
	 * @return java.lang.String
	 */
	public String getName() {
		// The type doubles as the name, which names the context, qualifies format names and labels
		// log lines.
		return this.getType();
	}
	
	public Connection getConnection(){
		ITransactionManager getter = null;
		SrvLoaderUtil<ITransactionManager> sl = new SrvLoaderUtil<ITransactionManager>();
		// The transaction manager is located through the service loader on each call; without one,
		// null is returned.
		getter = sl.load(ITransactionManager.class);

		if (getter != null) {
			return getter.getCurrentConnection();
		}
		 return null;
	}
	
	public String getUserId(CTEOperation operation){

		// Reads "userId" from the given operation, not necessarily this one, and returns the text
		// "null" when the value is missing or the lookup fails.
		String userid = null;
		try{
			userid = (String)operation.getValueAt("userId");
		}catch(Exception e){
		}
		if(userid==null)userid="null";
		return userid;
	}

	public void close() throws CTEObjectNotFoundException, CTEInvalidRequestException {
		// Afterwards the context field is null, so methods that use it throw NullPointerException
		// until setContext is called again.
		this.context.unchain();
		this.context = null;
	}

	public static void reset() {
		// Clears the counts for every type; CTEConstance.reset calls this.
		paralMap.clear();
	}

}
