/*
 * Keeps two thread-safe maps keyed by class name: the ClassEntry of each dynamically loaded class,
 * and the last-modified time recorded for each class file. Callers receive the live maps rather
 * than copies, so changes made through them show up here directly. clear empties both maps
 * together.
 */
package com.icbc.ctp.classloader.resource;

import com.icbc.ctp.classloader.util.ClassEntry;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Classes loaded from the dynamic class directory, by class name, and the last-modified time of
 * each class file as last seen.
 */
public class ClassesCacheImpl implements IClassesCache {

	/**
	 * ConcurrentHashMap rejects null keys and values, so adding an entry with a null name or a
	 * null entry throws NullPointerException.
	 */
	private final Map<String, ClassEntry> entries = new ConcurrentHashMap<String, ClassEntry>();

	private final Map<String, Long> updateTimes = new ConcurrentHashMap<String, Long>();

	public Map<String, ClassEntry> getClassEntries() {
		return entries;
	}

	/**
	 * Null when the class was never added or has since been removed.
	 */
	public ClassEntry getClassEntry(String className) {
		return entries.get(className);
	}

	public Class<?> getClass(String className) throws ClassNotFoundException {
		ClassEntry entry = entries.get(className);
		// An entry without a loaded class is reported the same way as a missing entry.
		if (entry == null || entry.loadedClass == null) {
			throw new ClassNotFoundException(className);
		}
		return entry.loadedClass;
	}

	public void removeClassEntryByClassName(String className) {
		entries.remove(className);
	}

	/**
	 * Removes every entry loaded from the given class file path.
	 */
	public void removeClassEntryByClassURL(String url) {
		// The ConcurrentHashMap iterator supports remove, so entries can be dropped while walking
		// them; a null url removes nothing.
		for (Iterator<ClassEntry> it = entries.values().iterator(); it.hasNext();) {
			ClassEntry entry = it.next();
			if (url != null && url.equals(entry.path)) {
				it.remove();
			}
		}
	}

	public void clear() {
		entries.clear();
		updateTimes.clear();
	}

	public void addClassEntry(String className, ClassEntry entry) {
		entries.put(className, entry);
	}

	public void updateSingleClassEntry(String className, ClassEntry entry) {
		// Behaves exactly like addClassEntry; any entry already stored under the name is replaced.
		entries.put(className, entry);
	}

	public void registerClassUpdateTime(String className, Long time) {
		updateTimes.put(className, time);
	}

	/**
	 * 0 when the class file was never seen.
	 */
	public long getClassUpdateTime(String className) {
		Long time = updateTimes.get(className);
		// Returning 0 lets callers treat a class file that was never seen as older than any real
		// file time.
		return time == null ? 0L : time.longValue();
	}

	public Map<String, Long> getAllClassFileLastModified() {
		// This is the live map, so the directory scan in CTPClassLoaderService reads and updates
		// the recorded times through it in place.
		return updateTimes;
	}

	public void removeClassUpdateTime(String className) {
		updateTimes.remove(className);
	}

}
