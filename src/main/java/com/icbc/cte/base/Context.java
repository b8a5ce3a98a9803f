package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.ConstructorException;
import com.icbc.ctp.ioc.FactortInitialException;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.util.SrvLoaderUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Wraps a core context. dataCollection is given the same data map as the base context, so entries
 * set through either view show up in both.
 */
public class Context extends com.icbc.ctp.core.impl.Context implements
		Externalizable {
	private Log ctpLog = LogFactory.getCtpLog(Context.class);
	/**
	 * serverContext.
	 */
	private static Context serverContext;
	/**
	 * The member variable "dataCollection" holds a reference to the keyed
	 * collection, which manages all the data items of a specific context
	 * instance.
	 */
	protected KeyedCollection dataCollection;

	/**
	 * Converts the data container if it is of the new kind.
	 * 
	 * @param ctx
	 *            the context container
	 */
	private Context(com.icbc.ctp.core.impl.Context ctx) {
		// A null core context does not throw. It is replaced by a freshly created empty one and an
		// error is logged.
		if (ctx == null) {
			ctx = ContextUtil.create();
			ctpLog.error("->Context",
					"the object Context is null when convert the Context from new form to old form");

		}
		setData(ctx.getData());
		dataCollection = new KeyedCollection(ctx.getName());
		dataCollection.setDataMap(ctx.getData());

		this.setName(ctx.getName());
		// Registers this wrapper on the core context, so later getContext calls return this same
		// instance instead of building a new one.
		ctx.setWrapper(this);
	}

	/**
	 * Returns a context for an already created data container.
	 * 
	 * @param ctx
	 *            the data container
	 */
	public static Context getContext(com.icbc.ctp.core.impl.Context ctx) {
		// Returns null for null, and otherwise reuses an existing wrapper before creating one.
		if (ctx instanceof Context) {
			return (Context) ctx;
		} else if (ctx == null) {
			return null;
		} else {
			if (ctx.getWrapper() != null) {
				return ctx.getWrapper();
			} else {
				return new Context(ctx);
			}
		}
	}

	/**
	 * Context constructor comment.
	 */
	public Context() {
		this("old_ctxt");
	}

	/**
	 * Context constructor comment.
	 * 
	 * @param name
	 *            java.lang.String
	 */
	public Context(String name) {
		setName(name);
		dataCollection = new KeyedCollection(name);
		dataCollection.setDataMap(getData());
	}

	/**
	 * setName.
	 * 
	 * @param aName
	 */
	@Override
	public void setName(String aName) {
		super.setName(aName);
		// Needed because setName can run before dataCollection is assigned, as in the
		// constructors.
		if (dataCollection != null) {
			dataCollection.setName(aName);
		}
	}

	/**
	 * This method call the internal data collection, which returns the element
	 * with the specified name, looking into the parent context if needed.
	 * 
	 * @param index
	 *            key of element
	 */
	public DataElement getElementAt(String index)
			throws CTEObjectNotFoundException {
		try {
			// If the element is missing here, the lookup walks up the parent chain. The exception
			// that reaches the caller comes from the topmost context.
			return dataCollection.getElementAt(index);
		} catch (CTEObjectNotFoundException e) {
			// Current dataCollection does not have the element
			// go to parent context for the element
			if (getParent() != null) {
				return getParent().getElementAt(index);
			} else {
				throw e;
			}
		}
	}

	public DataElement getElementExt(String index)
			throws CTEObjectNotFoundException {
		try {
			return dataCollection.getElementExt(index);
		} catch (CTEObjectNotFoundException e) {
			// Current dataCollection does not have the element
			// go to parent context for the element
			if (getParent() != null) {
				return getParent().getElementExt(index);
			} else {
				throw e;
			}
		}
	}

	/**
	 * This method returns value if the data elemet exists, otherwize return
	 * null.
	 * 
	 * @param index
	 *            key of element
	 */
	public Object tryGetValueAt(String index) {
		try {
			// Any failure, including a missing element, gives null. A stored null value and a
			// missing element therefore look the same.
			return getElementAt(index).getValue();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 
	 * return dataCollection
	 */
	public KeyedCollection getKeyedCollection() {
		return dataCollection;
	}

	/**
	 * This method returns the value of the data element with the given name
	 * 
	 * @param name
	 *            name of the data element
	 * @exception CTEObjectNotFoundException
	 *                data element not found
	 * @return object value of the data element
	 */
	@Override
	public Object getValueAt(String name) throws CTEObjectNotFoundException {
		// Names starting with a single quote are constants evaluated by the base class. They never
		// search the data collection or the parents.
		if (name.indexOf('\'') == 0) {
			// return value of the constant
			try {
				return super.getValueAt(name);
			} catch (ContextEvaluateException e) {
				ctpLog.error("->Context:getValueAt",
						"An error occured when get the " + name
								+ " value in the old context");
				throw new CTEObjectNotFoundException(
						"An error occured when get the " + name
								+ " value in the old context");
			}
		}
		try {
			return dataCollection.getValueAt(name);
		} catch (CTEObjectNotFoundException ex) {
			// Current dataCollection does not have the element
			if (getParent() != null) {
				// go to parent context for element value.
				return getParent().getValueAt(name);
			} else {
				// Only the topmost context adds its name to the message, so the error names the
				// end of the chain.
				ex.setErrorMsg("context=" + getName()
						+ " fail to get data object " + name);
				if (ctpLog.isDebugEnabled()) {
					ctpLog.debug("->core4ctp:getValueAt()", "context="
							+ getName() + " fail to get data object " + name);
				}

				throw ex;
			}
		}
	}

	/**
	 * This method sets the value of the data element with the given name
	 * 
	 * @param name
	 *            name of the data element
	 * @param value
	 *            the value will set to the data element
	 * 
	 * @exception CTEObjectNotFoundException
	 *                data element not found
	 */
	@Override
	public void setValueAt(String name, Object value)
			throws CTEObjectNotFoundException {
		try {
			// Sets the value in the nearest context along the chain that holds the name. A missing
			// name never creates a new element.
			dataCollection.setValueAt(name, value);
		} catch (CTEObjectNotFoundException ex1) {
			// Current dataCollection does not have the element
			if (getParent() == null) {
				ex1.setErrorMsg("context=" + getName()
						+ " fail to set data object value " + value
						+ " by name " + name);
				throw ex1;
			} else {
				getParent().setValueAt(name, value);
			}
		}
	}

	/**
	 * Removes the element with the given name from the data collection.
	 * 
	 * @param elementName
	 *            name of the element
	 */
	public void removeAt(String elementName) throws CTEObjectNotFoundException {
		// Acts on this context only. Unlike get and set, there is no parent fallback.
		dataCollection.removeElementAt(elementName);
	}

	/**
	 * Returns the service having the given name.
	 * 
	 * @return Service instance
	 */
	@Deprecated
	public Service getService(String name) {
		// Search order, first hit wins: local services by alias, the IoC container, procedure
		// definitions, SQL definitions, the same two again with the name qualified by tmpOpName,
		// and finally the parent. Lookup errors are swallowed at each step.
		Service srv = null;
		if (services != null) {
			for (int i = 0; i < services.size(); i++) {
				Service service = services.elementAt(i);
				if (service.getAlias().equals(name)) {
					srv = service;
					return srv;
				}
			}
		}

		try {
			Object obj = FileSystemXmlApplicationContext.get(name);
			if (obj != null) {
				if (obj instanceof Service) {
					return (Service) obj;
				}
			}
		} catch (Exception ex1) {
		}

		// if no service found in services, then check the predefined procedure
		// service
		srv = getProcDef(name, srv);

		// if no service found in services, then check the predefined sql
		if (srv == null) {
			srv = getSQLDef(name, srv);

			// retry with the name qualified by the temporary operation name
			if (srv == null && tmpOpName != null) {
				// For example, tmpOpName "op1" and name "qry" give "op1.qry".
				String tempName = tmpOpName + "." + name;
				srv = getProcDef(tempName, srv);
				if (srv == null) {
					srv = getSQLDef(tempName, srv);
				}
			}
		}

		// if no service found in this context, then check this context's
		// parent context
		if (getParent() != null && srv == null) {
			srv = getParent().getService(name);
		}
		return srv;
	}

	/**
	 * 
	 * @param name
	 *            String
	 * @param srv
	 *            Service
	 * @return Service
	 */
	private Service getSQLDef(String name, Service srv) {
		// A service already found passes through unchanged, so chained calls stop at the first
		// hit.
		if (srv == null) {
			try {
				srv = Service.readOSQL(name);
			} catch (Exception ex) {
			}
		}

		return srv;
	}

	/**
	 * 
	 * @param name
	 *            String
	 * @param srv
	 *            Service
	 * @return Service
	 */
	private Service getProcDef(String name, Service srv) {
		try {
			if (srv == null) {
				SrvLoaderUtil<IDBDefServiceCreator> sl = new SrvLoaderUtil<IDBDefServiceCreator>();
				IDBDefServiceCreator proc = sl
						.load(IDBDefServiceCreator.class);
				srv = proc.createServie(name);
			}
		} catch (Exception ex) {

		}
		return srv;
	}

	/**
	 * 
	 * @return KeyedCollection
	 */
	public KeyedCollection getKeyedDataCollection() {
		return this.getKeyedCollection();
	}

	/**
	 * ServerContext getter.
	 * 
	 * @return serverContext
	 */
	public static Context getRoot() {
		// The server context is loaded lazily on first use. If no IContextGetter implementation is
		// found, this throws CTPRuntimeException.
		if (serverContext == null) {
			SrvLoaderUtil<IContextGetter> sl = new SrvLoaderUtil<IContextGetter>();
			IContextGetter getter = sl.load(IContextGetter.class);
			if (getter == null) {
				throw new CTPRuntimeException(EngineExceptionCode.CORE_00002,
						"The implementation of IContextGetter not found!");
			}
			serverContext = getContext((com.icbc.ctp.core.impl.Context) getter
					.getServerContext());
		}
		return serverContext;
	}

	public Context getSessionCtx() {
		try {
			// Returns null when "sessCtx" is absent, has another type, or the lookup throws.
			Object obj = dataCollection.get("sessCtx");
			if (obj == null) {
				return null;
			}

			if (obj instanceof com.icbc.ctp.core.impl.Context) {
				return getContext((com.icbc.ctp.core.impl.Context) obj);
			} else {
				if (obj instanceof Context) {
					return (Context) obj;
				} else {
					return null;
				}
			}

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds an element to the keyed collection.
	 * 
	 * @param dataElement
	 *            the element to add
	 */
	public void addElement(DataElement dataElement) {
		this.getKeyedCollection().addElement(dataElement);
	}

	/**
	 * Re-create serverContext.
	 * 
	 */
	public static void reset() {
		IContextGetter getter = null;
		SrvLoaderUtil<IContextGetter> sl = new SrvLoaderUtil<IContextGetter>();
		getter = sl.load(IContextGetter.class);
		if (getter == null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00002,
					"The implementation of IContextGetter not found!");
		}

		serverContext = Context
				.getContext((com.icbc.ctp.core.impl.Context) getter
						.getServerContext());
		// Clearing the reader means getXMLReader and readObject throw IOException until
		// setXMLReader is called again.
		ctxtReader = null;
	}

	/**
	 * Printable representation.
	 * 
	 * @return java.lang.String
	 */
	@Override
	public String toString() {

		getVar();

		StringBuffer tmp = new StringBuffer();
		Object element = null;
		tmp.append(getName() + "={");
		for (String obj : dataCollection.keySet()) {
			element = null;
			try {
				element = dataCollection.getElement(obj);
			} catch (Exception e) {
			}
			// The session and server contexts are skipped here. They are printed below only when
			// their print flags are set, so a plain print does not dump them.
			if (obj.equals("sessCtx")
					|| obj.equals("servCtx")) {
				continue;
			} else {
				tmp.append(element.toString());
			}

		}

		if (sessPriable) {
			try {
				if (dataCollection.containsKey("sessCtx")) {
					tmp.append("\n sessionContext={");
					tmp.append(dataCollection.getElement("sessCtx"));
					tmp.append("}sessionContextend \n");
				}
			} catch (CTEObjectNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (servPriable) {
			try {
				if (dataCollection.containsKey("servCtx")) {
					tmp.append("serverContext={");
					tmp.append(dataCollection.getElement("servCtx"));
					tmp.append("}serverContext \n");
				}
			} catch (CTEObjectNotFoundException e) {
				e.printStackTrace();
			}
		}

		tmp.append("}");

		return tmp.toString();

	}

	/**
	 * Reads the context with the given name through the XML reader.
	 */
	public static Context readObject(String name) throws CTEException,
			IOException, Exception {
		Context ctx = (Context) getXMLReader().readObject(name);
		return ctx;
	}

	/**
	 * getter of xmlReader.
	 * 
	 * @return
	 * @throws IOException
	 */
	public static XMLReader getXMLReader() throws IOException {
		if (ctxtReader == null) {
			throw new IOException("CTE Not initialized!");
		}
		return ctxtReader;
	}

	/**
	 * setter of xmlReader.
	 * 
	 * @param aReader
	 */
	public static void setXMLReader(XMLReader aReader) {
		ctxtReader = aReader;
	}

	/**
	 * XML reader for context definitions.
	 */
	protected static XMLReader ctxtReader = null;

	/**
	 * Obtain the session container for the given sessionId.
	 * 
	 * @param sessionId
	 *            the given sessionId
	 * @return
	 */
	public static Context getCurrentContextForSession(String sessionId)
			throws CTEException {
		// A null session id returns null without touching the session manager.
		if (sessionId == null) {
			return null;
		}

		Object sessionManager = null;
		try {
			sessionManager = FileSystemXmlApplicationContext.getFactory()
					.getModule("sessionManager");
		} catch (ModulesException e) {
			throw new CTEException("Context0099",
					"obtain sessionManager failed", e);
		} catch (FactortInitialException e) {
			throw new CTEException("Context0099",
					"obtain sessionManager failed", e);
		} catch (ConstructorException e) {
			throw new CTEException("Context0099",
					"obtain sessionManager failed", e);
		}

		Method method;
		try {
			// getDeclaredMethod finds only methods declared on the manager's own class, not
			// inherited ones. Every failure here is wrapped as CTEException with code
			// "Context0099".
			method = sessionManager.getClass().getDeclaredMethod(
					"getSessionContext", String.class);
		} catch (SecurityException e) {
			throw new CTEException("Context0099",
					"obtain method getSessionContext failed", e);
		} catch (NoSuchMethodException e) {
			throw new CTEException("Context0099",
					"obtain method getSessionContext failed", e);
		}
		try {
			return getContext((com.icbc.ctp.core.impl.Context) method.invoke(
					sessionManager, new Object[] { sessionId }));
		} catch (IllegalArgumentException e) {
			throw new CTEException("Context0099",
					"invoke method getSessionContext failed", e);
		} catch (IllegalAccessException e) {
			throw new CTEException("Context0099",
					"invoke method getSessionContext failed", e);
		} catch (InvocationTargetException e) {
			throw new CTEException("Context0099",
					"invoke method getSessionContext failed", e);
		}
	}

	private Context parent;
	private Vector<Context> childrens = null;
	private String parentCtxName = null;
	private Vector<Service> services;
	private String tmpOpName = null;

	public Context getParent() {
		return this.parent;
	}

	public void setParent(Context parent) {
		// Detaches this context from the old parent's child list. It does not join the new
		// parent's list; addChild does that.
		if (this.parent != null) {
			this.parent.removeChild(this);
		}
		this.parent = parent;
	}

	public Vector<Context> getChildren() {
		return childrens;
	}

	public void setChildren(Vector<Context> childrens) {
		this.childrens = childrens;
	}

	public void unchain() throws CTEInvalidRequestException,
			CTEObjectNotFoundException {
		// A context with children cannot be unchained unless its name contains "sessCtx". In that
		// case the exception is built but not thrown.
		if (getChildren() != null && getChildren().size() != 0) {
			CTEInvalidRequestException e = new CTEInvalidRequestException(
					new StringBuilder().append("Can not unchain context ")
							.append(getName())
							.append(" from the context hierarchy.")
							.append(" It have children.").toString());
			if (!getName().contains("sessCtx"))
				throw e;
		}
		if (getParent() != null) {
			getParent().removeChild(this);
			setParent(null);
		}
		// Unchaining the root clears the static server context, so the next getRoot reloads it.
		if (isRoot()) {
			setRoot(null);
		}
		if (services != null) {
			for (Service s : services) {
				// Errors are logged per service, so every service still gets a terminate call.
				try {
					s.terminate();
				} catch (Exception e) {
					ctpLog.error("exception occured when terminating the service "
							+ s.getAlias() + " in the unchain of Context", e);
				}
			}
		}
	}

	public void setRoot(Context context) {
		serverContext = context;
	}

	public void removeChild(Context child) {
		childrens.removeElement(child);
	}

	public boolean isRoot() {
		// getRoot may load the root lazily here and throw if no getter is found.
		if (Context.getRoot() != null)
			return this == Context.getRoot();
		else
			return false;
	}

	public boolean isChained() {
		return getParent() != null;
	}

	public void chainTo(Context aContext) throws CTEInvalidRequestException {
		if (isRoot()) {
			throw new CTEInvalidRequestException(new StringBuilder()
					.append("Context ").append(getName())
					.append(" is the root context.")
					.append(" Can not be chained to another context.")
					.toString());
		}
		// A context can have only one parent. It must be unchained before it is chained again.
		if (this.getParent() != null) {
			throw new CTEInvalidRequestException(new StringBuilder()
					.append("Context ").append(getName())
					.append(" already in this context hierarchy.")
					.append(" Can not be chained again.").toString());
		}

		// Locks on the class, so changes to child lists through chainTo are serialized across all
		// contexts.
		synchronized (Context.class) {
			aContext.addChild(this);
		}
	}

	public void addChild(Context aContext) {
		if (childrens == null)
			childrens = new Vector<Context>(10);
		childrens.addElement(aContext);
		aContext.setParent(this);
	}

	@Override
	public Object initializeFrom(Node aNode) {
		try {
			String id = getNodeAttributeValue(aNode, "id");
			this.setName(id);
			// A missing parent attribute, "null" or "nil" all mean the context has no parent.
			parentCtxName = getNodeAttributeValue(aNode, "parent");
			// "null" or "nil" marks a context without parent
			if (parentCtxName != null && !parentCtxName.equals("null")
					&& !parentCtxName.equals("nil")) {
				com.icbc.cte.base.Context context = null;
				try {
					context = getContextNamed(parentCtxName);
				} catch (Exception ex1) {

				}

				if (context == null) {
					// If the parent is not yet in the hierarchy, it is read by name with the
					// operation name as a prefix. For example, operation "pay" and parent "base"
					// read "pay-base"; with no operation name, just "base".
					String operName = getXMLReader().getOperationName(aNode);
					if (operName == null || operName.trim().length() == 0)
						operName = "";
					else
						operName += "-";
					context = readObject(operName + parentCtxName);
				}
				this.chainTo(context);
			}
			// The first context initialized while no root exists becomes the root. Any failure in
			// this method is rethrown as an unchecked exception.
			if (getRoot() == null)
				setRoot(this);
		} catch (Exception e) {
			throw new RuntimeException("failed to initialize context "
					+ getName(), e);
		}

		return this;
	}

	/**
	 * Depth-first search of the descendants of context. The context itself is not compared; the
	 * public overload checks it.
	 */
	private Context getContextNamed(Context context, String name)
			throws CTEObjectNotFoundException {
		Context tempContext = null;
		if (context.childrens == null || context.childrens.size() == 0) {
			return null;
		} else {
			for (int i = 0; i < context.childrens.size(); i++) {
				Context child = context.childrens.elementAt(i);
				if (child.getName().equals(name)) {
					return child;
				}
				tempContext = this.getContextNamed(child, name);
				if (tempContext != null) {
					return tempContext;
				}
			}
			return null;
		}
	}

	/**
	 * Returns null when there is no root. The root's own name is checked before its descendants.
	 */
	public static Context getContextNamed(String name)
			throws CTEObjectNotFoundException {
		Context context = Context.getRoot();
		if (context == null) {
			return null;
		} else if (context.getName().equals(name)) {
			return context;
		} else {
			return context.getContextNamed(context, name);
		}
	}

	public String getNodeAttributeValue(Node aNode, String attrName) {
		try {
			// A missing attribute, or a node without attributes, gives null.
			return aNode.getAttributes().getNamedItem(attrName).getNodeValue();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Depth-first search that also matches this context itself.
	 */
	public Context getChildContextNamed(String name) {
		if (name.equals(this.getName()))
			return this;
		if (childrens != null) {
			for (int i = 0; i < childrens.size(); i++) {
				Context aContxt = childrens.elementAt(i);
				Context ctx = aContxt.getChildContextNamed(name);
				if (ctx != null)
					return ctx;
			}
		}
		return null;
	}

	@Override
	public void addElement(Externalizable element) throws CTEException {
		// Only services and keyed collections are accepted. A keyed collection replaces the whole
		// data collection rather than being merged into it.
		if (element instanceof com.icbc.cte.base.Service) {
			this.addService((com.icbc.cte.base.Service) element);
		} else if (element instanceof KeyedCollection) {
			this.setKeyedCollection((KeyedCollection) element);
		} else {
			throw new CTEException("Exception in initialize context: you can't add "
					+ element.getName()
					+ " of class type: "
					+ element.getClass()
					+ " to Context! Please check the ini file "
					+ Settings.getIniFileName()
					+ " of tags.services and tags.formats!");
		}
	}

	public void setKeyedCollection(KeyedCollection dataCollection) {
		this.dataCollection = dataCollection;
		setData(dataCollection.getElements());
	}

	private void addService(com.icbc.cte.base.Service service) {
		if (services == null)
			services = new Vector<com.icbc.cte.base.Service>();
		services.addElement(service);
	}

	public String getTmpOpName() {
		return tmpOpName;
	}

	public void setTmpOpName(String tmpOpName) {
		this.tmpOpName = tmpOpName;
	}
}
