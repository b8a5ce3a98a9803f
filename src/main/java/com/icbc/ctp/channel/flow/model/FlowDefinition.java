/*
 * Holds one parsed flow: its id, its version and three ordered lists of operations, views and
 * variables, which the XML handlers fill through the add methods while parsing. The getters return
 * the live lists and the setters replace them without copying, so changes made through either are
 * seen by toString. toString renders the flow as indented XML-like text.
 */
package com.icbc.ctp.channel.flow.model;

import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.util.DefinitionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @see IFlowDefinition
 */
public class FlowDefinition implements IFlowDefinition {

	/**
	 * 流程id
	 */
	private String id;
	/**
	 * 版本号
	 */
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 组件定义列表
	 */
	private List<SubOpDefinition> componentList = new ArrayList<SubOpDefinition>();

	/**
	 * 视图定义列表
	 */
	private List<ViewDefinition> viewList = new ArrayList<ViewDefinition>();

	/**
	 * 变量类型列表
	 */
	private List<VariableDefinition> variableList = new ArrayList<VariableDefinition>(5);

	@Override
	public void addOperation(SubOpDefinition definition) {
		componentList.add(definition);
	}

	@Override
	public void addView(ViewDefinition definition) {
		viewList.add(definition);

	}

	@Override
	public void addVariable(VariableDefinition varDefinition) {
		variableList.add(varDefinition);
	}

	@Override
	public String toString() {
		// The opening tag carries the id attribute as formatted by DefinitionUtil.printProperty;
		// each section below is written only when its list has items.
		StringBuffer sb = new StringBuffer("<flow");
		sb.append(DefinitionUtil.printProperty("id", id)).append(">\r\n");

		// The counter i finds the last item of each section so that one extra line break follows
		// it; it is reset before each section.
		int i = 0;
		if (componentList.size() > 0) {
			sb.append("\r\n\t<operations>\r\n");

			for (Iterator it = componentList.iterator(); it.hasNext();) {
				IDefinition definition = (SubOpDefinition) it.next();
				// Each line break inside a child's text gets two tabs after it, so a child
				// spanning lines a and b comes out as a, CRLF, two tabs, b, nested under its
				// section tag.
				String str = definition.toString().replaceAll("\r\n", "\r\n\t\t");

				sb.append(str);
				// For a two-item list, i is 0 and then 1, and the break is appended only after the
				// second item.
				if (i == componentList.size() - 1) {
					sb.append("\r\n");
				}
				i++;
			}
			sb.append("\r\n\t</operations>\r\n");
		}

		i = 0;
		if (viewList.size() > 0) {
			sb.append("\t<views>\r\n");
			for (Iterator it = viewList.iterator(); it.hasNext();) {
				IDefinition definition = (ViewDefinition) it.next();
				String str = definition.toString().replaceAll("\r\n", "\r\n\t\t");

				sb.append(str);
				if (i == viewList.size() - 1) {
					sb.append("\r\n");
				}
				i++;
			}
			sb.append("\t</views>\r\n");
		}

		i = 0;
		if (variableList.size() > 0) {
			sb.append("\t<variables>\r\n");

			for (VariableDefinition definition : variableList) {
				String str = definition.toString().replaceAll("\r\n", "\r\n\t\t");

				sb.append(str);
				if (i == variableList.size() - 1) {
					sb.append("\r\n");
				}
				i++;
			}
			sb.append("\t</variables>\r\n");
		}

		sb.append("</flow>");

		return sb.toString();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param flowId the id to set
	 */
	public void setId(String flowId) {
		this.id = flowId;
	}

	/**
	 * @return the componentList
	 */
	public List<SubOpDefinition> getComponentList() {
		return componentList;
	}

	/**
	 * @param operationList the componentList to set
	 */
	public void setComponentList(List<SubOpDefinition> operationList) {
		this.componentList = operationList;
	}

	/**
	 * @return the variableList
	 */
	public List<VariableDefinition> getVariableList() {
		return variableList;
	}

	/**
	 * @param variableList the variableList to set
	 */
	public void setVariableList(List<VariableDefinition> variableList) {
		this.variableList = variableList;
	}

	/**
	 * @return the viewList
	 */
	public List<ViewDefinition> getViewList() {
		return viewList;
	}

	/**
	 * @param viewList the viewList to set
	 */
	public void setViewList(List<ViewDefinition> viewList) {
		this.viewList = viewList;
	}

}
