/*
 * Acts as the single facade for building page-flow parts and for fetching pooled flows by name.
 * createComponent sends each definition to the flow, operation, view or variable factory by its
 * class. The flow, view and variable factories are given this facade, so when FlowFactory builds
 * children it calls back here to reach the right factory. createPageFlow does not build anything;
 * it looks up a ready PageFlow in the model pool by a URI derived from the flow name.
 */
package com.icbc.ctp.channel.flow.factory;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.flow.exceptions.CreateFlowException;
import com.icbc.ctp.channel.flow.impl.PageFlow;
import com.icbc.ctp.channel.flow.model.FlowDefinition;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.IDefinitionManager;
import com.icbc.ctp.core.factory.AComponentFactory;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.framework.resource.ext.pool.IModelPool;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class FlowAssemblyFactory extends AComponentFactory {

	private static Log ctpLog = LogFactory.getCtpLog(FlowAssemblyFactory.class);
	private FlowFactory flowFactory = null;
	private OpAssemblyFactory opFactory = null;
	private ViewFactory viewFactory = null;
	private VariableFactory variableFactory = null;
	private IDefinitionManager defManager = null;
	/**
	 * Lazily created shared instance; the null check in getInstance has no locking.
	 */
	private static FlowAssemblyFactory flowAssemblyFactory = null;

	public static FlowAssemblyFactory getInstance() {
		if (flowAssemblyFactory == null) {
			flowAssemblyFactory = new FlowAssemblyFactory();
		}
		return flowAssemblyFactory;
	}

	/**
	 * Wiring each sub-factory to this facade lets nested definitions inside a flow be dispatched
	 * back through createComponent.
	 */
	private FlowAssemblyFactory() {
		opFactory = OpAssemblyFactory.getInstance();

		flowFactory = new FlowFactory();
		flowFactory.setFacadeFactory(this);

		viewFactory = new ViewFactory();
		viewFactory.setFacadeFactory(this);

		variableFactory = new VariableFactory();
		variableFactory.setFacadeFactory(this);
	}

	/**
	 * Throws CTPRuntimeException with code CHANNEL_00047 and the flow name as argument when the
	 * pool has no PageFlow for the derived URI.
	 */
	public PageFlow createPageFlow(String flowName) {
		String modelURI = getModelURI(flowName);
		PageFlow pageflow = (PageFlow) IModelPool.INSTANCE.get(PageFlow.class, modelURI);
		if (pageflow == null) {
			RuntimeException ex = new CTPRuntimeException(EngineExceptionCode.CHANNEL_00047, "Fail to create PageFlow[" + flowName + "].",
					new Object[] { flowName }); 
			throw ex;
		} else {
			return pageflow;
		}
	}

	/**
	 * Lower-cases the name, turns dots into slashes and adds ".flowc", so "Com.App.Login" becomes
	 * "com/app/login.flowc".
	 */
	private String getModelURI(String flowName) {
		String modelURI = flowName.toLowerCase().replace('.', '/');
		modelURI += "." + "flowc";
		return modelURI;
	}

	/**
	 * Throws CreateFlowException with CHANNEL_00009 for any definition not of the four handled
	 * classes.
	 */
	@Override
	public Object createComponent(IDefinition definition) throws Exception {
		if (definition instanceof FlowDefinition) {
			return flowFactory.createComponent(definition);
		} else if (definition instanceof SubOpDefinition) {
			return opFactory.createComponent(definition);
		} else if (definition instanceof ViewDefinition) {
			return viewFactory.createComponent(definition);
		} else if (definition instanceof VariableDefinition) {
			return variableFactory.createComponent(definition);
		} else {
			throw new CreateFlowException(EngineExceptionCode.CHANNEL_00009,"not found right factory create pageflow'component。"); 
		}
	}

	/**
	 * Stays null unless setDefManager is called.
	 */
	public IDefinitionManager getDefManager() {
		return defManager;
	}

	public void setDefManager(IDefinitionManager defManager) {
		this.defManager = defManager;
	}

	public OpAssemblyFactory getOpFactory() {
		return opFactory;
	}

	public void setOpFactory(OpAssemblyFactory opFactory) {
		this.opFactory = opFactory;
	}

	public static void setCtpLog(Log ctpLog) {
		FlowAssemblyFactory.ctpLog = ctpLog;
	}

	public static Log getCtpLog() {
		return ctpLog;
	}

}
