/*
 * Caches, per DataSource, the host part of the JDBC URL its connections use. init fills the cache
 * from the JDBCTemplate's default data source and its named pool; getDataSourceIp(context, pd)
 * asks the template for the data source chosen for that context and procedure and fills the cache
 * on a miss. setJdbcTemplate must be called before either. Failed lookups return null and are not
 * cached, so they are retried on the next call; terminate empties the cache.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 每个dataSource，以及每个procedure的ip
 */
public class DataSourceIpManager {
	private static Log log = LogFactory.getCtpLog();
	private static DataSourceIpManager instance = new DataSourceIpManager();
	
	private JDBCTemplate jdbcTemplate;
	
	/**
	 * Keyed by the DataSource object itself; ConcurrentHashMap rejects null values, which is why
	 * only non-null hosts are stored.
	 */
	private ConcurrentHashMap<DataSource,String> mapPoolIP = new ConcurrentHashMap<DataSource,String>();

	private DataSourceIpManager(){
	}
	
	public static DataSourceIpManager getInstance() {
		return instance;
	}

	public void init(){
		String ip = null;
		
		DataSource ds = this.jdbcTemplate.getDataSource();
		Map<String,DataSource> dataSourcePool = this.jdbcTemplate.getDataSourcePool();
		
		if(ds != null){
			ip = getDataSourceIp(ds);
			if(ip != null){
				mapPoolIP.putIfAbsent(ds, ip);
				log.info("DataSourceIpManager.init", "add datasource ip="+ip);
			}
		}
		
		if(dataSourcePool != null){
			for(DataSource dataSource : dataSourcePool.values()){
				ip = getDataSourceIp(dataSource);
				if(ip != null){
					mapPoolIP.putIfAbsent(dataSource, ip);
					log.info("DataSourceIpManager.init", "add dataSourcePool ip="+ip);
				}
			}
		}
	}
	
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	//通过context和procedure获得ip地址
	public String getDataSourceIp(IContext context,ProcedureDefinition pd){
		String ip = null;
		
		DataSource ds = this.jdbcTemplate.getDataSource(context, pd);
		if(ds != null){
			// containsKey and get are separate steps; two threads missing at once may both open a
			// connection, and putIfAbsent keeps the first result.
			if(mapPoolIP.containsKey(ds)){
				ip = mapPoolIP.get(ds);
			}else{
				ip = getDataSourceIp(ds);
				if(ip != null){
					mapPoolIP.putIfAbsent(ds, ip);
					log.info("DataSourceIpManager.getDataSourceIp", "add dataSource ip="+ip);
				}
			}
		}
		
		return ip;
	}
	
	//通过ds获得ip地址
	private String getDataSourceIp(DataSource ds){
		String ip = null;
		
		Connection conn = null;
		try {
			// Opens a connection directly from ds, so the URL always belongs to ds, even under
			// an operation transaction or special connection.
			conn = ds.getConnection();
			String url = conn.getMetaData().getURL();
			ip = getIpFromUrl(url);
		} catch (Exception e) {
			log.error("DataSourceIpManager.getDataSourceIp","getConnection error",e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error("DataSourceIpManager.getDataSourceIp","close connection error",e);
				}
			}
		}
		
		return ip;
	}
	
	//从url中解析出ip
	// "jdbc:oracle:thin:@172.16.66.18:1521:orcl"
	// "jdbc:db2://127.0.0.1:6789/mindb2:currentSchema=aps;"
	// 不做URL合法合法检查
	private String getIpFromUrl(String url){
		// Strips everything up to "@" and up to "//", then drops the last two ":" segments. For
		// descriptor URLs, it then takes the text after "HOST=" up to the first ")".
		String ip = null;
		if(url != null){
			int start = url.indexOf("@");
			if(start != -1){
				url = url.substring(start+1);
			}
			start = url.indexOf("//");
			if(start != -1){
				url = url.substring(start+2);
			}
			int end = url.lastIndexOf(":");
			if(end != -1){
				url = url.substring(0,end);
			}
			end = url.lastIndexOf(":");
			if(end != -1){
				url = url.substring(0,end);
			}
			ip = url;
		}
		
		if(ip != null){
			// The search for "HOST=" ignores case by upper-casing a copy; a URL without it or
			// without ")" passes through unchanged.
			int start = ip.toUpperCase().indexOf("HOST=");
			if(start != -1){
				ip = ip.substring(start+5);
			}
			int end = ip.indexOf(")");
			if(end != -1){
				ip = ip.substring(0,end);
			}
		}
		
		return ip;
	}
	
	public void terminate() {
		mapPoolIP.clear();
	}

}
