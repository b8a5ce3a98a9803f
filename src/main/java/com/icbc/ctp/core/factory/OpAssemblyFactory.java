/*
 * Turns operation definitions into runtime Operation objects. One shared instance owns a factory
 * for each definition kind and registers itself as the facade of each. When a child factory builds
 * a nested part, it calls back into createComponent, which picks the factory by the definition's
 * class. createOperation maps a dotted operation name to a model path and returns a pooled
 * Operation if one exists; otherwise it builds one from the pooled definition. setDefManager and
 * setApplicationContext pass their values on to the operation and operation step factories.
 */
package com.icbc.ctp.core.factory;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IDefinitionManager;
import com.icbc.ctp.core.exception.CreateOperationException;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.JavaStep;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.core.impl.ServiceStep;
import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.JavaStepDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.core.model.OperationDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ServiceDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.TransformerStepDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.framework.resource.ext.pool.IModelPool;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.context.ApplicationContext;

/**
 * opassembly Factory访问接口类,单实例
 * 
 */
public class OpAssemblyFactory extends AComponentFactory
{
	 private static Log ctpLog = LogFactory.getCtpLog(OpAssemblyFactory.class);
	// operation component factory
    private OperationFactory opFactory = null;
    
    // operation step factory
    private OpStepFactory opstepFactory = null;
    
    // javastep factory
    private JavaStepFactory javastepFactory = null;
    
    // service factory
    private ServiceFactory serviceFactory = null;
    // transformer step factory
    private TransformerStepFactory transformerStepFactory = null;
    // input factory
    private InputFactory inputFactory = null;
    // output factory
    private OutputFactory outputFactory = null;
    // state factory
    private StateFactory stateFactory = null;

    // error factory
    private ErrorFactory errorFactory = null;
    
    //variable factory
    private VariableFactory variableFactory = null;
    
    // cancel operation factory
    private CancelOperationFactory cancelOperationFactory;

    /**
     * Holds the shared instance; getInstance creates it on the first call and returns the same one
     * afterwards.
     */
    private static OpAssemblyFactory opAssemblyFactory;
    
    // definition manager
    private IDefinitionManager defManager = null;
    
    /**
     * Built and wired in the constructor like the other child factories; used for SubOpDefinition,
     * which is the last type tested before the error branch.
     */
    private SubOperationFactory subOperationFactory;
    /**
     * 获取单实例
     */
    public static OpAssemblyFactory getInstance()
    {
    	if(opAssemblyFactory == null){
    		opAssemblyFactory = new OpAssemblyFactory();
    	}
    	return opAssemblyFactory;
    }
    
    /**
     * 构造函数
     */
    private OpAssemblyFactory()
    {
    	
        // create operation factory
        opFactory = new OperationFactory();
        // Registering this instance as the facade is what lets each child factory reach the
        // others; a child without it would fail as soon as it builds a nested part.
        opFactory.setFacadeFactory(this);
        // create sub Operation factory
        subOperationFactory = new SubOperationFactory();
        subOperationFactory.setFacadeFactory(this);
        // create operation step factory
        opstepFactory = new OpStepFactory();
        opstepFactory.setFacadeFactory(this);
        // create java Step factory
        javastepFactory = new JavaStepFactory();
        javastepFactory.setFacadeFactory(this);
        // create service factory
        serviceFactory = new ServiceFactory();
        serviceFactory.setFacadeFactory(this);
        // create transformer step factory
        transformerStepFactory = new TransformerStepFactory();
        transformerStepFactory.setFacadeFactory(this);
        // create input paramter factory
        inputFactory = new InputFactory();
        inputFactory.setFacadeFactory(this);
        // create output paramter factory
        outputFactory = new OutputFactory();
        outputFactory.setFacadeFactory(this);
        // create state factory
        stateFactory = new StateFactory();
        stateFactory.setFacadeFactory(this);
        // create error factory
        errorFactory = new ErrorFactory();
        errorFactory.setFacadeFactory(this);
        // create variablefactory
        variableFactory = new VariableFactory();
        variableFactory.setFacadeFactory(this);
        // create cancel operation component factory
        cancelOperationFactory = new CancelOperationFactory();
        cancelOperationFactory.setFacadeFactory(this);
        
    }


    /**
     * 根据operation名称，如a.b.c，生成一个operation
     * 
     */
    public Operation createOperation(String defName)
        throws Exception
    {
    	String modelURI = null;
		String modelStr = null;
		// Names are lowercased and dots become slashes. "a.B.c" looks up the Operation "a/b/c.opg"
		// and then the definition "a/b/c.op". "a.B.flow.eventflow" is cut at the first
		// ".eventflow", then looks up "a/b/flow.eventflow" and then "a/b/flow.op".
		if(defName.endsWith(".eventflow"))
		{
			modelURI = defName.substring(0, defName.indexOf(".eventflow"));
			modelURI = modelURI.toLowerCase().replace('.', '/');
			modelStr = modelURI+".eventflow";
		}else
		{
			modelURI = defName.toLowerCase().replace('.', '/');
			modelStr = modelURI+"."+"opg";
		}
    	Operation operation = IModelPool.INSTANCE.get(Operation.class, modelStr);
    	// A pooled Operation is returned as found. Only when it is absent is the ".op" definition
    	// fetched and passed to createComponent.
    	if(operation == null)
    	{
    		modelStr = modelURI+"."+"op";
    		IDefinition definition = IModelPool.INSTANCE.get(IDefinition.class, modelStr);
    		if(definition != null)
			{
				operation = (Operation)createComponent(definition);
			}
    	}
        
        // if operation is null, throw exception
        if (operation == null)
        {
        	RuntimeException exception = new CTPRuntimeException(EngineExceptionCode.CORE_00056, "can't create op[" + defName + "], operation is null.", new Object[] {defName});
        	throw exception;
        }
        return operation;
    }


    /**
     * create operation assembly component
     */
    @SuppressWarnings("unchecked")
	@Override
    public Object createComponent(IDefinition definition)
        throws Exception
    {
        // Branches are tested in order and the first instanceof match wins, so a definition class
        // that extends another listed one goes to whichever branch comes first. An unmatched
        // definition raises CreateOperationException CORE_00057.
        if (definition instanceof OperationDefinition)
        {
            return opFactory.createComponent(definition);
        }
        else if (definition instanceof OpStepDefinition)
        {
        	OperationStep opstep = opstepFactory.createComponent(definition);
            
            return opstep;
        }
        else if (definition instanceof JavaStepDefinition)
        {
        	JavaStep javastep = javastepFactory.createComponent(definition);
            
            return javastep;
        }
        else if (definition instanceof ServiceDefinition)
        {
        	ServiceStep service = serviceFactory.createComponent(definition);
            
            return service;
        }
        else if (definition instanceof TransformerStepDefinition)
        {
        	OperationStep opstep = transformerStepFactory.createComponent(definition);
            
            return opstep;
        }
        else if (definition instanceof InputDefinition)
        {
            InputParameter input = inputFactory.createComponent(definition);
            
            return input;
        }
        else if (definition instanceof OutputDefinition)
        {
            Object output = outputFactory.createComponent(definition);
            
            return output;
        }
        else if (definition instanceof ErrorDefinition)
        {
            return errorFactory.createComponent(definition);
        }
        else if (definition instanceof StateDefinition)
        {
            return stateFactory.createComponent(definition);
        }
        else if (definition instanceof VariableDefinition)
        {
            return variableFactory.createComponent(definition);
        }
        else if (definition instanceof CancelOperationDefinition)
        {
            return cancelOperationFactory.createComponent(definition);
        }
        else if (definition instanceof SubOpDefinition) 
        {
        	return subOperationFactory.createComponent(definition);
        }
        else
        {
            throw new CreateOperationException(EngineExceptionCode.CORE_00057, "can't find factory create component");
        }
    }


	public IDefinitionManager getDefManager() {
		return defManager;
	}


	/**
	 * Also hands the manager to the operation factory; no other child factory receives it here.
	 */
	public void setDefManager(IDefinitionManager defManager) {
		this.defManager = defManager;
		this.opFactory.setDefManager(defManager);
	}


	public OperationFactory getOpFactory() {
		return opFactory;
	}


	public void setApplicationContext(ApplicationContext applicationContext)
			throws ModulesException {
		// Only the operation step factory receives the context; the Java step factory keeps the
		// one it took at construction.
		this.opstepFactory.setAppContext(applicationContext);
	}


	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("OpAssemblyFactory load success!");
		return info.toString();
	}
	/**
	 * The logger is static, so replacing it affects every use of this class.
	 */
	public static void setCtpLog(Log ctpLog) {
		OpAssemblyFactory.ctpLog = ctpLog;
	}
	public static Log getCtpLog() {
		return ctpLog;
	}
}
