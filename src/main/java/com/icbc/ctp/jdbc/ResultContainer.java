/*
 * Holds extracted results keyed by their result definitions: a lazily created list per ResultList,
 * and a directly returned map for ResultObject values.
 */
package com.icbc.ctp.jdbc;

import com.icbc.ctp.jdbc.reader.ResultList;
import com.icbc.ctp.jdbc.reader.ResultObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultContainer 
{
	public Map<String, Object> resultMap = new HashMap<String, Object>();
	private Map<ResultList, List<Object>> resultLists = new HashMap<ResultList, List<Object>>();
	private Map<ResultObject, Object> resultObjects = new HashMap<ResultObject, Object>();

	
	public List<Object>  getListObject(ResultList resultList)
	{
		List<Object> r = null;
		r =  resultLists.get(resultList);
		// The first request for a key stores an empty list, so later calls share that same list.
		if(r==null)
		{
			r = new ArrayList<Object>();
			resultLists.put(resultList, r);
		}
		return r;
	}
	
	public Map<ResultObject, Object> getObjects()
	{
		return resultObjects;
	}
}
