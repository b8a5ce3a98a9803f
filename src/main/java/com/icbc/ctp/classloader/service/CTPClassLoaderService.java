package com.icbc.ctp.classloader.service;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.classloader.OpIdAndOpStepIdReferenceRelation;
import com.icbc.ctp.classloader.mbean.CTPClassLoaderMBean;
import com.icbc.ctp.classloader.resource.IClassesCache;
import com.icbc.ctp.classloader.resource.IDynClassDirScan;
import com.icbc.ctp.classloader.util.ClassEntry;
import com.icbc.ctp.classloader.util.RefreshResult;
import com.icbc.ctp.framework.resource.impl.ModelPoolImpl;
import com.icbc.ctp.infra.management.MBeanServerAccessor;
import com.icbc.ctp.infra.management.ObjectNameFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads op step classes. The step factories ask with "#" before the class name. A class whose
 * file lies in the dynamic class directory (package folders of .class files, set through
 * setDynClassDir; none by default) is loaded from there and kept in IClassesCache, so that
 * refreshDynClassDir can replace it at run time; any other class comes from the context class
 * loader.
 */
public class CTPClassLoaderService implements ICTPClassLoaderService, CTPClassLoaderMBean {

	private static final Log logger = LogFactory.getLog(CTPClassLoaderService.class);

	/**
	 * Shared by every instance, since the factories use both INSTANCE and the instances
	 * RegistedOpstepClassLoader creates.
	 */
	private static volatile String dynClassDir;

	/**
	 * Loader of the dynamic classes; replaced when a refresh finds changed classes.
	 */
	private static DynClassLoader loader;

	/**
	 * Registers this service with the platform MBean server as
	 * ctp:type=classloader,name=CTPClassLoaderService (its IoC module's init method), replacing one
	 * registered before.
	 */
	public void registerMBean() throws Exception {
		MBeanServerAccessor.register(ObjectNameFactory.buildObjectName("classloader", null, null, "CTPClassLoaderService"),
				this, CTPClassLoaderMBean.class);
	}

	/**
	 * Removes the registration again (the module's destroy method).
	 */
	public void unregisterMBean() throws Exception {
		MBeanServerAccessor.unregister(ObjectNameFactory.buildObjectName("classloader", null, null, "CTPClassLoaderService"));
	}

	public String getDynClassDir() {
		return dynClassDir;
	}

	public void setDynClassDir(String dir) {
		synchronized (CTPClassLoaderService.class) {
			dynClassDir = dir;
			loader = null;
			IClassesCache.INSTANCE.clear();
		}
	}

	public Class<?> getOpStepClass(String className) throws ClassNotFoundException {
		String name = className.startsWith("#") ? className.substring(1) : className;
		IClassesCache cache = IClassesCache.INSTANCE;
		ClassEntry entry = cache.getClassEntry(name);
		if (entry != null && entry.loadedClass != null) {
			return entry.loadedClass;
		}
		File dir = getDir();
		if (dir != null && classFile(dir, name).isFile()) {
			synchronized (CTPClassLoaderService.class) {
				entry = cache.getClassEntry(name);
				if (entry != null && entry.loadedClass != null) {
					return entry.loadedClass;
				}
				DynClassLoader cl = currentLoader(dir);
				File file = classFile(dir, name);
				entry = new ClassEntry();
				entry.loadedClass = cl.loadClass(name);
				entry.path = file.getAbsolutePath();
				entry.classLoader = cl;
				cache.addClassEntry(name, entry);
				return entry.loadedClass;
			}
		}
		ClassLoader tccl = Thread.currentThread().getContextClassLoader();
		return Class.forName(name, true, tccl != null ? tccl : CTPClassLoaderService.class.getClassLoader());
	}

	public void clear() {
		synchronized (CTPClassLoaderService.class) {
			loader = null;
			IClassesCache.INSTANCE.clear();
		}
	}

	/**
	 * Compares the class files with those seen before. Updated and removed classes leave the
	 * cache and a new loader takes over, and the operations using them (as recorded in
	 * OpIdAndOpStepIdReferenceRelation) are dropped from the model pool to be built again.
	 */
	public RefreshResult refreshDynClassDir(boolean recordLog) {
		RefreshResult result = new RefreshResult();
		File dir = getDir();
		if (dir == null) {
			return result;
		}
		synchronized (CTPClassLoaderService.class) {
			currentLoader(dir);
			IDynClassDirScan scan = new DirScan(dir, IClassesCache.INSTANCE);
			scan.scan();
			result.getAddedClasses().addAll(scan.getAddedClasses());
			result.getUpdatedClasses().addAll(scan.getUpdatedClasses());
			result.getRemovedClasses().addAll(scan.getRemovedClasses());

			List<String> changed = new ArrayList<String>(scan.getUpdatedClasses());
			changed.addAll(scan.getRemovedClasses());
			if (!changed.isEmpty()) {
				loader = null;
				for (String className : changed) {
					IClassesCache.INSTANCE.removeClassEntryByClassName(className);
				}
				result.getRefreshedOperations().addAll(dropOperations(changed));
			}
		}
		if (recordLog) {
			logger.info("CTPClassLoaderService", "refresh " + dir + ": " + result);
		}
		return result;
	}

	/**
	 * Drops from the model pool every operation with a step of one of the classes, and forgets
	 * its steps in the relation (the rebuilt operation records them again).
	 */
	private static Set<String> dropOperations(List<String> classNames) {
		OpIdAndOpStepIdReferenceRelation relation = OpIdAndOpStepIdReferenceRelation.getInstance();
		Set<String> ops = new LinkedHashSet<String>();
		for (String className : classNames) {
			List<String> keys = relation.getClassAndOpRelation().get(className);
			if (keys == null) {
				continue;
			}
			for (String key : new ArrayList<String>(keys)) {
				int index = key.lastIndexOf('$');
				ops.add(index < 0 ? key : key.substring(0, index));
			}
		}
		for (String op : ops) {
			ModelPoolImpl.getInstance().invalidate(op);
			String prefix = op + "$";
			for (List<String> keys : relation.getClassAndOpRelation().values()) {
				for (Iterator<String> it = keys.iterator(); it.hasNext();) {
					if (it.next().startsWith(prefix)) {
						it.remove();
					}
				}
			}
			for (Iterator<String> it = relation.getOpAndJavaStepDefinition().keySet().iterator(); it.hasNext();) {
				if (it.next().startsWith(prefix)) {
					it.remove();
				}
			}
		}
		return ops;
	}

	private static File getDir() {
		String dir = dynClassDir;
		if (dir == null || dir.trim().length() == 0) {
			return null;
		}
		File file = new File(dir.trim());
		return file.isDirectory() ? file : null;
	}

	private static File classFile(File dir, String className) {
		return new File(dir, className.replace('.', '/') + ".class");
	}

	/**
	 * The first loader of a directory also records the class files as seen, so that the first
	 * refresh reports only later changes.
	 */
	private static DynClassLoader currentLoader(File dir) {
		if (loader == null) {
			if (IClassesCache.INSTANCE.getAllClassFileLastModified().isEmpty()) {
				new DirScan(dir, IClassesCache.INSTANCE).scan();
			}
			ClassLoader parent = Thread.currentThread().getContextClassLoader();
			try {
				loader = new DynClassLoader(dir, parent != null ? parent : CTPClassLoaderService.class.getClassLoader());
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}
		return loader;
	}

	/**
	 * Loads the classes whose files lie in the directory itself, before asking its parent.
	 */
	private static class DynClassLoader extends URLClassLoader {

		private final File dir;

		DynClassLoader(File dir, ClassLoader parent) throws MalformedURLException {
			super(new URL[] { dir.toURI().toURL() }, parent);
			this.dir = dir;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c == null && classFile(dir, name).isFile()) {
					c = findClass(name);
				}
				if (c == null) {
					return super.loadClass(name, resolve);
				}
				if (resolve) {
					resolveClass(c);
				}
				return c;
			}
		}
	}

	/**
	 * Walks the directory for .class files and compares their times with those the cache holds,
	 * recording the new times.
	 */
	private static class DirScan implements IDynClassDirScan {

		private final File dir;

		private final IClassesCache cache;

		private final List<String> added = new ArrayList<String>();

		private final List<String> updated = new ArrayList<String>();

		private final List<String> removed = new ArrayList<String>();

		DirScan(File dir, IClassesCache cache) {
			this.dir = dir;
			this.cache = cache;
		}

		public void scan() {
			Map<String, Long> known = cache.getAllClassFileLastModified();
			Set<String> seen = new LinkedHashSet<String>();
			walk(dir, "", known, seen);
			for (String className : new ArrayList<String>(known.keySet())) {
				if (!seen.contains(className)) {
					removed.add(className);
					cache.removeClassUpdateTime(className);
				}
			}
		}

		private void walk(File folder, String pkg, Map<String, Long> known, Set<String> seen) {
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				String name = file.getName();
				if (file.isDirectory()) {
					walk(file, pkg + name + ".", known, seen);
				} else if (name.endsWith(".class")) {
					String className = pkg + name.substring(0, name.length() - ".class".length());
					long time = file.lastModified();
					seen.add(className);
					Long before = known.get(className);
					if (before == null) {
						added.add(className);
					} else if (before.longValue() != time) {
						updated.add(className);
					}
					cache.registerClassUpdateTime(className, time);
				}
			}
		}

		public List<String> getAddedClasses() {
			return added;
		}

		public List<String> getUpdatedClasses() {
			return updated;
		}

		public List<String> getRemovedClasses() {
			return removed;
		}
	}
}
