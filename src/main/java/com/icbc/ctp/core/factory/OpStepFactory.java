/*
 * Builds an OperationStep from an OpStepDefinition. It resolves the step class from the
 * definition's type string and instantiates it, then fills in the step's id, inputs, outputs,
 * states and errors through the facade factory. Referenced modules from the application context
 * are injected last. If the system property CTP_UNIT_TEST is "true", the class comes from the
 * thread's context class loader; otherwise it comes from the registered class services, with
 * ICTPClassLoaderService.INSTANCE as fallback. Failures surface as CreateOpStepException with
 * their own code (CORE_00048, 00054, 00063 or 00064), and exceptions of that type pass through
 * unchanged.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.classloader.resource.IOpstepClassService;
import com.icbc.ctp.classloader.service.CTPClassLoaderService;
import com.icbc.ctp.classloader.service.ICTPClassLoaderService;
import com.icbc.ctp.classloader.service.RegistedOpstepClassLoader;
import com.icbc.ctp.core.exception.CreateOpStepException;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.LogicError;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.State;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ReferenceDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.context.ApplicationContext;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: OpStepFactory 主要负责操作对象的工厂类
 */
public class OpStepFactory extends AComponentFactory {

    /**
     * Taken from FileSystemXmlApplicationContext.getFactory() when the factory is constructed;
     * injectModule resolves reference module ids against it.
     */
    private ApplicationContext appContext = FileSystemXmlApplicationContext.getFactory();

    @Override
    public OperationStep createComponent(IDefinition definition) throws Exception {
        // The cast and the type check below sit outside the try, so a wrong definition class or a
        // blank type fails before any class lookup and is not rewrapped.
        OpStepDefinition opstepDef = (OpStepDefinition) definition;
        String type = opstepDef.getType();
        if (type == null || type.trim().length() == 0) {
            throw new CreateOpStepException(EngineExceptionCode.CORE_00048, "attribute [type] can't be null", new Object[] { "type" });
        }

        try {
            String className = type;
            OperationStep opstep = null;
            Class opstepClass = null;

            try {

                // Boolean.valueOf returns false for null, so when the property is unset the
                // registered-service path is taken; only "true" in any letter case selects the
                // context class loader.
                if (!Boolean.valueOf(System.getProperty("CTP_UNIT_TEST")).booleanValue()) {
                    List<IOpstepClassService> services = RegistedOpstepClassLoader.getServices();

                    // Services are tried in registration order and the first one that returns a
                    // non-null class wins; a null result or a ClassNotFoundException moves on to
                    // the next service, while any other exception ends the lookup and is wrapped
                    // as CORE_00054.
                    for (IOpstepClassService service : services) {
                        try {
                            if (service instanceof CTPClassLoaderService) {
                                // CTPClassLoaderService looks up class names prefixed with '#'
                                String classname = "#" + className;
                                opstepClass = service.getOpStepClass(classname);
                            } else {
                                opstepClass = service.getOpStepClass(className);
                            }
                            if (null == opstepClass) {
                                continue;
                            }
                        } catch (ClassNotFoundException e) {
                            continue;
                        }
                        // Reached only when the current service returned a class, so the loop
                        // stops at the first hit.
                        break;
                    }

                    // If no registered service produced the class, the global class loader service
                    // is asked with the '#'-prefixed name; a null answer here makes newInstance
                    // throw, which is wrapped as CORE_00054.
                    if (null == opstepClass) {
                        String classname = "#" + className;
                        opstepClass = ICTPClassLoaderService.INSTANCE.getOpStepClass(classname);
                    }
                    // Needs an accessible no-argument constructor, and the class must be an
                    // OperationStep; either failure is reported as CORE_00054 with the class name.
                    opstep = (OperationStep) opstepClass.newInstance();
                } else {
                    // In unit-test mode the type is loaded exactly as written, without the '#'
                    // prefix used for the class loader services.
                    opstepClass = Thread.currentThread().getContextClassLoader().loadClass(className);
                    opstep = (OperationStep) opstepClass.newInstance();
                }
            } catch (Exception e) {
                throw new CreateOpStepException(EngineExceptionCode.CORE_00054, "Create opstep[" + className + "] error", e,
                                                new Object[] { className, e.getMessage() });
            }

            // The definition is attached before the id check, so a step class is still loaded and
            // instantiated even when the id turns out to be missing.
            opstep.setDefinition(opstepDef);

            String id = opstepDef.getId();
            // A blank id is rejected as CORE_00064; this CreateOpStepException is passed through
            // by the outer catch instead of becoming CORE_00063.
            if (id == null || id.trim().length() == 0) {
                throw new CreateOpStepException(EngineExceptionCode.CORE_00064, "optep id is null", new Object[] { opstepDef.getId() });
            }
            opstep.setId(id);

            ArrayList<InputDefinition> inputList = opstepDef.getInputs();
            for (InputDefinition inputDef : inputList) {
                // Each input is keyed by its definition name; the facade factory picks the
                // concrete factory for the definition, and the cast assumes it yields an
                // InputParameter.
                opstep.getInputMap().put(inputDef.getName(), (InputParameter) getFacadeFactory().createComponent(inputDef));
            }

            ArrayList<OutputDefinition> outputList = opstepDef.getOutputs();
            for (OutputDefinition outputDef : outputList) {
                opstep.getOutputMap().put(outputDef.getName(), (OutputParameter) getFacadeFactory().createComponent(outputDef));
            }

            ArrayList<StateDefinition> statesList = opstepDef.getStates();
            for (StateDefinition stateDef : statesList) {
                // States and errors are kept as lists in definition order, unlike inputs and
                // outputs, which are keyed by name.
                opstep.getStateList().add((State) getFacadeFactory().createComponent(stateDef));
            }

            ArrayList<ErrorDefinition> errorList = opstepDef.getErrors();
            for (ErrorDefinition errorDef : errorList) {
                opstep.getErrorList().add((LogicError) getFacadeFactory().createComponent(errorDef));
            }

            ArrayList<ReferenceDefinition> referList = opstepDef.getReferences();
            for (ReferenceDefinition referDef : referList) {
                // Module references are applied only after all parameters, states and errors are
                // in place, so a failed injection discards an otherwise complete step.
                injectModule(opstep, referDef);
            }

            return opstep;
        } catch (CreateOpStepException e) {
            // Rethrown as is so that the specific codes raised above (CORE_00054, CORE_00064, or
            // those from child factories) are not masked.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a child factory error or a failing property injection, is
            // reported as CORE_00063 with the type name.
            throw new CreateOpStepException(EngineExceptionCode.CORE_00063, "Create opstep[" + type + "] error", e,
                                            new Object[] { type, e.getMessage() });
        }
    }

    /**
     * Sets the module whose id is moduleId as the bean property called name on the step, e.g. name
     * "dao" and moduleId "userDao" set property dao to module userDao; a reference with a blank
     * name or module id is skipped without error.
     */
    private void injectModule(OperationStep opstep, ReferenceDefinition referDef) throws Exception {
        String name = referDef.getName();
        if (name == null || name.trim().length() == 0) {
            return;
        }
        String moduleId = referDef.getModuleId();
        if (moduleId == null || moduleId.trim().length() == 0) {
            return;
        }

        Object module = appContext.getModule(moduleId);
        BeanUtils.setProperty(opstep, name, module);
    }

    public ApplicationContext getAppContext() {
        return appContext;
    }

    public void setAppContext(ApplicationContext appContext) {
        // the application context is fixed and not replaced
    }

}
