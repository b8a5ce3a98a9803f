/*
 * Builds a fresh channel context for each request, attaches the session context, builds a flow
 * context, then pre-creates operation inputs and copies request parameters into the channel
 * context. handleRequest fixes the order: the session context is set before the flow context is
 * built, because prepareFlowContext reads it back from the request to choose its source. Flow data
 * can come from a FlowContextUtil held in the session, from a Base64 XMLEncoder string sent in the
 * request, or from the variable defaults in the flow definition. The XML reader methods accept
 * only listed tags, statements and classes, and share one id map per decode so that idref
 * back-references resolve. The three managers are injected through setters before requests are
 * handled.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.FlowContextUtil;
import com.icbc.ctp.channel.flow.exceptions.FlowExecuteException;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.flow.impl.ChannelContextUtil;
import com.icbc.ctp.channel.flow.model.IFlowDefinition;
import com.icbc.ctp.channel.flow.model.IFlowDefinitionManager;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.IOPDefManager;
import com.icbc.ctp.core.impl.JavaParameterType;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.model.ComponentDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OperationDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.util.crypt.Base64Lib;
import com.icbc.ctp.util.json.SimpleJSONTool;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * 组织Context
 */
public class PrepareContextHandler implements IChannelHandler {
	private static Log logger = LogFactory.getCtpLog(PrepareContextHandler.class);
	private static Log debugLog = LogFactory.getDebugLog();

	protected static final String HANDLER_NAME = "PrepareContextHandler";

	/** 流程数据中可有的类，此外只认流程变量定义的类型和其属性的类型 */
	private static final List<String> FLOW_DATA_CLASSES = Arrays.asList(
			"java.lang.Object", "java.lang.String", "java.lang.Boolean",
			"java.lang.Character", "java.lang.Byte", "java.lang.Short",
			"java.lang.Integer", "java.lang.Long", "java.lang.Float",
			"java.lang.Double", "java.util.HashMap", "java.util.LinkedHashMap",
			"java.util.TreeMap", "java.util.Hashtable", "java.util.ArrayList",
			"java.util.LinkedList", "java.util.Vector", "java.util.HashSet",
			"java.util.LinkedHashSet", "java.util.TreeSet", "java.util.Date",
			"java.sql.Date", "java.sql.Time", "java.sql.Timestamp");

	/**
	 * flowDataClass matches primitive names against this list because Class.forName cannot load
	 * names such as "int"; those would throw ClassNotFoundException.
	 */
	private static final List<Class<?>> PRIMITIVES = Arrays.<Class<?>> asList(
			boolean.class, char.class, byte.class, short.class, int.class,
			long.class, float.class, double.class);

	/** 通过httpReq可获得sessionContext */
	protected ISessionManager sessionManager = null;

	/**
	 * Consulted only when flowDefManager does not manage the action name, so a name known to both
	 * is treated as a flow.
	 */
	protected IOPDefManager opDefManager = null;

	/**
	 * Action names it manages carry a trailing segment after the last dot, which both
	 * prepareFlowContext and setContextValue strip before looking up the definition.
	 */
	private IFlowDefinitionManager flowDefManager = null;

	public void handleRequest(IChannelRequest request,
			IChannelResponse response) throws HandlerException {
		try {
			// 一次请求的channelContext都是初始化的
			IChannelContext channelContext = ChannelContextUtil.create();
			// The context is attached before the prepare steps run, because prepareFlowContext
			// reads the session context back through req.getChannelContext().
			request.setChannelContext(channelContext);// 存入request中

			// Must run before prepareFlowContext: a non-null session context makes that method
			// ignore the flow string in the request and read flow data from the session instead.
			channelContext.setSessionContext(prepareSessionContext(request));
			channelContext.setFlowContext(prepareFlowContext(request));

			setContextValue(request, channelContext);
			
		} catch (Exception e) {
			// Any failure, checked or runtime, surfaces to the caller as a single HandlerException
			// with code channel4ctp-0030 and the cause attached.
			throw new HandlerException("channel4ctp-0030",
					"PrepareContextHandler has error.", e);
		}
	}

	protected void setContextValue(IChannelRequest req,
			IChannelContext channelContext) throws Exception {
		String actionName = req.getActionName();
		if (flowDefManager.isManaged(actionName)) {
			// 若是Flow
			actionName = actionName.substring(0, actionName.lastIndexOf('.'));
			IFlowDefinition flowDef = this.flowDefManager
					.getDefinition(actionName);
			// Selects which sub-operation of the flow this request runs; it is compared against
			// the ids in the flow's component list.
			String flowActionName = req.getParameter("flowActionName");
			if (flowActionName == null) {
				throw new FlowExecuteException(
						"channel4ctp-0021",
						"Can not found FLOW_ACTION_NAME from request parameter.",
						new Object[] { flowDef.getId() });
			}

			SubOpDefinition opDef = null;
			List<SubOpDefinition> defList = flowDef.getComponentList();
			// The first component whose id matches wins; if none matches, no inputs are
			// pre-created, but request parameters are still copied.
			for (SubOpDefinition def : defList) {
				if (def.getId().equals(flowActionName)) {
					opDef = def;
					break;
				}
			}
			if (opDef != null) {
				mergeOperationContext(opDef, req, channelContext);
			}
			// 需要填充请求中的非flow的参数，如pagingList.1.name
			prepareRequestParams(req, channelContext);
		} else if (opDefManager.isManaged(actionName)) {
			// 若是Operation
			actionName = actionName.substring(0, actionName.lastIndexOf('.'));
			OperationDefinition opDef = (OperationDefinition) opDefManager
					.getDefinition(actionName);
			if (opDef != null) {
				mergeOperationContext(opDef, req, channelContext);
			}
			prepareRequestParams(req, channelContext);
		}
	}

	/**
	 * Puts a fresh object under each complex input's name so that later parameter paths such as
	 * "input.field" have a target; simple-typed inputs are left out entirely.
	 */
	protected void mergeOperationContext(ComponentDefinition opDef,
			IChannelRequest req, IChannelContext channelContext)
			throws Exception {
		// Comp Input
		List<InputDefinition> inputList = opDef.getInputs();
		for (InputDefinition inputDef : inputList) {
			String name = inputDef.getName();
			String type = inputDef.getType();
			ParameterType inputType = ParameterType.whichType(type);
			if (inputType.isComplexType()) {
				// custom type
				if (inputType.equals(ParameterType.OTHER)
						|| (inputType instanceof JavaParameterType)) {
					Object newInput = null;
					if (inputType instanceof JavaParameterType) {
						// For a Java parameter type the class name comes from the type object
						// rather than from the raw definition string.
						type = inputType.getType();
					}
					boolean isArray = false;
					// replace removes every "[]", so "a.B[][]" is loaded as class "a.B" and still
					// yields a one-dimensional array.
					if (type.contains("[]")) {
						type = type.replace("[]", "");
						isArray = true;
					}
					Class cls = null;
					if (isArray) {
						cls = Class.forName(type);
						// The array always has 10 slots, each filled by the no-arg constructor; a
						// constructor failure here propagates instead of being logged.
						newInput = Array.newInstance(cls, 10);
						for (int i = 0; i < 10; i++) {
							Array.set(newInput, i, cls.newInstance());
						}
					} else {
						cls = Class.forName(type);
						try {
							newInput = cls.newInstance();
						} catch (Exception e2) {
							logger.debug("PrepareContextHandler0088",
									type + " can not be create.", e2);
						}
					}
					channelContext.put(name, newInput);
				} else {
					// Other complex types are built by the ParameterType itself.
					channelContext.put(name, inputType.newTypeObject());
				}
			}
		}
	}

	protected void prepareRequestParams(IChannelRequest req,
			IChannelContext channelContext) throws Exception {
		Enumeration<String> enumer = req.getParameterNames();
		if (enumer != null) {
			// The count of distinct parameter names becomes the upper bound that buildParameter
			// enforces on any list index in a name.
			int paramCount = req.getParameterMap().size();
			while (enumer.hasMoreElements()) {
				String paramName = (String) enumer.nextElement();
				// Names under sessCtx or servCtx are dropped only when the pub_data_assess
				// property is exactly "false"; any other value, including absent, lets them
				// through.
				if ((paramName.startsWith("sessCtx") || paramName
						.startsWith("servCtx"))
						&& "false".equals(EnvProperties
								.getInstance().get("pub_data_assess"))) {
					logger
							.error("",
									"Attemp to set pub data :"
											+ paramName
											+ ",the request is deny");
					continue;
				}
				// 提交表达式如 ca_addr.1.city_name
				if (paramName.contains(".")
						&& (!paramName.startsWith("flowCtx")
								&& !paramName.startsWith("sessCtx") && !paramName
								.startsWith("servCtx"))) {
					// 先创建表达式所需的变量结构
					buildParameter(paramName, channelContext, paramCount);
				}

				// 例如：wctrHld_flow_context_string=hello包含此类型的值需要忽略
				if (paramName.endsWith("_flow_context_string")) {
					continue;
				}

				// Several values are stored as a String array, one value as a String, and a
				// parameter with zero values stores nothing.
				String paramValues[] = req.getParameterValues(paramName);
				if (paramValues.length > 1) {
					channelContext.setValueAt(paramName, paramValues);
				} else if (paramValues.length == 1) {
					// The "json." prefix is stripped and the value parsed, so "json.user" with a
					// JSON text stores the parsed object at "user".
					if (paramName.startsWith("json.")) {
						channelContext.setValueAt(
								paramName.substring(5),
								SimpleJSONTool.getObject(paramValues[0]));
					} else {
						channelContext.setValueAt(paramName, paramValues[0]);
					}

				}
			}
		}

		// Runs after the copy and only when debug logging is on; it lists every parameter,
		// including ones skipped above.
		if (debugLog.isDebugEnabled() == true) {
			prepareRequestDebugParams(req, channelContext);
		}
	}

	protected void prepareRequestDebugParams(IChannelRequest req,
			IChannelContext channelContext) {
		Enumeration<String> enumer = req.getParameterNames();

		StringBuilder buf = null;

		if (enumer != null) {
			buf = new StringBuilder("request param is:\n");
			while (enumer.hasMoreElements()) {
				String paramName = (String) enumer.nextElement();
				String paramValues[] = req.getParameterValues(paramName);
				// Multi-valued parameters print as "Req[name = {a,b,}] Array", each value followed
				// by a comma.
				if (paramValues.length > 1) {
					buf.append("Req[").append(paramName).append(" = {");
					for (String param : paramValues) {
						buf.append(param).append(",");
					}
					buf.append("}] Array").append("\n");
				} else if (paramValues.length == 1) {
					buf.append("Req[").append(paramName).append(" = ").append(
							paramValues[0]).append("]").append("\n");
				}
			}
			debugLog.debug("->debug", buf.toString());
		}
	}

	/**
	 * 分割param.用于构建paramName指定的变量结构
	 * 
	 * @param paramName
	 * @param channelContext
	 * @param paramCount
	 * @throws Exception
	 */
	private void buildParameter(String paramName, IChannelContext channelContext,
			int paramCount) throws Exception {
		try {
			// Every segment except the last gets a container; the last segment is the leaf that
			// prepareRequestParams then sets.
			String keys[] = paramName.split("\\.");

			String exp = "";
			for (int i = 0; i < keys.length - 1; i++) {
				String key = keys[i];
				exp += key;
				// A bracketed segment makes a list. For "rows[2].name", "rows" gets an ArrayList,
				// padded with HashMaps up to index 2; a plain segment gets a HashMap if empty.
				if (key.contains("[")) {
					String prefix = exp.substring(0, exp.lastIndexOf("["));
					if (channelContext.getValueAt(prefix) == null) {
						channelContext.setValueAt(prefix,
								new ArrayList<Object>());
					}
					@SuppressWarnings("unchecked")
					List list = (List) channelContext.getValueAt(prefix);
					int size = Integer.parseInt(exp.substring(exp
							.lastIndexOf("[") + 1, exp.lastIndexOf("]")));
					// Caps list growth by the request size: with 5 parameters, "rows[5].x" is
					// rejected, while "rows[4].x" pads the list to 5 entries.
					if (size >= paramCount) {
						throw new IndexOutOfBoundsException("Index " + size
								+ " is not below the " + paramCount
								+ " request parameters.");
					}
					// Pads only up to the wanted index, so existing entries stay; if the list is
					// already long enough, the count is zero or negative and nothing is added.
					size = size + 1 - list.size();
					for (int j = 0; j < size; j++) {
						list.add(new HashMap<Object, Object>());
					}
				} else if (channelContext.getValueAt(exp) == null) {
					channelContext.setValueAt(exp,
							new HashMap<Object, Object>());
				}
				exp += ".";
			}
		} catch (Exception e) {
			// Every failure, including a non-numeric index from parseInt, is rethrown with the
			// full parameter name in the message.
			throw new Exception("JSP submit expression " + paramName
					+ " error.", e);
		}
	}

	/**
	 * Returns null when the id is missing or blank, or when the manager no longer knows the
	 * session; it throws only if an id is present and no manager is set.
	 */
	protected IContext prepareSessionContext(IChannelRequest req)
			throws HandlerException {
		String sessionId = req.getParameter("dse_sessionId");
		if (sessionId != null && sessionId.trim().length() != 0) {
			if (this.sessionManager == null) {
				throw new HandlerException("channel4ctp-0027",
						"PrepareContextHandlerThere is an error:sessionManager is null.",
						new Object[] { HANDLER_NAME });
			}

			IChannelSession session = this.sessionManager.getSession(sessionId);
			if (session == null) {
				return null;
			}
			return (IContext) session.getSessionContext();
		}
		return null;
	}

	/**
	 * Returns null for actions the flow manager does not manage, and in the cases below where no
	 * source yields data.
	 */
	protected IContext prepareFlowContext(IChannelRequest req)
			throws Exception {
		String actionName = req.getActionName();

		Context flowContext = null;
		if (this.flowDefManager.isManaged(actionName)) {
			actionName = actionName.substring(0, actionName.lastIndexOf('.'));
			// The parameter name is the stripped action name with dots turned into underscores, so
			// "a.b" reads "a_b_flow_context_string".
			String flowContextStr = req.getParameter(actionName.replaceAll("\\.", "_")
					+ "_flow_context_string");
			IContext sessCtx = req.getChannelContext().getSessionContext();
			Map<String, Object> flowData = null;
			// When a session exists, the request string is ignored; data is looked up in the
			// session's FlowContextUtil under the action name, dots kept, plus the suffix.
			if (sessCtx != null) {// 主要用来flow使用
				FlowContextUtil util = (FlowContextUtil) sessCtx.get("flow_context_util");
				if (util != null) {
					flowData = util.getFlowData(actionName
							+ "_flow_context_string");
				}

				// An empty but non-null map leaves flowContext null, and the default-filling step
				// below is also skipped, since it tests flowData for null only.
				if (flowData != null && flowData.size() != 0) {
					flowContext = (Context) ContextUtil.create();
					flowContext.setName("flowCtx");
					flowContext.setData(flowData);
				}
			} else if (flowContextStr != null
					&& !flowContextStr.trim().equals("")) {
				// The Base64 text is decoded and re-encoded as UTF-8 bytes for the XML parser.
				flowContextStr = Base64Lib.decodeToString(flowContextStr);
				ByteArrayInputStream bais = new ByteArrayInputStream(
						flowContextStr.getBytes("utf-8"));
				// CoreEngineHandler以XMLEncoder写出，这里只读其为流程数据写出的元素
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// This Xerces feature makes parsing fail on any document with a DOCTYPE, so no DTD
				// or entity declarations are processed.
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
				Element root = factory.newDocumentBuilder().parse(bais)
						.getDocumentElement();
				// Each variable type has everything up to its first ':' removed, so "p:q.R"
				// becomes "q.R"; a type with no colon is kept whole because indexOf gives -1.
				Set<String> beanTypes = new HashSet<String>();
				List<VariableDefinition> varDefs = this.flowDefManager
						.getDefinition(actionName).getVariableList();
				if (varDefs != null) {
					for (VariableDefinition varDef : varDefs) {
						beanTypes.add(varDef.getType().substring(
								varDef.getType().indexOf(':') + 1));
					}
				}
				// The root is XMLEncoder's wrapper element; its first child element is the single
				// value written, which must decode to a Map, and each decode starts with an empty
				// id map.
				Map<String, Object> data = (Map<String, Object>) readFlowValue(
						childElements(root).get(0), null, beanTypes,
						new HashMap<String, Object>());

				flowContext = (Context) ContextUtil.create();
				flowContext.setName("flowCtx");
				flowContext.setData(data);
			} // 以上为多flow处理，即flowContext需要满足flowId的形式来获取相关数据

			// 如果session里以及明文里都没有，就使用流程定义中的变量初值来填充
			if ((sessCtx != null && flowData == null)
					|| (sessCtx == null && flowContextStr == null)) {
				// Reached when a session exists but yielded no flow map, or when there is no
				// session and no flow string parameter. A whitespace-only string matches neither
				// branch and leaves the result null.
				IFlowDefinition flowDef = this.flowDefManager
						.getDefinition(actionName);

				List<VariableDefinition> varDefList = flowDef.getVariableList();
				// An empty or missing variable list leaves the flow context null.
				if (varDefList != null && varDefList.size() > 0) {
					flowContext = (Context) ContextUtil.create();
					flowContext.setName("flowCtx");
					for (VariableDefinition varDef : varDefList) {
						ParameterType type = ParameterType.whichType(varDef
								.getType());
						String name = varDef.getName();
						if (type.equals(ParameterType.OTHER)) {
							// custom type
							Object newInput = null;
							try {
								// The custom type is created through its no-arg constructor; if
								// loading or construction fails, a plain Object is stored so that
								// the name still exists.
								newInput = Class.forName(varDef.getType())
										.newInstance();
							} catch (Exception e2) {
								newInput = new Object();
							}
							flowContext.put(name, newInput);
						} else {
							flowContext.put(name, type.newTypeObject());
						}
					}
				}
			}
		}
		return flowContext;
	}

	/**
	 * 读XMLEncoder写出的一个值：字符串、基本类型、数组及可有的类的对象
	 */
	@SuppressWarnings("unchecked")
	private Object readFlowValue(Element e, Class<?> type,
			Set<String> beanTypes, Map<String, Object> ids) throws Exception {
		// type is the class the enclosing array or property expects; flowDataClass also accepts
		// it, alongside the fixed list and the variable types.
		String tag = e.getTagName();
		String text = e.getTextContent();
		Object value = null;
		if (e.hasAttribute("idref")) {
			// Returns an object registered earlier under this id; an unknown id yields null
			// because the map has no entry.
			return ids.get(e.getAttribute("idref"));
		} else if ("null".equals(tag)) {
			return null;
		} else if ("string".equals(tag)) {
			// XML中不能有的字符写作<char code="#1"/>
			StringBuilder buf = new StringBuilder();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					// Integer.decode treats "#" as a hex prefix, so the code "#1" appends the
					// character with value 1.
					buf.append((char) Integer.decode(
							((Element) n).getAttribute("code")).intValue());
				} else {
					buf.append(n.getNodeValue());
				}
			}
			return buf.toString();
		} else if ("char".equals(tag)) {
			// A char is either given by a code attribute or taken from the first character of the
			// element text.
			return e.hasAttribute("code") ? (char) Integer.decode(
					e.getAttribute("code")).intValue() : text.charAt(0);
		} else if ("boolean".equals(tag)) {
			// The primitive tags parse the element text, so malformed numbers throw
			// NumberFormatException and abort the decode.
			return Boolean.valueOf(text);
		} else if ("byte".equals(tag)) {
			return Byte.valueOf(text);
		} else if ("short".equals(tag)) {
			return Short.valueOf(text);
		} else if ("int".equals(tag)) {
			return Integer.valueOf(text);
		} else if ("long".equals(tag)) {
			return Long.valueOf(text);
		} else if ("float".equals(tag)) {
			return Float.valueOf(text);
		} else if ("double".equals(tag)) {
			return Double.valueOf(text);
		} else if ("array".equals(tag)) {
			// The component class passes the same class check as objects; the elements are filled
			// in later by index statements.
			value = Array.newInstance(flowDataClass(e.getAttribute("class"),
					type == null ? null : type.getComponentType(), beanTypes),
					Integer.parseInt(e.getAttribute("length")));
		} else if ("object".equals(tag) && !e.hasAttribute("method")
				&& !e.hasAttribute("field")) {
			// Elements carrying method or field attributes, such as static factory calls, do not
			// match this branch and end in the rejection below.
			Class<?> cls = flowDataClass(e.getAttribute("class"), type,
					beanTypes);
			List<Element> args = childElements(e);
			// 日期类以long构造
			if (!args.isEmpty() && "long".equals(args.get(0).getTagName())) {
				// A first child tagged long is taken as a constructor argument, as with the date
				// classes; readFlowStatements then lets that child through.
				value = cls.getConstructor(long.class).newInstance(
						Long.valueOf(args.get(0).getTextContent()));
			} else {
				value = cls.newInstance();
			}
		} else {
			throw new IllegalArgumentException("Element " + tag
					+ " is not allowed in flow data.");
		}
		// Registered before the statements run, so nested idref elements can point back to this
		// object; strings, primitives and null return earlier and are never registered.
		if (e.hasAttribute("id")) {
			ids.put(e.getAttribute("id"), value);
		}
		readFlowStatements(value, e, beanTypes, ids);
		return value;
	}

	/**
	 * 读XMLEncoder对一个对象写出的语句：数组下标、put、add及属性
	 */
	@SuppressWarnings("unchecked")
	private void readFlowStatements(Object target, Element e,
			Set<String> beanTypes, Map<String, Object> ids) throws Exception {
		// Each child is one statement applied to target in document order; only the kinds handled
		// here are accepted.
		for (Element s : childElements(e)) {
			List<Element> args = childElements(s);
			String method = s.getAttribute("method");
			if (!"void".equals(s.getTagName())) {
				// 构造参数已读
				if (!"long".equals(s.getTagName())) {
					throw new IllegalArgumentException("Element "
							+ s.getTagName() + " is not allowed in flow data.");
				}
			} else if (s.hasAttribute("index")) {
				// Array elements are decoded with the array's component type as the expected
				// class.
				Array.set(target, Integer.parseInt(s.getAttribute("index")),
						readFlowValue(args.get(0), target.getClass()
								.getComponentType(), beanTypes, ids));
			} else if ("put".equals(method)) {
				((Map<Object, Object>) target).put(
						readFlowValue(args.get(0), null, beanTypes, ids),
						readFlowValue(args.get(1), null, beanTypes, ids));
			} else if ("add".equals(method)) {
				((Collection<Object>) target).add(readFlowValue(args.get(0),
						null, beanTypes, ids));
			} else if (s.hasAttribute("property") && !s.hasAttribute("method")
					&& !"class".equals(s.getAttribute("property"))) {
				PropertyDescriptor property = null;
				// When several descriptors share the name, the last one found is used.
				for (PropertyDescriptor pd : Introspector.getBeanInfo(
						target.getClass()).getPropertyDescriptors()) {
					if (pd.getName().equals(s.getAttribute("property"))) {
						property = pd;
					}
				}
				// With no argument, or a void first argument, the property already holds a value;
				// it is read and then changed in place by its nested statements instead of being
				// replaced.
				if (args.isEmpty() || "void".equals(args.get(0).getTagName())) {
					// 属性的初值被修改：取出后执行其语句
					Object value = property.getReadMethod().invoke(target);
					// Called only to check the class of the current value; the loaded class is not
					// used.
					flowDataClass(value.getClass().getName(),
							property.getPropertyType(), beanTypes);
					if (s.hasAttribute("id")) {
						ids.put(s.getAttribute("id"), value);
					}
					readFlowStatements(value, s, beanTypes, ids);
				} else {
					// Otherwise the setter receives the decoded argument, with the property's
					// declared type as the expected class.
					property.getWriteMethod().invoke(target, readFlowValue(
							args.get(0), property.getPropertyType(),
							beanTypes, ids));
				}
			} else {
				throw new IllegalArgumentException("Statement " + method
						+ " is not allowed in flow data.");
			}
		}
	}

	/**
	 * 流程数据中可有的类：基本类型、FLOW_DATA_CLASSES、流程变量定义的类型及所在属性的类型
	 */
	private Class<?> flowDataClass(String name, Class<?> type,
			Set<String> beanTypes) throws Exception {
		// Primitive names pass without any list check.
		for (Class<?> primitive : PRIMITIVES) {
			if (primitive.getName().equals(name)) {
				return primitive;
			}
		}
		// A class passes if it is in FLOW_DATA_CLASSES, among the flow variable types, or exactly
		// the expected type, so a property declared as some bean type accepts that bean.
		if (!FLOW_DATA_CLASSES.contains(name) && !beanTypes.contains(name)
				&& (type == null || !type.getName().equals(name))) {
			throw new IllegalArgumentException("Class " + name
					+ " is not allowed in flow data.");
		}
		return Class.forName(name);
	}

	/**
	 * Keeps only element nodes, skipping text, whitespace and comment nodes between them.
	 */
	private List<Element> childElements(Element e) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.add((Element) n);
			}
		}
		return children;
	}

	public String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * Getter method for property <tt>sessionManager</tt>.
	 * 
	 * @return property value of sessionManager
	 */
	public ISessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Setter method for property <tt>sessionManager</tt>.
	 * 
	 * @param sessionManager
	 *            value to be assigned to property sessionManager
	 */
	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * Getter method for property <tt>opDefManager</tt>.
	 * 
	 * @return property value of opDefManager
	 */
	public IOPDefManager getOpDefManager() {
		return opDefManager;
	}

	/**
	 * Setter method for property <tt>opDefManager</tt>.
	 * 
	 * @param opDefManager
	 *            value to be assigned to property opDefManager
	 */
	public void setOpDefManager(IOPDefManager opDefManager) {
		this.opDefManager = opDefManager;
	}

	/**
	 * Getter method for property <tt>flowDefManager</tt>.
	 * 
	 * @return property value of flowDefManager
	 */
	public IFlowDefinitionManager getFlowDefManager() {
		return flowDefManager;
	}

	/**
	 * Setter method for property <tt>flowDefManager</tt>.
	 * 
	 * @param flowDefManager
	 *            value to be assigned to property flowDefManager
	 */
	public void setFlowDefManager(IFlowDefinitionManager flowDefManager) {
		this.flowDefManager = flowDefManager;
	}

	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("Load success!").append(" HANDLER_NAME=").
			append(HANDLER_NAME);
		return info.toString();
	}
}
