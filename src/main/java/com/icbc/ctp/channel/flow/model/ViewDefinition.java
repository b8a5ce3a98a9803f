/*
 * Holds one view of a flow: its id, its type, an ordered list of params and a map of states keyed
 * by state name. toString renders them as indented XML-like text, the same way FlowDefinition does
 * for its sections. Getters and setters hand out and replace the collections themselves, not
 * copies.
 */
package com.icbc.ctp.channel.flow.model;

import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.util.DefinitionUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视图定义数据结构
 */
public class ViewDefinition implements IDefinition {
	
	
	/**
	 * 构造函数
	 */
	public ViewDefinition(){

	}
	
	/**
	 * View id
	 */
	private String id;
	
	/**
	 * view 类型
	 */
	private String type;
	
	/**
	 * param列表，用于保存view的所有param property
	 */
	private List<ParamDefinition> paramList = new Vector<ParamDefinition>();
	
	/**
	 * State Map<String(state的name),StateDefinition> ，用于保存view的所有state
	 */
	private Map<String,StateDefinition> stateMap = new ConcurrentHashMap<String,StateDefinition>();
	
	/**
	 * @return the stateMap
	 */
	public Map<String, StateDefinition> getStateMap() {
		// The live map is returned; putting a second state under an existing name replaces the
		// first, and the default ConcurrentHashMap rejects null names and null states.
		return stateMap;
	}

	/**
	 * @param stateMap the stateMap to set
	 */
	public void setStateMap(Map<String, StateDefinition> stateMap) {
		this.stateMap = stateMap;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}


	@Override
	public String toString() {
        StringBuffer sb = new StringBuffer("\r\n<view");
        sb.append(DefinitionUtil.printProperty("id", id)).append(DefinitionUtil.printProperty("type", type)).append(">\r\n");
        
        int i = 0;
        if(paramList.size() > 0){
        	sb.append("\t<params>\r\n");
        	for(ParamDefinition paramDefinition: paramList) {
        		// The nested lines of each param get two extra tabs so they sit under the params
        		// tag.
        		String str = paramDefinition.toString().replaceAll("\r\n", "\r\n\t\t");
        		sb.append(str);
        		if (i == paramList.size() - 1)
        			sb.append("\r\n");
				i++;
        	}
        	sb.append("\t</params>\r\n");
        }
        i = 0;
        // States come out in the map's iteration order, which a ConcurrentHashMap does not tie to
        // insertion order, so the printed order can differ from the file.
        if(stateMap.size() > 0){
        	sb.append("\t<states>\r\n");
        	for(StateDefinition stateDefinition: stateMap.values()) {
        		String str = stateDefinition.toString().replaceAll("\r\n", "\r\n\t\t");
        		sb.append(str);
        		if (i == stateMap.size() - 1)
        			sb.append("\r\n");
				i++;
        	}
        	sb.append("\t</states>\r\n");
        }

        // The closing tag is preceded by a line break, matching the one that opens the text.
        sb.append("\r\n</view>");
        return sb.toString();
	}
	
	/**
	 * @return the paramList
	 */
	public List<ParamDefinition> getParamList() {
		return paramList;
	}

	/**
	 * @param paramList the paramList to set
	 */
	public void setParamList(List<ParamDefinition> paramList) {
		this.paramList = paramList;
	}
}
