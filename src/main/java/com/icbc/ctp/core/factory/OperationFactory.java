/*
 * Builds an Operation from an OperationDefinition. A global-transaction operation that contains a
 * local transaction-begin step is rejected, and so is a blank type. The NEW_OPERATION kind yields
 * a plain Operation; any other kind yields a CTEOperation with a Context, optionally an instance
 * of a generated Context subclass cached per type. Scalar settings are copied next. Each child
 * step is then built through the facade factory, requiring unique step ids and, when dynamic
 * update is enabled, registering class-to-step relations. Inputs, outputs, attributes and
 * variables follow. Errors are reported as CreateOperationException, codes CORE_00058 to 00062.
 */
package com.icbc.ctp.core.factory;

import com.icbc.cte.base.CTEOperation;
import com.icbc.cte.base.Context;
import com.icbc.ctp.classloader.OpIdAndOpStepIdReferenceRelation;
import com.icbc.ctp.core.IDefinitionManager;
import com.icbc.ctp.core.IExecutable;
import com.icbc.ctp.core.exception.CreateOperationException;
import com.icbc.ctp.core.impl.DefaultComponent;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.impl.OperationAutoScanDefManager;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.impl.Variable;
import com.icbc.ctp.core.impl.proxy.IContextEnhancer;
import com.icbc.ctp.core.impl.proxy.cache.IOpSubContextCache;
import com.icbc.ctp.core.model.AttributeDefinition;
import com.icbc.ctp.core.model.IComponentDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.JavaStepDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.core.model.OperationDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.util.commons.beanutils.BeanUtils;
import com.icbc.ctp.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OperationFactory extends AComponentFactory {

    /**
     * 局部事务的类型LOCAL_TRANSACTION_STEP
     */
    public static final String LOCAL_TRANSACTION_STEP =
        "com.icbc.ctp.jdbc.tc.opsteps.TransactionBeginOpStep";



    /**
     * Cancel opstep 显式Cancel接口
     */
    public static final String CANCEL_STEP_INTERFACE = "com.icbc.ctp.core.IOpStepCancel";

    /**
     * operation definition manager
     */
    private IDefinitionManager defManager = new OperationAutoScanDefManager();

    /**
     * Operation engine 创建OperationFactory工厂类的构造器
     */
    public OperationFactory() {
    }

    /**
     * The checks run before any object is built, so an invalid definition never yields a partially
     * constructed operation.
     */
    @Override
    public Operation createComponent(IDefinition definition) throws CreateOperationException {

        // 类型转换
        OperationDefinition opDef = (OperationDefinition) definition;
        // A global-transaction operation may not contain a TransactionBeginOpStep step; see
        // isValidateGlobalOperation.
        if (!isValidateGlobalOperation(opDef)) {
            throw new CreateOperationException(EngineExceptionCode.CORE_00058, "GlobalTransaction op not valid",
                new Object[]{opDef.getId()});
        }

        // 检查 opDef 的 op type值不能为空
        String type = opDef.getType();
        // The type is mandatory because it also serves as the fallback id, the dynamic context key
        // and the basis for the relation key below.
        if (type == null || type.trim().length() == 0) {
               throw new CreateOperationException(EngineExceptionCode.CORE_00059,
                   "Operation file's type attr can not be null", new Object[]{opDef.getId()});
        }

        // 创建Operation, 判断是否是cte的Operation
        Operation operation = null;
        // Any op type other than NEW_OPERATION produces a CTEOperation, which additionally needs a
        // Context before use.
        if (opDef.getOpType() == Operation.NEW_OPERATION) {
            operation = new Operation();
        } else {
            operation = new CTEOperation();
            //set user context
            try {                
                String isDynCreateSubContext = null;
                try {
                    // Any Throwable here, for example a missing key making toString fail on null,
                    // is swallowed and leaves the value null, which the next line turns into
                    // "false".
                    isDynCreateSubContext = PropertyConfigurer.getPros().get("isDynCreateSubContext").toString().trim();
                } catch (Throwable t) {
                    ;
                }
                if (StringUtil.isNullOrBlank(isDynCreateSubContext)) isDynCreateSubContext = "false";
                
                Context context = new Context();
                CTEOperation op = (CTEOperation)operation;
                // The generated Context subclass is created once per operation type and cached, so
                // later creations reuse it. Any exception in this block fails the creation of the
                // operation.
                if( Boolean.valueOf(isDynCreateSubContext) ){
                    // 从代理中获取 Op Sub Context 动态类
                    Class<?> clazz = IOpSubContextCache.Instance.getOpContext(type);
                    // A cache miss generates the subclass for this operation type from Context and
                    // registers it, so later creations of the same type find it in the cache.
                    if(null == clazz){
                        clazz = IContextEnhancer.Instance.getDynClassWithOpName(Context.class, type);
                        IOpSubContextCache.Instance.registOpContext(type, clazz);
                    }
                    // The generated class must have a no-argument constructor; failures land in
                    // the catch below as CORE_00062.
                    context = (Context)clazz.newInstance();
                }
                op.setContext(context);
            } catch (Exception e) {
                throw new CreateOperationException(EngineExceptionCode.CORE_00062, "Create operation " + type + "error", e,
                    new Object[]{type, e.getMessage()});
            }
        }

        operation.setDefinition(opDef);
        operation.setType(type);

        // A blank id falls back to the type, e.g. type "com.x.Pay" with no id gets the id
        // "com.x.Pay".
        String id = opDef.getId();
        if (id == null || id.trim().length() == 0) {
            id = type;
        }
        operation.setId(id);

        operation.setMaxParallel(opDef.getMaxParallel());
        operation.setVersion(opDef.getVersion());
        operation.setGlobalTransaction(opDef.isGlobalTransaction());
        operation.setExceptionOp(opDef.getExceptionOp());

        try
        {
            ArrayList<IComponentDefinition> opstepList = new ArrayList<IComponentDefinition>();
            // The empty list created on the previous line is replaced at once by the definition's
            // own list.
            opstepList = opDef.getOpsteps();
            for (IComponentDefinition opstepDef: opstepList) {
                // Child definitions may be of different kinds; the facade factory picks the
                // matching factory, and every result is treated as a DefaultComponent.
                DefaultComponent opstep = (DefaultComponent) getFacadeFactory().createComponent(opstepDef);
                Map<String, IExecutable> m = operation.getOpstepMap();
                String _id = opstep.getId();
                // The duplicate check runs before addComponent, so the first step with a given id
                // stays registered and creation fails as CORE_00060.
                if (m.containsKey(_id)) {
                    throw new CreateOperationException(EngineExceptionCode.CORE_00060, "Two opstep have the same id in one operation ,id="+_id,
                            new Object[]{type,_id});
                }
                operation.addComponent(_id, opstep);
                // Gives each step a back-reference to its owning operation.
                opstep.setParent(operation);

                // 解析到所有类与op、opstep、opstepDefinition的关系表中
                {
                    // Read again for every step; only "true" in any letter case enables the
                    // relation tracking below.
                    String enableDynamic = (String) PropertyConfigurer.getPros().get("enableDynamicUpdate");
                    if ("true".equalsIgnoreCase(enableDynamic)) {
                        // Tracked only for NEW_OPERATION operations whose step is an
                        // OpStepDefinition or a JavaStepDefinition; other step kinds are not
                        // recorded.
                        if (opDef.getOpType() == Operation.NEW_OPERATION && //仅支持新的（即opg文件）的情况
                            ((opstepDef instanceof OpStepDefinition) ||
                            (opstepDef instanceof JavaStepDefinition))
                        ) {
                            String classname = opstepDef.getType();
                            // Type is known to be non-blank here, so this never yields null, e.g.
                            // "com.x.Pay" becomes "com/x/Pay.opg".
                            String opId = changeIdToModelStr(opDef.getType());

                            OpIdAndOpStepIdReferenceRelation reference = OpIdAndOpStepIdReferenceRelation.getInstance();
                            Map<String, IDefinition> opStepDefinition = reference.getOpAndJavaStepDefinition();
                            // One list per step class name collects every operation-and-step key
                            // that uses that class, created on first use.
                            List<String> list = (List<String>) reference.getClassAndOpRelation().get(classname);
                            if (null == list) {
                                list = new ArrayList<String>();
                                reference.getClassAndOpRelation().put(classname, list);
                            }
                            // The key joins model path and step id, e.g. "com/x/Pay.opg$step1";
                            // the same key maps to the step definition in the shared definition
                            // table.
                            String key = opId + "$" + _id;
                            list.add(key);
                            opStepDefinition.put(key, opstepDef);
                        }
                    }
                }

            }
            // With no steps, execution is pointed straight at END.
            if (opstepList.size() == 0) {
                // 需要将END直接设为第一个OpStep
                operation.setFirstOpStep("END");
            }

            ArrayList<InputDefinition> inputList = opDef.getInputs();
            for (InputDefinition i: inputList) {
                InputParameter input = (InputParameter) getFacadeFactory().createComponent(i);
                operation.getInputMap().put(i.getName(), input);
            }
            ArrayList<OutputDefinition> outputList = opDef.getOutputs();
            for (OutputDefinition o: outputList) {
                OutputParameter output = (OutputParameter) getFacadeFactory().createComponent(o);
                operation.getOutputMap().put(o.getName(), output);
            }

            ArrayList<AttributeDefinition> attrList = null;
            attrList = opDef.getAttributes();
            // Each attribute is converted from its string value and set as a bean property on the
            // operation; see setAttribute.
            for (AttributeDefinition a: attrList) {
                setAttribute(operation, a);
            }

            for (VariableDefinition v: opDef.getVariables()) {
                Variable var = (Variable) getFacadeFactory().createComponent(v);
                String name = var.getName();
                // Variable names must be unique within an operation; a repeat fails with
                // CORE_00061 instead of replacing the first variable.
                if (operation.getVariablesMap().containsKey(name)) {
                    throw new CreateOperationException(EngineExceptionCode.CORE_00061, "variable name is same,name=" + name, new Object[]{operation.getType(), name});
                }
                operation.getVariablesMap().put(var.getName(), var);
            }
        } catch (CreateOperationException e) {
            // Keeps the specific codes 00060 and 00061 and any nested CreateOperationException
            // intact.
            throw e;
        } catch (Exception e) {
            // Any other failure while building children, attributes or variables is reported as
            // CORE_00062, the same code used for Context creation.
            throw new CreateOperationException(EngineExceptionCode.CORE_00062, "Create operation " + type + "error", e,
                new Object[]{type, e.getMessage()});
        }
        return operation;
    }

    /**
     * Maps a dotted operation type to a slash-separated path with the ".opg" suffix; a null or
     * blank type returns null.
     */
    private String changeIdToModelStr(String type) {
        if (!StringUtil.isNullOrBlank(type)) {
            String modelStr = type.replace(".", "/").concat(".opg");
            return modelStr;
        }
        return null;
    }

    // for AttributeDefinition
    private void setAttribute(Operation op, AttributeDefinition attrDef) throws Exception {
        // An attribute with a blank name or type is skipped without error.
        String name = attrDef.getName();
        if (name == null || name.trim().length() == 0) {
            return;
        }
        String type = attrDef.getType();
        if (type == null || type.trim().length() == 0) {
            return;
        }

        String valueStr = attrDef.getValue();
        // ParameterType.whichType chooses the converter from the declared type string, and the
        // converted value is then set through BeanUtils on the property named name.
        Object value = ParameterType.whichType(type).convertValue(valueStr);
        BeanUtils.setProperty(op, name, value);
    }

    public IDefinitionManager getDefManager() {
        return defManager;
    }

    public void setDefManager(IDefinitionManager defManager) {
        // the definition manager is fixed and not replaced
    }

    /**
     * A non-global operation is always valid; a global one is invalid as soon as any step's type
     * equals LOCAL_TRANSACTION_STEP, e.g. steps [A, TransactionBeginOpStep] give false.
     */
    private boolean isValidateGlobalOperation(OperationDefinition opDefinition) {
        boolean flag = true;
        if (opDefinition.isGlobalTransaction()) {
            for(IComponentDefinition opStepDefinition : opDefinition.getOpsteps()){
                if (OperationFactory.LOCAL_TRANSACTION_STEP.equals(opStepDefinition.getType())) {
                    flag = false;
                    break;
                }
            }
            return flag;
        } else {
            return true;
        }
    }

}
