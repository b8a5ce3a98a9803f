/*
 * Locates a provider class and instantiates it, trying three sources in order: a system property
 * named by the factory id, the first class name in the META-INF/services resource for that id, and
 * the given default name. The first source that yields a name wins, and later sources are not
 * consulted. find picks the class name, and newInstance loads that class and calls its no-argument
 * constructor. Any failure during instantiation is wrapped in a RuntimeException.
 */
package com.icbc.ctp.engine.event.spi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * 工厂查询器。
 * 
 */
public class FactoryFinder
{
	/**
	 * 查询工厂。
	 * 
	 * 查询路径：
	 * 1. 系统属性环境(System.getProperty(factoryId))
	 * 2. 类加载路径下的"META-INF/services/"目录下的工厂类指定配置文件
	 * 		(classLoader.getResource("META-INF/services/" + factoryId))
	 * 3. 缺省的工厂类(defaultFactoryClassName)
	 * 
	 * @param <T>
	 *            泛型类型。
	 * @param factoryId
	 *            工厂类 <b>唯一</b> 标识。使用工厂类全名。
	 * @param defaultFactoryClassName
	 *            缺省的工厂类名称。
	 * @param classLoader
	 *            类加载路径。
	 * @return 泛型实例。
	 * 
	 * @exception RuntimeException 
	 * 		如果实例化工厂类过程，引发异常，则 <code>RuntimeException</code> 异常。
	 */
	public static <T> T find(final String factoryId,
			final String defaultFactoryClassName, final ClassLoader classLoader)
	{
		String factoryClassName = null;
		// 1. 系统属性环境。
		factoryClassName = AccessController
				.doPrivileged(new PrivilegedAction<String>()
				{
					public String run()
					{
						return System.getProperty(factoryId);
					}
				});
		if (factoryClassName != null)
		{
			// The cast is unchecked, so a class of the wrong type only fails with
			// ClassCastException where the caller assigns the result.
			return (T) newInstance(factoryClassName, classLoader);
		}

		// 2. 类加载路径下的"META-INF/services/"目录下的工厂类指定配置文件
		String resourceName = "META-INF/services/" + factoryId;
		// Only the first resource the loader finds is read; other resources with the same name on
		// the class path are ignored.
		URL url = classLoader.getResource(resourceName);

		if (url != null)
		{
			BufferedReader reader = null;
			try
			{

				reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
				while (true)
				{
					String line = reader.readLine();
					if (line == null)
					{
						break;
					} else
					{
						line = line.trim();
						// Lines are trimmed first, so an indented '#' line still counts as a
						// comment. The first remaining line is taken whole as the class name.
						if (line.startsWith("#") || "".equals(line))
						{
							continue;
						} else
						{
							factoryClassName = line;
							break;
						}
					}
				}
				// 配置文件中没有有效的类名时，继续使用缺省的工厂类。
				if (factoryClassName != null)
				{
					return (T) newInstance(factoryClassName, classLoader);
				}
			} catch (IOException e)
			{
				throw new RuntimeException("Read url '" + url + "' error, "
						+ e.getMessage(), e);
			} finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// 3. 缺省的工厂类。
		if (defaultFactoryClassName != null && defaultFactoryClassName.trim().length() > 0)
		{
			return (T) newInstance(defaultFactoryClassName, classLoader);
		}

		// 都没有。
		return null;
	}

	public static Object newInstance(String className, ClassLoader classLoader)
	{
		if (className == null)
		{
			throw new NullPointerException("class-name is null.");
		}
		Class<?> providerClass;
		try
		{
			if (classLoader == null)
			{
				providerClass = Class.forName(className);
			} else
			{
				try
				{
					providerClass = classLoader.loadClass(className);
				} catch (ClassNotFoundException x)
				{
					// When the given loader misses, the loader that loaded FactoryFinder is tried
					// instead. Any error message then names this fallback loader, not the one
					// passed in.
					classLoader = FactoryFinder.class.getClassLoader();
					providerClass = Class.forName(className, true, classLoader);
				}
			}
			Object instance = providerClass.newInstance();
			return instance;
		} catch (Throwable e)
		{
			throw new RuntimeException("New instance of class '" + className
					+ "' and class-loader '" + classLoader + "' error, "
					+ e.getMessage(), e);
		}
	}
}
