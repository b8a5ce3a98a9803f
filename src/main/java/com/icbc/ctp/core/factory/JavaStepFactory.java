/*
 * Builds a JavaStep from a JavaStepDefinition. It copies the descriptive fields, then resolves the
 * step's class by asking each registered opstep class service in turn and finally the default
 * class loader service. It checks the id and has the facade factory build every input, output,
 * state and error, plus the optional cancel operation. Errors are raised as CreateOpStepException:
 * a blank type, a failed class lookup (CORE_00053) and a blank id (CORE_00054) each have their own
 * code, and any other failure is wrapped as CORE_00055.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.classloader.resource.IOpstepClassService;
import com.icbc.ctp.classloader.service.CTPClassLoaderService;
import com.icbc.ctp.classloader.service.ICTPClassLoaderService;
import com.icbc.ctp.classloader.service.RegistedOpstepClassLoader;
import com.icbc.ctp.core.exception.CreateOpStepException;
import com.icbc.ctp.core.impl.CancelOperation;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.JavaStep;
import com.icbc.ctp.core.impl.LogicError;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.State;
import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.JavaStepDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class JavaStepFactory
    extends AComponentFactory
{
    
   /**
    * Taken from FileSystemXmlApplicationContext.getFactory() when the factory is constructed;
    * createComponent does not read it.
    */
   private ApplicationContext appContext = FileSystemXmlApplicationContext.getFactory();
    

	
    @SuppressWarnings("unchecked")
    public JavaStep createComponent(IDefinition definition)
        throws Exception
    {
        JavaStepDefinition javastepDef = (JavaStepDefinition)definition;
        String type = javastepDef.getType();
        if (type == null || type.trim().length() == 0)
        {
            throw new CreateOpStepException(EngineExceptionCode.CORE_00049, "attribute [type] can't be null",
                new Object[] {"type"});
        }
        
        try
        {
            String className = type;
            JavaStep javastep = new JavaStep();
            // A LinkedHashMap keeps inputs in the order the definition lists them.
            javastep.setInputMap(new LinkedHashMap<>());
            javastep.setMethodName(javastepDef.getMethodName());
            javastep.setDisplayName(javastepDef.getDisplayName());
            javastep.setDesc(javastepDef.getDesc());
            javastep.setInvokeType(javastepDef.getInvokeType());
            try
            {
            	Class<?> opstepClass = null;
            	List<IOpstepClassService> services = RegistedOpstepClassLoader.getServices();
            	// The first service that returns a non-null class wins. CTPClassLoaderService
            	// instances are asked for the name with a "#" prefix, so type "x.Y" becomes
            	// "#x.Y"; other services get the plain name. A ClassNotFoundException moves on to
            	// the next service, but any other exception ends the lookup and is reported as
            	// CORE_00053.
            	for(IOpstepClassService service:services)
            	{
        			try{
	            		if(service instanceof CTPClassLoaderService)
	            		{
	            			String classname = "#"+className;
	            			opstepClass = service.getOpStepClass(classname);
	            		}
	            		else
	            		{
	            			opstepClass = service.getOpStepClass(className);
	            		}
	            		if(null==opstepClass){
        					continue;
        				}
        				break;
        			}catch(ClassNotFoundException e){
        				continue;
        			}
            	}
            	// When no registered service finds the class, the default ICTPClassLoaderService
            	// instance is asked for the "#"-prefixed name.
            	if(null==opstepClass)
            	{
            		String classname = "#"+className;
            		opstepClass = ICTPClassLoaderService.INSTANCE.getOpStepClass(classname);
            	}
                javastep.setClazz(opstepClass);
            }
            catch (Exception e)
            {
                throw new CreateOpStepException(EngineExceptionCode.CORE_00053, "Create opstep[" + className + "] error", e,
                    new Object[] {className});
            }
            javastep.setDefinition(javastepDef);
            
            // The id is checked only after the class lookup, so an unresolvable type is reported
            // before a missing id.
            String id = javastepDef.getId();
            if(id == null || id.trim().length() == 0)
            {
                throw new CreateOpStepException(EngineExceptionCode.CORE_00054, "optep id is null");
            }
            else
            {
                javastep.setId(id);
            }
            
            // Each nested definition goes through the facade, which dispatches by definition type.
            // Inputs and outputs are keyed by name; states and errors are appended in definition
            // order.
            ArrayList<InputDefinition> inputList = javastepDef.getInputs();
            for (InputDefinition inputDef : inputList)
            {
                javastep.getInputMap().put(inputDef.getName(), (InputParameter)this.getFacadeFactory()
                    .createComponent(inputDef));
                
            }
            
            ArrayList<OutputDefinition> outputList = javastepDef.getOutputs();
            for (OutputDefinition outputDef : outputList)
            {
                javastep.getOutputMap().put(outputDef.getName(), (OutputParameter)this.getFacadeFactory()
                    .createComponent(outputDef));
            }
            
            ArrayList<StateDefinition> statesList = javastepDef.getStates();
            for (StateDefinition stateDef : statesList)
            {
                javastep.getStateList().add((State)this.getFacadeFactory()
                    .createComponent(stateDef));
                
            }
            
            ArrayList<ErrorDefinition> errorList = javastepDef.getErrors();
            for (ErrorDefinition errorDef : errorList)
            {
                javastep.getErrorList().add((LogicError)this.getFacadeFactory()
                    .createComponent(errorDef));
                
            }
            CancelOperationDefinition cancelOperationDefinition = javastepDef.getCancelOperationDef();
            if(cancelOperationDefinition != null){
            	javastep.setCancelOperation((CancelOperation)this.getFacadeFactory().createComponent(cancelOperationDefinition));
            }
            return javastep;
        }
        catch (CreateOpStepException e)
        {
            // Rethrown unchanged so CORE_00053, CORE_00054 and codes from nested step builds are
            // not replaced by CORE_00055.
            throw e;
        }
        catch (Exception e)
        {
            throw new CreateOpStepException(EngineExceptionCode.CORE_00055, "Create opstep[" + type + "] error", e,
                new Object[] {type, e.getMessage()});
        }
    }


	public ApplicationContext getAppContext() {
		return appContext;
	}


	public void setAppContext(ApplicationContext appContext) {
		
	}
}
