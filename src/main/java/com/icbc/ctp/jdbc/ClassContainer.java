/*
 * Keeps one process-wide cache from string keys to Class objects in a static Hashtable and exposes
 * its map operations as static methods, so every caller shares the same cache whether or not it
 * creates an instance. Each call is a single synchronized Hashtable operation, but a containsKey
 * followed by put is two calls and is not atomic as a pair.
 */
package com.icbc.ctp.jdbc;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * 线程安全的类缓存容器
 */
public  class ClassContainer {

    /**
     * Initial capacity 50; Hashtable rejects null keys and values, so put or get with a null key
     * throws NullPointerException.
     */
    private static Hashtable<String,Class<?>> classCache = new Hashtable<String, Class<?>>(50);

    public ClassContainer() {
        super();
    }

    public static void clear(){
        classCache.clear();
    }
    public static boolean containsKey(Object key){
        return classCache.containsKey(key);
    }
    public static boolean containsValue(Object value){
        return classCache.containsValue(value);
    }
    /**
     * The key set, entry set and values returned here are live views backed by the cache, so
     * removals through them change the cache too.
     */
    public static Set<?> entrySet(){
        return classCache.entrySet();
    }
    public static Class<?>  get(String key){
        return  classCache.get(key);
    }
    public static boolean isEmpty(){
        return classCache.isEmpty();
    }
    public static Set<String> keySet(){
        return classCache.keySet();
    }
    public static Object put(String key,Class<?> value){
        return classCache.put(key, value);
    }
    public static void putAll(Map<String,Class<?>> t){
        classCache.putAll(t);
    }
    public static Object remove(Object key){
        return classCache.remove(key);
    }

    public static int size(){
        return classCache.size();
    }
    public static Collection<Class<?>> values(){
        return classCache.values();
    }

}
