/*
 * Turns a StateDefinition into a State: next must not be blank, and condition is copied as is,
 * even when null.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.exception.DefinitionSyntaxError;
import com.icbc.ctp.core.impl.State;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

/**
 * 功能描述: StateFactory 主要负责状态的工厂类
 */
public class StateFactory extends AComponentFactory {

    /**
     * 根据状态定义创建状态
     */
    @Override
    public Object createComponent(IDefinition definition) throws DefinitionSyntaxError {
        StateDefinition stateDef = (StateDefinition) definition;
        String next = stateDef.getNext();
        // Without a next target the state could not route execution, so a blank value fails as
        // CORE_00068.
        if (next == null || next.trim().length() == 0) {
            throw new DefinitionSyntaxError(EngineExceptionCode.CORE_00068, "state's attribute next is null");
        }

        // Not validated here; a null or blank condition is stored unchanged.
        String condition = stateDef.getCondition();

        State state = new State();
        state.setDefinition(stateDef);
        state.setNext(next);
        state.setCondition(condition);
        return state;
    }

}
