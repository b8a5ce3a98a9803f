/*
 * Parses XML module files into ModuleDefinition records, then creates modules by reflection and
 * keeps them in a shared id-to-instance map. All state changes run under one lock, while
 * singletons is a concurrent map, so made modules can be read without it. Parsed values stay Ref,
 * ListValue and MapValue holders until createModule resolves them, which may create referenced
 * modules recursively. A refresh replaces the whole set: every file is parsed first, then start
 * closes the previous modules and creates the new ones.
 */
package com.icbc.ctp.ioc.xmlconfig;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.ioc.ConstructorException;
import com.icbc.ctp.ioc.FactortInitialException;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.context.ApplicationContextAware;
import com.icbc.ctp.ioc.context.ApplicationContextException;
import com.icbc.ctp.ioc.context.ConfigurableApplicationContext;
import com.icbc.ctp.ioc.processor.ModuleFactoryAfterProcessor;
import com.icbc.ctp.ioc.processor.ModuleFactoryPostProcessor;
import com.icbc.ctp.ioc.util.PropertyConfigurer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The module factory: reads module files and creates, wires, starts and stops the modules they
 * define. One instance serves the whole application (getFactory); close leaves it empty and ready
 * for the next refresh.
 *
 * <pre>
 * &lt;modules&gt;
 *   &lt;module id="a" class="x.A" [factory-method="getInstance"] [init-method="init"]
 *           [destroy-method="stop"] [start="true|false"] [context="server|session"]&gt;
 *     &lt;property name="p" value="text or ${envKey}"/&gt;
 *     &lt;property name="q" ref="otherModule"/&gt;
 *     &lt;property name="r"&gt;&lt;list&gt;&lt;value&gt;v&lt;/value&gt;&lt;ref module="m"/&gt;&lt;/list&gt;&lt;/property&gt;
 *     &lt;property name="s"&gt;&lt;map&gt;&lt;entry key="k" value="v"/&gt;&lt;entry key="n"&gt;&lt;map&gt;...&lt;/map&gt;&lt;/entry&gt;&lt;/map&gt;&lt;/property&gt;
 *   &lt;/module&gt;
 * &lt;/modules&gt;
 * </pre>
 *
 * A module is made by its public no-argument constructor or by its static factory method, gets its
 * properties through setters (static ones too), then setApplicationContext when it is
 * ApplicationContextAware, then its init method. Post-processors run, in ascending priority,
 * before the start modules are made; after-processors run once they are. Modules with start="false"
 * are made on first getModule; a session module is made anew on every getModule. close calls the
 * destroy methods in the reverse order of creation.
 */
public class FileSystemXmlApplicationContext implements ConfigurableApplicationContext {

    /** True once a refresh has completed; false again after close. */
    public static volatile boolean isInit = false;

    /**
     * Value of a module's context attribute. Such definitions are listed by getServerModules but
     * are otherwise made like any singleton.
     */
    public static final String CONTEXT_SERVER = "server";

    /**
     * Value of the context attribute that keeps a module out of singletons, startList,
     * destroyables and the processor lookup, so every getModule makes a new one.
     */
    public static final String CONTEXT_SESSION = "session";

    private static final Log logger = LogFactory.getCtpLog(FileSystemXmlApplicationContext.class);

    /**
     * The one instance handed out by getFactory and get; the constructor is private.
     */
    private static final FileSystemXmlApplicationContext factory = new FileSystemXmlApplicationContext();

    /** When set, every lookup waits for a refresh in progress instead of reading what is there. */
    private static volatile boolean syncGetModuleFlag = false;

    /**
     * Guards definitions, creating, destroyables and closing, and serialises refresh, close and
     * module creation. The monitor is reentrant, so start can call close and getModule while
     * holding it.
     */
    private final Object lock = new Object();

    /**
     * Definitions of the current refresh keyed by id, in file order. start creates the start
     * modules in this order.
     */
    private final Map<String, ModuleDefinition> definitions = new LinkedHashMap<String, ModuleDefinition>();

    /**
     * Concurrent so that getModule's fast path can read it without the lock; session modules never
     * enter it.
     */
    private final Map<String, Object> singletons = new ConcurrentHashMap<String, Object>();

    /** Modules made but not yet wired, so that refs between them resolve to the same instance. */
    private final Map<String, Object> creating = new LinkedHashMap<String, Object>();

    /**
     * Copy-on-write, so readers can iterate it while start appends.
     */
    private final List<String> startList = new CopyOnWriteArrayList<String>();

    /** Created modules that have a destroy method, in creation order. */
    private final List<Object[]> destroyables = new ArrayList<Object[]>();

    /**
     * Set only while close runs, so a destroy method that asks for a module not yet made gets null
     * instead of creating it.
     */
    private boolean closing = false;

    private FileSystemXmlApplicationContext() {
    }

    public static FileSystemXmlApplicationContext getFactory() {
        return factory;
    }

    public static Object get(String id) throws ModulesException, FactortInitialException, ConstructorException {
        return factory.getModule(id);
    }

    public static void setSyncGetModuleFlag(boolean flag) {
        syncGetModuleFlag = flag;
    }

    /**
     * Reads every module file, then starts the modules. A context already started is closed
     * first.
     */
    public void refresh(List<String> paths) throws ModulesException, FactortInitialException, ConstructorException {
        // Every file is parsed into a fresh map before start runs, so a missing or malformed file
        // throws before the previous modules are closed, and they keep running. A later file's
        // definition replaces an earlier one with the same id but keeps the earlier one's position
        // in the map.
        synchronized (lock) {
            Map<String, ModuleDefinition> defs = new LinkedHashMap<String, ModuleDefinition>();
            for (String path : paths) {
                InputStream in;
                try {
                    in = new FileInputStream(path);
                } catch (IOException e) {
                    throw new FactortInitialException("cannot read module file " + path, e);
                }
                // parse closes the stream whether or not parsing succeeds.
                parse(in, path, defs);
            }
            start(defs);
        }
    }

    /**
     * Reads one module file from the stream, which is closed afterwards, then starts the modules.
     * name only labels messages.
     */
    public void refresh(InputStream in, String name) throws ModulesException, FactortInitialException, ConstructorException {
        // As in the path variant, parsing completes before start closes the old modules.
        synchronized (lock) {
            Map<String, ModuleDefinition> defs = new LinkedHashMap<String, ModuleDefinition>();
            parse(in, name, defs);
            start(defs);
        }
    }

    /**
     * Calls the destroy methods in reverse creation order and forgets every module. Every destroy
     * method is called even when one fails; the first failure is thrown afterwards. Closing an
     * empty context does nothing.
     */
    public void close() throws ApplicationContextException {
        // Marks the shutdown for getModule calls that destroy methods make on this thread.
        synchronized (lock) {
            closing = true;
            Exception failure = null;
            String failedId = null;
            try {
                // Reverse order destroys a module before the modules it refers to. resolve makes a
                // referenced module, and records it here, before the referring one is recorded: A
                // referring to B gives [B, A], so A is destroyed first.
                for (int i = destroyables.size() - 1; i >= 0; i--) {
                    ModuleDefinition def = (ModuleDefinition) destroyables.get(i)[0];
                    Object module = destroyables.get(i)[1];
                    try {
                        invokeNoArg(module, def.destroyMethod, def);
                    } catch (Exception e) {
                        logger.error("->close", "destroy method " + def.destroyMethod + " of module " + def.id + " failed", e);
                        if (failure == null) {
                            failure = e;
                            failedId = def.id;
                        }
                    }
                }
            } finally {
                // Cleared even when a destroy method throws an Error, so the next refresh starts
                // empty.
                destroyables.clear();
                singletons.clear();
                definitions.clear();
                startList.clear();
                closing = false;
                isInit = false;
            }
            // Only the first failure is thrown; later ones are only logged.
            if (failure != null) {
                throw new ApplicationContextException("destroy module " + failedId + " failed", failure);
            }
        }
    }

    /**
     * Returns the module, creating it when it is not made yet; null for an unknown id.
     */
    @Override
    public Object getModule(String id) throws ModulesException, FactortInitialException, ConstructorException {
        // Answered without a lookup, since ConcurrentHashMap rejects null keys.
        if (id == null) {
            return null;
        }
        // Lock-free path for modules already made; a module not found falls through to the locked
        // path.
        if (!syncGetModuleFlag) {
            Object module = singletons.get(id);
            if (module != null) {
                return module;
            }
        }
        // Checked again under the lock because another thread may have made the module between the
        // two reads, so each singleton is created once.
        synchronized (lock) {
            Object module = singletons.get(id);
            if (module != null) {
                return module;
            }
            ModuleDefinition def = definitions.get(id);
            // Unknown ids and lookups during close give null. A session definition is never in
            // singletons, so it reaches createModule on every call.
            if (def == null || closing) {
                return null;
            }
            return createModule(def);
        }
    }

    @Override
    public boolean addModule(String id, Object module) {
        // Nulls are refused because the concurrent map takes neither null keys nor null values.
        if (id == null || module == null) {
            return false;
        }
        synchronized (lock) {
            // An id that is defined but not made yet is refused too, so an added object cannot
            // shadow a lazy module.
            if (singletons.containsKey(id) || definitions.containsKey(id)) {
                return false;
            }
            singletons.put(id, module);
            return true;
        }
    }

    @Override
    public Map<String, Object> getSingletons() {
        return singletons;
    }

    @Override
    public List<String> getStartList() {
        return startList;
    }

    /**
     * Returns the application-wide configurer, whatever the state of the factory.
     */
    public PropertyConfigurer getPropertyConfigurer() {
        return PropertyConfigurer.getInstance();
    }

    /**
     * Ids of the modules declared with context="server". ModuleInjectHandler puts each under its id
     * minus the first 8 characters, so these ids carry an 8-character prefix, e.g. servCtx.user.
     */
    public Iterable<String> getServerModules() {
        return idsOfContext(CONTEXT_SERVER);
    }

    /** Ids of the modules declared with context="session" (prefixed alike, e.g. sessCtx.cart). */
    public Iterable<String> getSessionModules() {
        return idsOfContext(CONTEXT_SESSION);
    }

    private List<String> idsOfContext(String context) {
        List<String> ids = new ArrayList<String>();
        // The ids are copied under the lock, so callers iterate a snapshot that a later refresh
        // leaves unchanged.
        synchronized (lock) {
            for (ModuleDefinition def : definitions.values()) {
                if (context.equals(def.context)) {
                    ids.add(def.id);
                }
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ lifecycle

    private void start(Map<String, ModuleDefinition> defs) throws ModulesException, FactortInitialException, ConstructorException {
        // Whatever an earlier refresh or addModule left is closed first. A failing destroy method
        // is logged and the refresh goes on.
        if (!definitions.isEmpty() || !singletons.isEmpty()) {
            try {
                close();
            } catch (ApplicationContextException e) {
                logger.error("->refresh", "closing the previous modules failed", e);
            }
        }
        // Definitions must be in place before the processors are made, because processors calls
        // getModule, which looks them up here.
        definitions.putAll(defs);

        List<ModuleFactoryPostProcessor> posts = new ArrayList<ModuleFactoryPostProcessor>();
        // Processor modules are created here, ahead of the other start modules, whatever their
        // start attribute says.
        for (Object o : processors(defs, ModuleFactoryPostProcessor.class)) {
            posts.add((ModuleFactoryPostProcessor) o);
        }
        Collections.sort(posts, new Comparator<ModuleFactoryPostProcessor>() {
            public int compare(ModuleFactoryPostProcessor a, ModuleFactoryPostProcessor b) {
                return comparePriority(a.getPriority(), b.getPriority());
            }
        });
        // A throwing processor aborts the refresh. The modules made so far stay registered, and
        // isInit stays false.
        for (ModuleFactoryPostProcessor p : posts) {
            try {
                p.postProcessModuleFactory(this);
            } catch (Exception e) {
                throw new FactortInitialException("post processor " + p.getClass().getName() + " failed", e);
            }
        }

        // Start modules are made in definition order. One already made, for example as a processor
        // or as a ref target, is only looked up but is still listed. Session modules and
        // start="false" ones are left to getModule.
        for (ModuleDefinition def : defs.values()) {
            if (def.start && !CONTEXT_SESSION.equals(def.context)) {
                getModule(def.id);
                startList.add(def.id);
            }
        }

        List<ModuleFactoryAfterProcessor> afters = new ArrayList<ModuleFactoryAfterProcessor>();
        for (Object o : processors(defs, ModuleFactoryAfterProcessor.class)) {
            afters.add((ModuleFactoryAfterProcessor) o);
        }
        Collections.sort(afters, new Comparator<ModuleFactoryAfterProcessor>() {
            public int compare(ModuleFactoryAfterProcessor a, ModuleFactoryAfterProcessor b) {
                return comparePriority(a.getPriority(), b.getPriority());
            }
        });
        // After-processors run once every start module is made and listed in startList.
        for (ModuleFactoryAfterProcessor p : afters) {
            try {
                p.afterProcessModuleFactory(this);
            } catch (Exception e) {
                throw new FactortInitialException("after processor " + p.getClass().getName() + " failed", e);
            }
        }
        isInit = true;
        logger.info("->refresh", "module factory started " + startList.size() + " of " + defs.size() + " modules");
    }

    /** Ascending priority. */
    private static int comparePriority(int a, int b) {
        // Compares instead of subtracting, so priorities near Integer.MIN_VALUE and MAX_VALUE
        // cannot overflow into the wrong sign. Equal priorities keep definition order because
        // Collections.sort is stable.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /** Makes the modules whose class is of the processor type (session modules excepted). */
    private List<Object> processors(Map<String, ModuleDefinition> defs, Class<?> type) throws ModulesException, FactortInitialException, ConstructorException {
        List<Object> result = new ArrayList<Object>();
        for (ModuleDefinition def : defs.values()) {
            if (CONTEXT_SESSION.equals(def.context)) {
                continue;
            }
            Class<?> cls;
            try {
                // The class is loaded only to test its type, so modules of other types are not
                // made here.
                cls = loadClass(def.className);
            } catch (Throwable e) {
                continue; // reported when the module itself is made
            }
            if (type.isAssignableFrom(cls)) {
                Object module = getModule(def.id);
                // A factory method may return an object of a class other than the declared one, so
                // the instance itself is tested as well.
                if (type.isInstance(module)) {
                    result.add(module);
                }
            }
        }
        return result;
    }

    private Object createModule(ModuleDefinition def) throws ModulesException, FactortInitialException, ConstructorException {
        // instantiate only makes the object; wiring and init follow.
        Object module = instantiate(def);
        // Recorded before the properties are set, so that when A refers to B and B refers back to
        // A, B's ref gets this very A rather than a second one.
        creating.put(def.id, module);
        try {
            for (PropertyValue pv : def.properties) {
                // Properties are set in file order. A ref is resolved, and its module made if
                // needed, just before its setter is called.
                setProperty(def, module, pv.name, resolve(pv.value, def));
            }
            if (module instanceof ApplicationContextAware) {
                ((ApplicationContextAware) module).setApplicationContext(this);
            }
            if (def.initMethod != null) {
                try {
                    invokeNoArg(module, def.initMethod, def);
                } catch (Exception e) {
                    throw new FactortInitialException("init method " + def.initMethod + " of module " + def.id + " failed", e);
                }
            }
        } finally {
            // Removed even on failure. A module whose wiring or init fails never reaches
            // singletons, so the next getModule tries to create it again.
            creating.remove(def.id);
        }
        // Session modules are returned without being kept, so their destroy method is never
        // called.
        if (!CONTEXT_SESSION.equals(def.context)) {
            singletons.put(def.id, module);
            if (def.destroyMethod != null) {
                destroyables.add(new Object[] { def, module });
            }
        }
        return module;
    }

    private Object instantiate(ModuleDefinition def) throws ConstructorException {
        Class<?> cls;
        try {
            // The loading error, a failing static initialiser included, becomes the cause.
            cls = loadClass(def.className);
        } catch (Throwable e) {
            throw new ConstructorException("class " + def.className + " of module " + def.id + " cannot be loaded", e);
        }
        try {
            Object module;
            if (def.factoryMethod != null) {
                // The factory method may be non-public and declared in a superclass, but it must
                // be static and take no arguments.
                Method m = findNoArgMethod(cls, def.factoryMethod);
                if (m == null || !Modifier.isStatic(m.getModifiers())) {
                    throw new ConstructorException("module " + def.id + ": no static method " + def.factoryMethod + "() in " + def.className);
                }
                m.setAccessible(true);
                module = m.invoke(null);
                if (module == null) {
                    throw new ConstructorException("module " + def.id + ": " + def.className + "." + def.factoryMethod + "() returned null");
                }
            } else {
                // Without a no-argument constructor this throws NoSuchMethodException, which the
                // generic catch below wraps.
                Constructor<?> c = cls.getDeclaredConstructor();
                if (!Modifier.isPublic(c.getModifiers())) {
                    throw new ConstructorException("module " + def.id + ": " + def.className + " has no public constructor; name its factory-method");
                }
                // Needed to call a public constructor of a class that is not itself public.
                c.setAccessible(true);
                module = c.newInstance();
            }
            return module;
        } catch (ConstructorException e) {
            // Rethrown as it is, so the generic catch below does not wrap it a second time.
            throw e;
        } catch (InvocationTargetException e) {
            // Unwrapped, so the cause is what the constructor or factory method itself threw.
            throw new ConstructorException("module " + def.id + " of class " + def.className + " cannot be created", e.getTargetException());
        } catch (Exception e) {
            throw new ConstructorException("module " + def.id + " of class " + def.className + " cannot be created", e);
        } catch (LinkageError e) {
            throw new ConstructorException("module " + def.id + " of class " + def.className + " cannot be created", e);
        }
    }

    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        // Tries the thread's context loader first, then the loader that loaded this factory.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl != null) {
            try {
                return Class.forName(name, true, cl);
            } catch (ClassNotFoundException e) {
                // fall back to the loader of the factory
            }
        }
        return Class.forName(name);
    }

    private static Method findNoArgMethod(Class<?> cls, String name) {
        // Searches the class and then each superclass, private methods included; the first match
        // in the most derived class wins.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 0) {
                    return m;
                }
            }
        }
        try {
            // Covers public methods that no class in the chain declares.
            return cls.getMethod(name); // default methods of interfaces
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void invokeNoArg(Object module, String name, ModuleDefinition def) throws Exception {
        Method m = findNoArgMethod(module.getClass(), name);
        if (m == null) {
            throw new NoSuchMethodException("module " + def.id + ": no method " + name + "() in " + module.getClass().getName());
        }
        m.setAccessible(true);
        try {
            // Static methods are called without a receiver.
            m.invoke(Modifier.isStatic(m.getModifiers()) ? null : module);
        } catch (InvocationTargetException e) {
            // The method's own Exception is rethrown unwrapped; an Error stays inside the
            // InvocationTargetException.
            Throwable t = e.getTargetException();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            throw e;
        }
    }

    // ------------------------------------------------------------------ properties

    private void setProperty(ModuleDefinition def, Object module, String name, Object value) throws ModulesException {
        // The property dictfilePath, for example, gives setDictfilePath.
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        List<Method> candidates = new ArrayList<Method>();
        for (Method m : module.getClass().getMethods()) {
            if (m.getParameterTypes().length == 1 && m.getName().equals(setterName)) {
                candidates.add(m);
            }
        }
        // This case-insensitive pass runs only when no exact name matches, so dictfilePath can
        // also bind to setdictfilePath.
        if (candidates.isEmpty()) {
            // setters such as setdictfilePath
            for (Method m : module.getClass().getMethods()) {
                if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase(setterName)) {
                    candidates.add(m);
                }
            }
        }
        if (candidates.isEmpty()) {
            throw new ModulesException("module " + def.id + ": no setter for property " + name + " in " + module.getClass().getName());
        }
        Exception cause = null;
        // Overloads are tried in the order getMethods returns them, which the JDK does not fix.
        // The first overload whose type the value converts to is called, and a setter that throws
        // ends the search.
        for (Method m : candidates) {
            Object arg;
            try {
                arg = convert(value, m.getParameterTypes()[0]);
            } catch (IllegalArgumentException e) {
                cause = e;
                continue;
            }
            try {
                m.setAccessible(true);
                m.invoke(Modifier.isStatic(m.getModifiers()) ? null : module, arg);
                return;
            } catch (InvocationTargetException e) {
                throw new ModulesException("module " + def.id + ": setting property " + name + " failed", e.getTargetException());
            } catch (Exception e) {
                throw new ModulesException("module " + def.id + ": setting property " + name + " failed", e);
            }
        }
        // Reached when no candidate accepts the value; the cause is the last conversion failure.
        throw new ModulesException("module " + def.id + ": value of property " + name + " does not fit " + setterName, cause);
    }

    /** Turns a parsed value into a fresh object: strings stay, refs become modules. */
    private Object resolve(Object raw, ModuleDefinition def) throws ModulesException, FactortInitialException, ConstructorException {
        if (raw instanceof Ref) {
            String refId = ((Ref) raw).id;
            // A module that is still being wired is reused, so a cycle resolves to the same
            // instance instead of recursing into createModule.
            Object module = creating.get(refId);
            if (module == null) {
                module = getModule(refId);
            }
            if (module == null) {
                throw new ModulesException("module " + def.id + " refers to unknown module " + refId);
            }
            return module;
        }
        if (raw instanceof ListValue) {
            // Lists and maps are rebuilt and resolved element by element: a list of value "a" and
            // ref m becomes ["a", module m]. Each created module gets its own copy.
            List<Object> list = new ArrayList<Object>();
            for (Object o : (ListValue) raw) {
                list.add(resolve(o, def));
            }
            return list;
        }
        if (raw instanceof MapValue) {
            Map<Object, Object> map = new LinkedHashMap<Object, Object>();
            for (Map.Entry<String, Object> e : ((MapValue) raw).entrySet()) {
                map.put(e.getKey(), resolve(e.getValue(), def));
            }
            return map;
        }
        return raw;
    }

    /**
     * Converts a resolved value to the setter's parameter type; IllegalArgumentException when it
     * does not fit.
     */
    private static Object convert(Object value, Class<?> type) {
        // Primitive parameter types are compared through their wrappers.
        Class<?> boxed = box(type);
        if (value instanceof String) {
            String s = (String) value;
            // A parameter of String or any supertype of it, such as Object, takes the text
            // untrimmed. Numbers and booleans are trimmed first, so " 42 " sets an int to 42.
            if (boxed.isAssignableFrom(String.class)) {
                return s;
            }
            String t = s.trim();
            if (boxed == Integer.class) {
                // NumberFormatException is an IllegalArgumentException, so setProperty moves on to
                // the next overload.
                return Integer.valueOf(t);
            } else if (boxed == Long.class) {
                return Long.valueOf(t);
            } else if (boxed == Boolean.class) {
                // Only true or false, in any case, count as booleans; Boolean.valueOf alone would
                // turn any other text into false.
                if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
                    return Boolean.valueOf(t);
                }
                throw new IllegalArgumentException("not a boolean: " + s);
            }
            throw new IllegalArgumentException("cannot convert \"" + s + "\" to " + type.getName());
        }
        // Modules, lists and maps fit a parameter whose type accepts them, such as List or Map.
        if (boxed.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException(value.getClass().getName() + " does not fit " + type.getName());
    }

    private static Class<?> box(Class<?> type) {
        // Only int, long and boolean are mapped, and these are the only primitive types convert
        // handles.
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        }
        return type;
    }

    // ------------------------------------------------------------------ parsing

    private void parse(InputStream in, String source, Map<String, ModuleDefinition> into) throws ModulesException, FactortInitialException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setIgnoringComments(true);
            doc = f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new FactortInitialException("cannot parse module file " + source, e);
        } finally {
            try {
                // The stream is closed in every case, so neither refresh variant closes it itself.
                in.close();
            } catch (IOException e) {
            }
        }
        // Every child element of the root is read as a module, whatever its tag; a later id
        // replaces an earlier one.
        for (Element e : children(doc.getDocumentElement())) {
            ModuleDefinition def = parseModule(e, source);
            into.put(def.id, def);
        }
    }

    private ModuleDefinition parseModule(Element e, String source) throws ModulesException {
        ModuleDefinition def = new ModuleDefinition();
        def.id = attr(e, "id");
        def.className = attr(e, "class");
        def.factoryMethod = attr(e, "factory-method");
        def.initMethod = attr(e, "init-method");
        def.destroyMethod = attr(e, "destroy-method");
        // start defaults to true; only "false", in any case, turns it off.
        def.start = !"false".equalsIgnoreCase(attr(e, "start"));
        def.context = attr(e, "context");
        // Every child element of a module is read as a property, whatever its tag.
        for (Element p : children(e)) {
            PropertyValue pv = new PropertyValue();
            pv.name = attr(p, "name");
            pv.value = parseHolder(p, source, def.id + "." + pv.name);
            def.properties.add(pv);
        }
        return def;
    }

    /** The value of a property or map entry: a value or ref attribute, or one nested element. */
    private Object parseHolder(Element holder, String source, String where) throws ModulesException {
        if (holder.hasAttribute("value")) {
            // A value attribute wins over a ref attribute and is used untrimmed, unlike the text
            // of a value element.
            return placeholders(holder.getAttribute("value"), source, where);
        }
        if (holder.hasAttribute("ref")) {
            return new Ref(holder.getAttribute("ref").trim());
        }
        // When neither attribute is present, only the first child element is used.
        return parseValue(children(holder).get(0), source, where);
    }

    private Object parseValue(Element v, String source, String where) throws ModulesException {
        String tag = v.getTagName();
        if ("value".equals(tag)) {
            return placeholders(v.getTextContent().trim(), source, where);
        }
        if ("ref".equals(tag)) {
            return new Ref(attr(v, "module"));
        }
        if ("list".equals(tag)) {
            ListValue list = new ListValue();
            for (Element item : children(v)) {
                list.add(parseValue(item, source, where));
            }
            return list;
        }
        // <map>
        MapValue map = new MapValue();
        // Any other tag is read as a map. Placeholders in each entry key are replaced, and the key
        // is appended to the location used in messages, such as a.s[k].
        for (Element entry : children(v)) {
            String key = placeholders(attr(entry, "key"), source, where);
            map.put(key, parseHolder(entry, source, where + "[" + key + "]"));
        }
        return map;
    }

    /** Replaces each ${key} with its env.properties value. */
    private static String placeholders(String text, String source, String where) throws ModulesException {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int start;
        // With host=h1 and port=7, "${host}:${port}" gives "h1:7". Each round appends the text
        // before the ${ and then the value, and continues after the }.
        while ((start = text.indexOf("${", from)) >= 0) {
            int end = text.indexOf('}', start + 2);
            // An unclosed ${ ends the scan, and the rest of the text is copied unchanged.
            if (end < 0) {
                break;
            }
            String key = text.substring(start + 2, end);
            // A key with no value stops parsing of the whole file with a ModulesException.
            String value = CTEConstance.getEnvProperty(key);
            if (value == null) {
                throw new ModulesException(source + ": " + where + ": ${" + key + "} is not set in env.properties");
            }
            sb.append(text, from, start).append(value);
            from = end + 1;
        }
        return sb.append(text.substring(from)).toString();
    }

    private static String attr(Element e, String name) {
        if (!e.hasAttribute(name)) {
            return null;
        }
        // Values are trimmed, and a blank attribute counts as absent, so init-method="" means no
        // init method.
        String v = e.getAttribute(name).trim();
        return v.length() == 0 ? null : v;
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        // Only element nodes are kept, so the whitespace text between tags is skipped.
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ definitions

    private static class ModuleDefinition {
        String id;
        String className;
        String factoryMethod;
        String initMethod;
        String destroyMethod;
        boolean start;
        /**
         * Null, server or session; any context other than session is made as a singleton.
         */
        String context;
        final List<PropertyValue> properties = new ArrayList<PropertyValue>();
    }

    private static class PropertyValue {
        String name;
        Object value;
    }

    /**
     * Names a module to look up at wiring time, so it can be told apart from a plain string value.
     */
    private static class Ref {
        final String id;

        Ref(String id) {
            this.id = id;
        }
    }

    /**
     * Types of their own, so that resolve can tell parsed lists and maps from other values.
     */
    private static class ListValue extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }

    private static class MapValue extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;
    }
}
