package com.icbc.ctp.channel.flow.factory;

import com.icbc.ctp.channel.flow.exceptions.CreateFlowException;
import com.icbc.ctp.channel.flow.impl.PageFlow;
import com.icbc.ctp.channel.flow.model.FlowDefinition;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.factory.AComponentFactory;
import com.icbc.ctp.core.impl.Variable;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds a PageFlow from a flow definition in three passes: operation components, then views, then
 * variables. Each child is created through the facade factory, so it must be set before use. Each
 * pass rejects a repeated key with its own error code.
 */
public class FlowFactory extends AComponentFactory {

	@Override
	public Object createComponent(IDefinition def) throws Exception {
		FlowDefinition defModel = (FlowDefinition) def;
		PageFlow pageFlow = new PageFlow();
		pageFlow.setDefinition(defModel);
		// An id that is null or only whitespace fails with CHANNEL_00010 after the definition is
		// attached but before anything is added.
		if (defModel.getId() == null || defModel.getId().trim().length() == 0)
			throw new CreateFlowException(EngineExceptionCode.CHANNEL_00010,"pageflow's id can't be null"); 
		pageFlow.setId(defModel.getId());
		pageFlow.setVersion(defModel.getVersion());

		Iterator it = defModel.getComponentList().iterator();
		while (it.hasNext()) {
			// Each entry of the component list is cast to SubOpDefinition, so the facade routes it
			// to the operation factory.
			SubOpDefinition childDef = (SubOpDefinition) it.next();
			IComponent childComponent = (IComponent) getFacadeFactory()
					.createComponent(childDef);
			Map<String, IComponent> componentMap = pageFlow.getComponentMap();
			String id = childComponent.getId();
			// Components are keyed by the id of the built component. A second component with the
			// same id fails with CHANNEL_00011 and leaves the first in place.
			if (componentMap.containsKey(id)) {
				throw new CreateFlowException(EngineExceptionCode.CHANNEL_00011,
						"have the same id in pageflow,id=" + id,new Object[]{id} ); 
			} else {
				pageFlow.addComponent(id, childComponent);
			}
		}

		Iterator viewIt = defModel.getViewList().iterator();
		while (viewIt.hasNext()) {
			ViewDefinition viewDef = (ViewDefinition) viewIt.next();
			// The view factory hands back the validated definition itself, so the viewer map holds
			// ViewDefinition objects keyed by view id. A duplicate id gives CHANNEL_00012.
			ViewDefinition viewer = (ViewDefinition) getFacadeFactory()
					.createComponent(viewDef);
			Map<String, ViewDefinition> viewerMap = pageFlow.getViewerMap();
			String id = viewer.getId();
			if (viewerMap.containsKey(id)) {
				throw new CreateFlowException(EngineExceptionCode.CHANNEL_00012,
						"viewer have the same id in pageflow,id=" + id,new Object[]{id} );
			} else {
				pageFlow.addViewer(id, viewer);
			}
		}

		Iterator varIt = defModel.getVariableList().iterator();
		while (varIt.hasNext()) {
			VariableDefinition varDef = (VariableDefinition) varIt.next();
			Variable variable = (Variable) getFacadeFactory().createComponent(
					varDef);
			String name = variable.getName();
			// Variables are keyed by name, not id. A repeated name gives CHANNEL_00013 with the
			// name as argument.
			if (pageFlow.getVariablesMap().containsKey(name)) {
				throw new CreateFlowException(EngineExceptionCode.CHANNEL_00013,
						"Variables have the same name in pageflow,name="
								+ name,new Object[]{name});
			} else {
				pageFlow.addVariable(variable.getName(), variable);
			}
		}

		return pageFlow;
	}

}
