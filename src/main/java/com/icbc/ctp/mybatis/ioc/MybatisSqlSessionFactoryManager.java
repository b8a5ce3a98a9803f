/*
 * Builds and holds one MyBatis SqlSessionFactory for the process. initialize() must run before
 * getSqlSessionFactory returns anything but null. It lists the Mapper.xml files under the
 * application's contributions path, builds a Configuration from environment properties, parses
 * every mapper into it and only then builds the factory. The environment's data source is a
 * placeholder, because callers open sessions on connections they obtain themselves. The instance
 * is a lazily created singleton, and setSqlSessionFactory replaces the held factory directly.
 */
package com.icbc.ctp.mybatis.ioc;

import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.mybatis.interceptor.MybatisInterceptor;
import com.icbc.ctp.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class MybatisSqlSessionFactoryManager {
	
	private MybatisSqlSessionFactoryManager() { 
	}
	
	private static MybatisSqlSessionFactoryManager instance = null;
	
	public static MybatisSqlSessionFactoryManager getInstance() {
		if(instance == null)
			instance = new MybatisSqlSessionFactoryManager();
		return instance;
	}
	
	/**
	 * Null until initialize(File[], Configuration) completes or a factory is set. A mapper that
	 * fails to parse leaves the previous value in place.
	 */
	private SqlSessionFactory sqlSessionFactory = null;
	
	
	public void initialize() throws Exception {
		File[] mapperXmlFiles = getMapperXmlFiles();
		Configuration configuration = initConfiguration();
		initialize(mapperXmlFiles, configuration);
	}
	
	/**
	 * Lists all files ending in "Mapper.xml" below the contributions path.
	 */
	private File[] getMapperXmlFiles() {
		List<String> mapperXmlExtList = new ArrayList<String>();
		mapperXmlExtList.add("Mapper.xml");
		File mapperXmlDir = new File(ApplicationContext.getInstance().getContributionsPath());
		File[] mapperXmlFiles = FileUtil.getInstance().listFileByExt(mapperXmlDir, mapperXmlExtList, true);
		return mapperXmlFiles;
	}
	
	/**
	 * Builds the configuration; the real connections are supplied per call,
	 * so the environment only carries a placeholder data source.
	 */
	public Configuration initConfiguration() throws Exception {
		Environment environment = new Environment("CTP_Mybatis", new JdbcTransactionFactory(), new NullDataSource());
		
		Configuration configuration = new Configuration(environment);
		
		// Both lazy-loading flags default to false. Boolean.valueOf yields true only for "true" in
		// any letter case, so any other value, such as "yes", turns the feature off.
		boolean lazyLoadingEnabled = false;
		String mybatisLazyLoadingEnabled = EnvProperties.getInstance().getUseTrim("mybatisLazyLoadingEnabled");
		if(mybatisLazyLoadingEnabled != null) {
			lazyLoadingEnabled = Boolean.valueOf(mybatisLazyLoadingEnabled);
		}
		configuration.setLazyLoadingEnabled(lazyLoadingEnabled);
		
		boolean aggressiveLazyLoading = false;
		String mybatisAggressiveLazyLoading = EnvProperties.getInstance().getUseTrim("mybatisAggressiveLazyLoading");
		if(mybatisAggressiveLazyLoading != null) {
			aggressiveLazyLoading = Boolean.valueOf(mybatisAggressiveLazyLoading);
		}
		configuration.setAggressiveLazyLoading(aggressiveLazyLoading);
		// newInstance needs MybatisInterceptor to have an accessible no-argument constructor; its
		// failures leave this method as Exception.
		configuration.addInterceptor((Interceptor) MybatisInterceptor.class.newInstance());
		return configuration;
	}
	
	
	public void initialize(File[] mapperXmlFiles, Configuration configuration)throws FileNotFoundException, IOException {
		InputStream inputStream = null;
		// Adds one for the separator so the resource name becomes the path relative to the
		// contributions directory, given each listed path begins with that directory. For example,
		// with contributions path /app/contrib (12 characters) the file
		// /app/contrib/user/UserMapper.xml becomes user/UserMapper.xml.
		int contributionsPathLength = ApplicationContext.getInstance().getContributionsPath().length() + 1;
		for(File mapperXmlFile : mapperXmlFiles) {
			inputStream = new FileInputStream(mapperXmlFile);
			try {
				String mapperXmlFilePath = mapperXmlFile.getPath();
				String resource = mapperXmlFilePath.substring(contributionsPathLength);
				// Mappers are parsed in listed order into one shared configuration, each under its
				// relative resource name and sharing the configuration's SQL fragment map.
				new XMLMapperBuilder(inputStream, configuration, resource, configuration.getSqlFragments()).parse();
			} finally {
				inputStream.close();
			}
		}
		
		SqlSessionFactoryBuilder builder = new SqlSessionFactoryBuilder();
		// Built only after all mappers are parsed, so every statement id is registered before the
		// factory can be obtained.
		sqlSessionFactory = builder.build(configuration);
	}
	
	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}
}
