/*
 * Reads and writes subscriber rows through named MyBatis statements, converting between
 * SubscriberInfo and SubscriberTableModel. Event-name arrays are stored as comma-joined strings,
 * and detail info is stored as XML produced and parsed by a resolver chosen by protocol.
 * DBEventSubscribe uses preLoad to fill its cache, get on a cache miss, put on subscribe and
 * remove on unsubscribe, while queryAll reads every row without a limit. The two bulk reads turn a
 * TranFailException into an empty map, whereas get, put and remove raise IllegalStateException.
 */
package com.icbc.ctp.engine.event.persistence.db.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberDetailInfoResolverManager;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.mybatis.javastep.MybatisJavaStep;
import com.icbc.ctp.utility.StringUtil;
import com.icbc.ctp.utility.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class SubscriberInfoCacheLoader{
    
	   private static Log log = LogFactory.getLog(SubscriberInfoCacheLoader.class);
	   
	   private static final String NAMESPACE = "com.icbc.ctp.engine.event.persistence.db.impl.";

	   private static final String QUERY_ALL_NAMINGSQL = NAMESPACE + "btp__queryAllSubscriber";
	    
	   private static final String QUERY_BY_ID_NAMINGSQL = NAMESPACE + "btp__querySubscriberById";
	   
	   private static final String DELETE_BY_ID_NAMINGSQL = NAMESPACE + "btp__deleteSubscriberById";
	   
	   private static final String UPDATE_BY_ID_NAMINGSQL = NAMESPACE + "btp__updateSubscriberById";
	   
	   private static final String INSERT_NAMINGSQL = NAMESPACE + "btp__insertEventSubscriber";
	   
	   private static final String DEFAULT_DATASOURCE="ORACLEJDBC";
	   
	    public Map<String, SubscriberInfo> preLoad() {
	        Map<String, SubscriberInfo> subscriberInfoMap = new HashMap<String, SubscriberInfo>();
	        try {
				// Loads at most CACHE_MAX_SIZE rows, from the first. Errors leave the map empty.
				List<Object> list =   new MybatisJavaStep().selectList(QUERY_ALL_NAMINGSQL, DEFAULT_DATASOURCE, null, 0, DBEventSubscribe.CACHE_MAX_SIZE);
				SubscriberInfo[] infos = fromSubscriberTableModel(list);
				for (SubscriberInfo info : infos) {
					// If two rows share a subscriber id, the later row replaces the earlier one in
					// the map.
					subscriberInfoMap.put(info.getSubscriberId(), info);
				}
			} catch (TranFailException e) {
				e.printStackTrace();
			}
	       return subscriberInfoMap;
	    }

	    public Map<String, SubscriberInfo> queryAll() {
	        Map<String, SubscriberInfo> subscriberInfoMap = new HashMap<String, SubscriberInfo>();
	        try {
				// Unlike preLoad, no offset or limit is passed, so every subscriber row is read.
				List<Object> list =  new MybatisJavaStep().selectList(QUERY_ALL_NAMINGSQL, DEFAULT_DATASOURCE, null);
				SubscriberInfo[] infos = fromSubscriberTableModel(list);
				for (SubscriberInfo info : infos) {
					subscriberInfoMap.put(info.getSubscriberId(), info);
				}
			} catch (TranFailException e) {
				e.printStackTrace();
			}
	       return subscriberInfoMap;
	    }
	    
	    private SubscriberInfo[] fromSubscriberTableModel(List<Object> list){
	    	List<SubscriberInfo> infoList = new ArrayList<SubscriberInfo>();
	    	if(list!=null){
	    		for (Object o : list) {
					// Rows that are not SubscriberTableModel instances are skipped without notice.
					if(o != null && o instanceof SubscriberTableModel){
						SubscriberTableModel model = (SubscriberTableModel)o;
						 SubscriberInfo info = new SubscriberInfo();
					     info.setSubscriberId(model.getSubscriberId());
					     // A stored "a,b" becomes {"a","b"}, and a null column becomes an empty
					     // array rather than null.
					     info.setIncludeEvents(model.getIncludeEvents()==null?new String[0]:model.getIncludeEvents().split(","));
					     info.setExcludeEvents(model.getExcludeEvents()==null?new String[0]:model.getExcludeEvents().split(","));
					     // A detail-info failure, such as bad XML or an unknown protocol, is
					     // logged and the subscriber is still returned, only without detail info.
					     try{
					    	 Element elem = XmlUtil.parseString(model.getSubscriberDetailInfo()).getDocumentElement();
					    	 String protocol = elem.getAttribute("protocol");
					    	 info.setDetailInfo(SubscriberDetailInfoResolverManager.getInstance().getResolver(protocol).fromXml(elem));
					     }
					     catch(Exception e){
					    	 log.error("Subscriber[{0}] detail info is error!",new Object[]{model.getSubscriberId()},e);
					     }
					     infoList.add(info);
					}
				}
	    	}
	    	return infoList.toArray(new SubscriberInfo[0]);
	    }

	    public SubscriberInfo get(String subscriberId) {
	    	List<Object> list = null;
			try {
				// A database error is raised, not returned as null, so it is not taken for not found.
				list = new MybatisJavaStep().selectList(QUERY_BY_ID_NAMINGSQL, DEFAULT_DATASOURCE, subscriberId);
			} catch (TranFailException e) {
				throw new IllegalStateException("Query subscriber[" + subscriberId + "] failed!", e);
			}
			SubscriberInfo[] infos = fromSubscriberTableModel(list);
			// Only the first row is used when the id matches more than one.
			return (infos==null||infos.length==0)?null:infos[0];
	    }

	    public void put(String subscriberId, SubscriberInfo info) {

	    	// concat returns null for a null or empty array or for all-blank entries, so such a
	    	// subscriber is rejected here before any database access.
	    	String includeEvents = concat(info.getIncludeEvents(), ",");
	        if(StringUtil.isNullOrBlank(includeEvents)){
	        	   throw new IllegalArgumentException("IncludeEvents is null!");
	        }

	        // Exclude events are optional; with none given, the column is written as null.
	        String excludeEvents = concat(info.getExcludeEvents(),",");

	        SubscriberTableModel tableModel = new SubscriberTableModel();
	        tableModel.setSubscriberId(subscriberId);
	        tableModel.setIncludeEvents(includeEvents);
	        tableModel.setExcludeEvents(excludeEvents);
	        // Detail info is written for a new row and on an update alike.
	        tableModel.setSubscriberDetailInfo(info.getDetailInfo() == null?null:SubscriberDetailInfoResolverManager.getInstance().getResolver(info.getDetailInfo().getProtocol()).toXml(info.getDetailInfo()));
	        try {
				// The lookup decides between insert and update; an IllegalStateException from get
				// is not caught here and reaches the caller.
				if(get(subscriberId) == null){
					new MybatisJavaStep().insert(INSERT_NAMINGSQL, DEFAULT_DATASOURCE, tableModel);
				}
				else{
					new MybatisJavaStep().update(UPDATE_BY_ID_NAMINGSQL, DEFAULT_DATASOURCE, tableModel);
				}
			} catch (TranFailException e) {
				throw new IllegalStateException("Save subscriber[" + subscriberId + "] failed!", e);
			}
	    }
	    
	    /**
	     * Joins the non-blank entries with the separator, so {"a"," ","b"} with "," becomes "a,b",
	     * and a list with no non-blank entries gives null.
	     */
	    private String concat(String[] array,String split){
	    	if(array == null || array.length == 0){
	    		return null;
	    	}
	    	StringBuilder buf = new StringBuilder();
	    	for (String s : array) {
	    		if(StringUtil.isNotNullAndBlank(s)){
	    			buf.append(split).append(s);
	    		}
			}
	    	// Each entry was prefixed with the separator, so dropping one leading character
	    	// removes the first; this strips the whole separator only when it is one character
	    	// long, as the "," used by put is.
	    	return buf.length()>0?buf.substring(1):null;
	    }

	    /**
	     * The key must be a non-null String. The result is always null, and database errors are
	     * raised as IllegalStateException.
	     */
	    public SubscriberInfo remove(Object key) {
	       if(key == null){
	    	   throw new IllegalArgumentException("key is null!");
	       }
	       if(!(key instanceof String)){
	    	   throw new IllegalArgumentException("key is not String!");
	       }
	       try {
			   new MybatisJavaStep().delete(DELETE_BY_ID_NAMINGSQL, DEFAULT_DATASOURCE, key);
			} catch (TranFailException e) {
				throw new IllegalStateException("Delete subscriber[" + key + "] failed!", e);
			}
	       return null;
	    }

}
