package com.icbc.ctp.framework.resource.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.flow.factory.FlowAssemblyFactory;
import com.icbc.ctp.channel.flow.model.IFlowDefinition;
import com.icbc.ctp.channel.flow.reader.FlowXmlReader;
import com.icbc.ctp.core.exception.DefinitionManagerInitException;
import com.icbc.ctp.core.exception.ParserOperationException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.model.CTEOperationDefinition;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.OperationDefinition;
import com.icbc.ctp.core.reader.OperationXmlReader;
import com.icbc.ctp.framework.resource.IContributionResource;
import com.icbc.ctp.framework.resource.ext.model.IModel;
import com.icbc.ctp.framework.resource.ext.pool.IModelPool;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The model pool. load reads every definition file below a folder with the tree's readers and
 * keeps it under its path relative to that folder, lower-cased with '/' separators, e.g.
 * "a/b/c.opg". The operation type (and the page flow id) is that path with dots, e.g. "a.b.c",
 * or "a.b.c.eventflow" for an event flow, which is the name OpAssemblyFactory and
 * FlowAssemblyFactory turn back into the key.
 * <p>
 * Operations (.opg, .eventflow) and page flows (.flowc) are built from their definitions on the
 * first get and then kept as models; .op definitions are models themselves, since a CTE operation
 * is built anew for each call.
 */
public class ModelPoolImpl implements IModelPool {

	private static final Log logger = LogFactory.getCtpLog();

	public static final String OPG_SUFFIX = "opg";

	public static final String OP_SUFFIX = "op";

	public static final String EVENT_FLOW_SUFFIX = "eventflow";

	public static final String FLOWC_SUFFIX = "flowc";

	/**
	 * Definitions read from the files, by key.
	 */
	private final Map<String, IDefinition> definitions = new ConcurrentHashMap<String, IDefinition>();

	/**
	 * Contribution each key was read from.
	 */
	private final Map<String, IContributionResource> resources = new ConcurrentHashMap<String, IContributionResource>();

	/**
	 * Built models (and .op definitions), by key.
	 */
	private final Map<String, IModel> models = new ConcurrentHashMap<String, IModel>();

	public static ModelPoolImpl getInstance() {
		return (ModelPoolImpl) IModelPool.INSTANCE;
	}

	/**
	 * Loads the contributions path of the application.
	 */
	public void init() throws DefinitionManagerInitException, ParserOperationException {
		load(new File(ApplicationContext.getInstance().getContributionsPath()));
	}

	/**
	 * Reads every .opg, .op, .eventflow and .flowc file below root. A key read again replaces the
	 * earlier definition and drops the model built from it. Returns the number of files read.
	 */
	public int load(File root) throws DefinitionManagerInitException, ParserOperationException {
		if (root == null || !root.isDirectory()) {
			throw new DefinitionManagerInitException("core4ctp-0015", root
					+ " :the model repository must be a directory", new Object[] { root });
		}
		ContributionResource resource = new ContributionResource(root);
		int count = scan(root, root, resource);
		logger.info("ModelPool", "loaded " + count + " definition files from " + resource.getPath());
		return count;
	}

	private int scan(File root, File dir, ContributionResource resource) throws ParserOperationException {
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		Arrays.sort(files);
		int count = 0;
		for (File file : files) {
			if (file.isDirectory()) {
				count += scan(root, file, resource);
				continue;
			}
			String fileName = file.getName();
			int dot = fileName.lastIndexOf('.');
			String suffix = dot < 0 ? "" : fileName.substring(dot + 1);
			if (OPG_SUFFIX.equals(suffix) || OP_SUFFIX.equals(suffix)
					|| EVENT_FLOW_SUFFIX.equals(suffix) || FLOWC_SUFFIX.equals(suffix)) {
				String relative = root.toURI().relativize(file.toURI()).getPath();
				add(relative, suffix, file, resource);
				count++;
			}
		}
		return count;
	}

	private void add(String relative, String suffix, File file, IContributionResource resource)
			throws ParserOperationException {
		String path = file.getAbsolutePath();
		// "a/b/c.opg" gives the name "a.b.c".
		String name = relative.substring(0, relative.length() - suffix.length() - 1).replace('/', '.');
		IDefinition definition;
		try {
			if (FLOWC_SUFFIX.equals(suffix)) {
				IFlowDefinition flowDef = FlowXmlReader.getInstance().readDefinition(path);
				if (flowDef != null && isBlank(flowDef.getId())) {
					flowDef.setId(name);
				}
				definition = flowDef;
			} else {
				OperationDefinition opDef = OperationXmlReader.getInstance().readDefinition(path);
				if (opDef != null) {
					if (isBlank(opDef.getType())) {
						opDef.setType(EVENT_FLOW_SUFFIX.equals(suffix) ? name + "." + EVENT_FLOW_SUFFIX : name);
					}
					opDef.setResource(resource);
				}
				definition = opDef;
			}
		} catch (Exception e) {
			throw new ParserOperationException("core4ctp-0019", "exception occurred when explaining file ["
					+ path + "]", e, new Object[] { path, e.getMessage() });
		}
		if (definition == null) {
			throw new ParserOperationException("core4ctp-0019", "no definition found in file [" + path + "]",
					new Object[] { path, "" });
		}
		String key = toKey(relative);
		synchronized (definitions) {
			models.remove(key);
			definitions.put(key, definition);
			resources.put(key, resource);
			if (definition instanceof CTEOperationDefinition) {
				models.put(key, (IModel) definition);
			}
		}
	}

	@Override
	public <T> T get(Class<T> type, String uri) {
		if (uri == null) {
			return null;
		}
		String key = toKey(uri);
		IModel model = models.get(key);
		if (type.isInstance(model)) {
			return type.cast(model);
		}
		IDefinition definition = definitions.get(key);
		if (type.isInstance(definition)) {
			return type.cast(definition);
		}
		if (model == null && definition != null) {
			Object built = build(key, definition);
			if (type.isInstance(built)) {
				return type.cast(built);
			}
		}
		return null;
	}

	/**
	 * Builds the operation or page flow of a definition once; a failure is thrown unchecked,
	 * since the callers of get declare no exception.
	 */
	private synchronized IModel build(String key, IDefinition definition) {
		IModel model = models.get(key);
		if (model != null) {
			return model;
		}
		try {
			if (definition instanceof IFlowDefinition) {
				model = (IModel) FlowAssemblyFactory.getInstance().createComponent(definition);
			} else if (definition instanceof OperationDefinition) {
				model = (IModel) OpAssemblyFactory.getInstance().createComponent(definition);
			} else {
				return null;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			String code = definition instanceof IFlowDefinition ? EngineExceptionCode.CHANNEL_00047
					: EngineExceptionCode.CORE_00062;
			throw new CTPRuntimeException(code, "Create model [" + key + "] error", e,
					new Object[] { key, e.getMessage() });
		}
		model.setResource(resources.get(key));
		// A load while the model was built (the platform started again) replaced its definition, and
		// the modules it holds may be closed: the caller gets it, but it is not kept. The check and
		// add's swap share a lock of their own, as a build holds this one while it waits for modules.
		synchronized (definitions) {
			if (definitions.get(key) == definition) {
				models.put(key, model);
			}
		}
		return model;
	}

	/**
	 * Drops the model built for uri, so the next get builds it again from its definition.
	 */
	public void invalidate(String uri) {
		String key = toKey(uri);
		IModel model = models.get(key);
		if (model != null && model != definitions.get(key)) {
			models.remove(key);
		}
	}

	/**
	 * The models built so far and the .op definitions, by key.
	 */
	public Map<String, IModel> getModels() {
		return Collections.unmodifiableMap(models);
	}

	/**
	 * Keys are lower-case with '/' separators.
	 */
	private static String toKey(String uri) {
		return uri.replace('\\', '/').toLowerCase();
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * A folder the definitions were loaded from.
	 */
	private static class ContributionResource implements IContributionResource {

		private final String name;

		private final String path;

		ContributionResource(File root) {
			this.name = root.getName();
			this.path = root.getAbsolutePath();
		}

		public String getName() {
			return name;
		}

		public String getPath() {
			return path;
		}

		@Override
		public String toString() {
			return path;
		}
	}
}
