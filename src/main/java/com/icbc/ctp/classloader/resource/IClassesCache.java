/*
 * Declares a shared cache of loaded classes keyed by class name, each held as a ClassEntry,
 * together with a per-class update time. INSTANCE holds one shared ClassesCacheImpl. Callers can
 * add, update and remove entries by name or URL, and can clear the cache.
 */
package com.icbc.ctp.classloader.resource;

import com.icbc.ctp.classloader.util.ClassEntry;

import java.util.Map;

public interface IClassesCache {

	public static final IClassesCache INSTANCE = new ClassesCacheImpl();

	Map<String, ClassEntry> getClassEntries();

	ClassEntry getClassEntry(String className);

	Class<?> getClass(String className) throws ClassNotFoundException;

	void removeClassEntryByClassName(String className);

	void removeClassEntryByClassURL(String url);

	void clear();

	void addClassEntry(String className, ClassEntry entry);

	void updateSingleClassEntry(String className, ClassEntry entry);

	void registerClassUpdateTime(String className, Long time);

	long getClassUpdateTime(String className);
	
	Map<String, Long> getAllClassFileLastModified();

	void removeClassUpdateTime(String className);

}
