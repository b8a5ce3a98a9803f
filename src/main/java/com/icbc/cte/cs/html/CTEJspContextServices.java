package com.icbc.cte.cs.html;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.CTEException;
import com.icbc.cte.base.Context;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.util.charset.Decode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * These methods can be called directly from JSP scripts, which enables the
 * scripts to get data from the context.
 * <p>
 * An object of this class is created when the JSP is initialized. It is
 * initialized with the request object. This provides the source of the correct
 * Context.
 * <p>
 * There are several ways to get data from the Context. These depend on whether
 * the data being accessed is in the session Context or another Context, and
 * whether the context-absolute path or relative context is used, as follows:
 * <ul>
 * <li>In the request (operation) Context and a relative path is used: use
 * getValue(), getStringValue() or getElement().</li>
 * <li>In the session Context and a relative path is used: use
 * getSessionValue(), getSessionStringValue() or getSessionElement().</li>
 * <li>In the request (operation) Context and a context-absolute path is used:
 * use getContext().getStringValueAt() or getContext().getValueAt().</li>
 * <li>In the session Context and a context-absolute path is used: use
 * getSessionContext().getStringValueAt() or
 * getSessionContext().getValueAt().</li>
 * </ul>
 */
public class CTEJspContextServices {

	private static Log log = LogFactory.getCtpLog(CTEJspContextServices.class);

	protected Context operationContext;

	protected Context sessionContext;

	protected String baseWebPath = "/";

	protected String sessionId;
	
	protected String dse_token = null;

	protected HttpServletResponse response;
	
	protected String appFullPath;

	/**
	 * Return a double if it exists, otherwise return 0.0.
	 */
	public double asDouble(String strValue) {
		try {
			return strValue == null ? 0.0 : (Double.valueOf(strValue)).doubleValue();
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/**
	 * Return a float if it exists, otherwise return 0.0.
	 */
	public float asFloat(String strValue) {
		try {
			return strValue == null ? 0.0f : (Float.valueOf(strValue)).floatValue();
		} catch (NumberFormatException e) {
			return 0.0f;
		}
	}

	/**
	 * Return an int if it exists, otherwise return 0.
	 */
	public int asInt(String strValue) {
		try {
			return Integer.parseInt(strValue);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Return a long if it exists, otherwise return 0.
	 */
	public long asLong(String strValue) {
		try {
			return Long.parseLong(strValue);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * call the response encodeURL method for the specified string. This
	 * encodeURL method will add the session ID to the URL if necessary, making
	 * session tracking work even if cookies are disabled. If there is no
	 * response object, return the same string
	 */
	public String encodeURL(String url) {
		if (response == null) {
			return url;
		}
		return response.encodeURL(url);
	}

	/**
	 * Return the base of the relative web path that should be used by HTML
	 * elements that use dynamic action values, such as forms and links.
	 * 
	 * @return a relative web path once the baseWebPath is known
	 */
	public String getBaseWebPath() {
		return baseWebPath;
	}

	/**
	 * Return the extra path info following the servlet path. Always returns
	 * null.
	 * 
	 * @return null
	 */
	public String getExtraPathInfo() {
		return null;
	}

	/**
	 * Return the request (operation) Context. JSP scripts may only access the
	 * request Context, using a context-absolute path.
	 * <p>
	 * This method must be called by JSP scripts, rather than be called at
	 * initialization time. This allows the method to be called only in the
	 * instances where the JSP's actions need to access the request Context. If
	 * we retrieved the request Context at initialization time, then there would
	 * be a delay before normal processing of the JSP began and this delay would
	 * be experienced even if no data from the request Context were to be
	 * accessed.
	 * 
	 * @return the request (maybe operation) Context
	 */
	public Context getContext() {
		return operationContext;
	}

	/**
	 * Return a data element in the request (operation) Context denoted by the
	 * specified name. The name may be an absolute or relative path. This method
	 * returns null if the property identified by the name is not found.
	 * <p>
	 * JSP scripts that use this method must use a relative path.
	 * <p>
	 * Consider a scheme for accessing Context data in the request Context. This
	 * scheme allows scripts to use a context-absolute path, since the path used
	 * in the DataElement tag will be the same as that needed for accessing the
	 * data using ContextServices.
	 * 
	 * @param name
	 *            the relative or absolute path
	 * @return the data element, or null if no data element identified by the
	 *         name exists in the Context
	 */
	public DataElement getElement(String name) {
		return getElement(name, false);
	}

	/**
	 * Return a DataElement from the Context identified by the specified name.
	 * If the boolean session is true, use the sessionContext, otherwise use the
	 * operationContext.
	 * 
	 * @param name
	 *            the name (possible relative path) of the element being sought
	 * @param session
	 *            boolean, which if true tells this method to look into the
	 *            sessionContext and otherwise
	 * @return the DataElement corresponding to the requested name or null if
	 *         name is not resolveable
	 */
	private DataElement getElement(String name, boolean session) {
		Context context = session ? sessionContext : operationContext;
		DataElement element;
		try {
			Object obj = context.getValueAt(name);
			if (obj instanceof DataElement)
				element = (DataElement) obj;
			else
				element = new DataElement(name, obj);
		} catch (Exception e) {
			element = null;
		}
		return element;
	}

	/**
	 * Return a HTML hidden element correctly built to perform the appropriate
	 * error handling if an action returns an error code, using method
	 * getFullJspUrl to build the actual web tier page for this operation. Each
	 * html-based jsp must have a call to this method or getRequiredHtmlFields.
	 * 
	 * @param jspFile
	 *            the full JSP file URL covering to increase security. The path
	 *            must start from a virtual directory and should normally pass
	 *            all of the ServletRequest parameters to the redisplayed page.
	 *            Use the getFullJspUrl method to construct this string
	 *            correctly. Example: /WEB-INF/jsp/shopping/redisplay.jsp or
	 *            <form action="& #60;%=ivServices.getPostActionUrl()%& #62">
	 *            <input type="hidden" <%=ivServices.getErrorPageHtml(ivServices
	 *            .getFullJspUrl("/jsp/loginUser.jsp"))%>>
	 * @return html hidden field containing the appropriate dse_errorPage
	 *         attribute for this jsp.
	 */
	public String getErrorPageHtml(String jspFile) {
		return "<input type=\"hidden\" name=\"dse_errorPage\" value=\""
				+ jspFile + "\">";
	}

	/**
	 * Return the string to do a link to page
	 */
	public String getLinkToPage(String linkTag, String nonHtmlPage, String content) {
		return "<a href=" + baseWebPath + linkTag
				+ nonHtmlPage + "?"+ "dse_sessionId" + "=" + urlEncode(getSessionId()) + ">" + content + "</a>";
	}

	private static String urlEncode(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return htmlEscape(text);
		}
	}

	private static String htmlEscape(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Return the form action url.
	 * 
	 * @return string of the location sent to the form as its target.
	 */
	public String getPostActionURL() {
		if (response != null)
			return response
					.encodeURL("servlet/com.icbc.cte.cs.servlet.CSReqServlet");
		else
			return "servlet/com.icbc.cte.cs.servlet.CSReqServlet";
	}

	/**
	 * Returns the hidden form fields that are required by the framework:
	 * dse_sessionId with the current session id and dse_operationName.
	 */
	public String getRequiredHtmlFields() {
		return getRequiredHtmlFields("", null);
	}

	/**
	 * Returns necessary form fields that are required by the framework.
	 * 
	 * @param opName
	 *            request operationName
	 * @param parentContextName
	 *            context name exists in curParentContext of PageFlowCallBack.
	 * @return String containing appropriate necessary hidden form fields.
	 */
	public String getRequiredHtmlFields(String parentContextName, String opName) {
		String result = null;
		try {
			/**
			 * 此JSP对应的请求的流程名称和流程实例
			 */
			result = new StringBuilder()
					.append(getSessionIdHtmlField())
					.append("\n")
					.append("<input type=\"hidden\" name=\"")
					.append("dse_operationName")
					.append("\" value=\"")
					.append(opName)
					.append("\">\n")
					.toString();
		} catch (Exception e) {
			log.error("->html", "Could not render necessary fields to the JSP",
					e);
		}
		return result;
	}

	/**
	 * Returns necessary form fields that are required by the framework.
	 * 
	 * @param opName
	 *            request operationName
	 * @param parentContextName
	 *            context name exists in curParentContext of PageFlowCallBack.
	 * @return String containing appropriate necessary hidden form fields.
	 */
	public String getRequiredHtmlParams(String parentContextName, String opName,
			boolean pageInclude) {

		String retStr = null;
		try {
			/**
			 * 此JSP对应的请求的流程名称和流程实例
			 */
			retStr = "dse_operationName=" + opName;
			if (!pageInclude) {
				retStr += "&" + getSessionIdParameter();
			} else {
				retStr += "&pageInclude=" + pageInclude;
			}
		} catch (Exception e) {
			log.error("->html",
					"Could not render necessary fields to the JSP. Problems will occur: ",
					e);
		}
		return retStr;
	}

	/**
	 * Returns necessary form fields that are required by the framework.
	 * 
	 * @param opName
	 *            request operationName
	 * @param parentContextName
	 *            context name exists in curParentContext of PageFlowCallBack.
	 * @return String containing appropriate necessary hidden form fields.
	 */
	public String getRequiredHtmlParams(String parentContextName, String opName) {
		return getRequiredHtmlParams(parentContextName, opName, false);
	}

	/**
	 * Returns necessary form fields that are required by the framework.
	 * 
	 * @param opName
	 *            request operationName
	 * @param parentContextName
	 *            context name exists in curParentContext of PageFlowCallBack.
	 * @return String containing appropriate necessary hidden form fields.
	 */
	public String getRequiredHtmlFieldsNPID(String parentContextName,
			String opName) {
		String result = null;
		try {
			/**
			 * 此JSP对应的请求的流程名称和流程实例
			 */
			result = new StringBuilder()
					.append(getSessionIdHtmlField())
					.append("\n")
					.append("<input type=\"hidden\" name=\"")
					.append("dse_operationName")
					.append("\" value=\"")
					.append(opName)
					.append("\">\n")
					.toString();

		} catch (Exception e) {
			log
					.error("->html",
							"Could not render necessary fields to the JSP. Problems will occur: ",
							e);
		}
		return result;
	}

	/**
	 * Returns necessary form fields that are required by the framework.
	 * 
	 * @param opName
	 *            request operationName
	 * @param parentContextName
	 *            context name exists in curParentContext of PageFlowCallBack.
	 * @return String containing appropriate necessary hidden form fields.
	 */
	public String getRequiredHtmlParamsNPID(String parentContextName,
			String opName) {

		String retStr = null;
		try {
			retStr = getSessionIdParameter() + "&dse_operationName=" + opName;

		} catch (Exception e) {
			log
					.error("->html",
							"Could not render necessary fields to the JSP. Problems will occur: ",
							e);
		}
		return retStr;
	}

	/**
	 * Return session Context. JSP scripts may only access the request Context,
	 * using a context-absolute path.
	 * <p>
	 * This method must be called by JSP scripts, rather than be called at
	 * initialization time. This allows the method to be called only in the
	 * instances where the JSP's actions need to access the session Context. If
	 * we retrieved the session Context at initialization time, then there would
	 * be a delay before normal processing of the JSP began and this delay would
	 * be experienced even if no data from the session Context were to be
	 * accessed.
	 * 
	 * @return the session Context
	 */
	public Context getSessionContext() {
		return sessionContext;
	}

	/**
	 * Return a data element in the Context identified by the specified name
	 * using the session Context.
	 * 
	 * @param name
	 *            a String possibly a relative path
	 * @return the DataElement of the element corresponding to the name (the
	 *         relative or context-absolute path) or null if the
	 *         data is not locatable
	 */
	public DataElement getSessionElement(String name) {
		return getElement(name, true);
	}

	/**
	 * Return the session ID associated with this operation's session.
	 * 
	 * @return the session ID string identifying this session for which the
	 *         current user invocation is responsible, or null if it could not
	 *         be located
	 * 
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Return the session ID html field for dse_sessionId.
	 * <input type="hidden" name="dse_sessionId" value="....">
	 * 
	 * @return the html to be used by a jsp site
	 * 
	 */
	public String getSessionIdHtmlField() {
		return "<input type=\"hidden\" name=\"dse_sessionId\" value=\""
				+ htmlEscape(sessionId) + "\">";
	}

	/**
	 * Return the token html field for _token, read from sessCtx._token.
	 * <input type="hidden" name="_token" value="....">
	 * 
	 * @return the html to be used by a jsp site
	 * 
	 */
	public String getTokenHtmlField() {
		try {
			dse_token = (String) getContext().getValueAt("sessCtx._token");
		} catch (Exception e) {
		}
		return "<input type=\"hidden\" name=\"_token\" value=\""
				+ dse_token + "\">";

	}

	/**
	 * Return the session ID associated with this operation's session. This
	 * method never returns null.
	 * 
	 * @return the session ID string put in the form: dse_sessionId=xxx
	 * 
	 */
	public String getSessionIdParameter() {
		return "dse_sessionId=" + urlEncode(sessionId);
	}

	/**
	 * Return a string using the session Context and the specified name.
	 * 
	 * @param name
	 *            name of the data element
	 * @return the string value, regardless of true type (if it is non-string)
	 */
	public String getSessionStringValue(String name) {
		return getStringValue(name, true);
	}

	/**
	 * Return the object value specified by the specified name.
	 * 
	 * @param name
	 *            the relative or context-absolute path to the desired data
	 *            element
	 * @return the object value, or null if the value is not in the Context at
	 *         the indicated location
	 */
	public Object getSessionValue(String name) {
		return getValue(name, true);
	}

	/**
	 * Return a string using the operation Context and the specified name .
	 * 
	 * @param name
	 *            name of the data element
	 * @return the string value, regardless of true type (if it is non-String
	 *         object)
	 */
	public String getStringValue(String name) {
		return getStringValue(name, false);
	}

	/**
	 * Return a string of this object found using the specified name. If the
	 * second parameter is true, use the sessionContext to locate the data,
	 * otherwise use the operationContext. If not found, just return and empty
	 * string.
	 * 
	 * @param name
	 *            the name (possibly relative) of the data item being sought
	 * @param session
	 *            a boolean which if true means use the sessionContext, and if
	 *            false means use the operationContext
	 * @return a string representation of the data value, regardless of its true
	 *         identity or an empty string if the data is not found
	 */
	private String getStringValue(String name, boolean session) {
		Context context = session ? sessionContext : operationContext;
		String result;
		try {
			Object obj = context.get(name);
			result = obj.toString();
		} catch (Exception e) {
			result = new String("");
		}
		return result;
	}

	/**
	 * Return the object value specified by the specified name.
	 * 
	 * @param name
	 *            the relative or context-absolute path to the desired data
	 *            element
	 * @return the object value, or null if the value is not in the Context at
	 *         the indicated location
	 */
	public Object getValue(String name) {
		return getValue(name, false);
	}

	/**
	 * Return a data element from the operationContext or the sessionContext
	 * depending on whether the session value is set to true.
	 * 
	 * @param name
	 *            the data element name in String form
	 * @param session
	 *            a boolean set to true if the sessionContext is to be used
	 * @return the Object value of the data element or null if the name does not
	 *         exist
	 */
	private Object getValue(String name, boolean session) {
		Context context = session ? sessionContext : operationContext;
		Object obj;
		try {
			obj = context.getValueAt(name);
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}

	/**
	 * Call the other initialize method without a response.
	 * 
	 * @param request
	 *            an HttpServletRequest object
	 */
	public void initialize(HttpServletRequest request) throws CTEException {
		initialize(request, null);
	}

	/**
	 * Set up the services by setting up the operation Context and session
	 * Context, and store any exception from the request attribute
	 * dse_exception in the session Context under "CTEException".
	 * 
	 * @param request
	 *            the ServletRequest object
	 * @param response
	 *            the HttpServletResponse object for handling replies to HTTP
	 *            requests
	 */
	public void initialize(HttpServletRequest request,
			HttpServletResponse response) throws CTEException {
		this.response = response;
		setOperationAndSessionContext(request);

		// 将异常信息放在SessionContext的“CTEException”下
		Exception cte = (Exception) request
				.getAttribute("dse_exception");
		if (cte != null) {
			if (!(cte instanceof CTEException)) {
				cte = new CTEException(cte);
			}
			getSessionContext().setValueAt("CTEException", cte);
		}
	}

	/**
	 * Set the operation and session Contexts. If the request carries a
	 * Context under the attribute "context", it is used as the
	 * operationContext; otherwise a new operationContext is created, bound to
	 * the "context" attribute and filled with the session context and the
	 * request parameters.
	 * 
	 * @param request
	 *            HttpServletRequest
	 */
	private void setOperationAndSessionContext(HttpServletRequest request)
			throws CTEException {
		appFullPath = request.getContextPath();
		com.icbc.ctp.core.impl.Context ctx = (com.icbc.ctp.core.impl.Context) request
				.getAttribute("context");
		if (ctx != null) {
			operationContext = Context
					.getContext((com.icbc.ctp.core.impl.Context) request
							.getAttribute("context"));
			try {
				sessionId = (String) operationContext
						.getValueAt("dse_sessionId");
			} catch (Exception e) {
				sessionId = null;
			}

			if (sessionId == null) {
				sessionId = (String) operationContext.getValueAt("sessCtx.dse_sessionId");
				if (sessionId == null) {
					sessionId = request
							.getParameter("dse_sessionId");
				}
			}

		} else {
			operationContext = new Context();

			request.setAttribute("context", operationContext);

			sessionId = request.getParameter("dse_sessionId");
			if (sessionId == null) {
				sessionId = (String) request
						.getAttribute("dse_sessionId");
				if (sessionId == null) {
					if (request.getSession(false) != null) {
						sessionId = request.getSession(false).getId();
					}
				}
			}
			try {
				if (sessionId != null) {
					operationContext.put("sessCtx", prepareSessCtx(sessionId));
				}
				prepareReqParams(request, operationContext);
			} catch (Exception e) {
			}

		}
		if (ctx == null && sessionId == null) {
			return;
		}
		sessionContext = Context.getContext((com.icbc.ctp.core.impl.Context) operationContext
				.getValueAt("sessCtx"));
		if (sessionContext.getParent() == null)
			sessionContext.chainTo(Context.getRoot());
	}

	/**
	 * This method is used to set incoming ServletRequest parameters into an
	 * IContext under their parameter names. Parameters with several values are
	 * stored as arrays; parameters ending with "_flow_context_string" are
	 * skipped.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param context
	 *            IContext a supplied context, likely the operationContext
	 */
	private void prepareReqParams(ServletRequest req, IContext context)
			throws Exception {
		Enumeration<String> enumer = req.getParameterNames();

		while (enumer.hasMoreElements()) {
			String paramName = enumer.nextElement();
			/*
			 * CTP框架要传递的参数
			 */
			if (paramName.endsWith("_flow_context_string")) {
				continue;
			}
			String[] paramValues = req.getParameterValues(paramName);
			
			if (paramValues.length > 1) {
				
				context.setValueAt(paramName, paramValues);
			} else if (paramValues.length == 1) {
				
				context.setValueAt(paramName, paramValues[0]);
			}
		}
	}

	/**
	 * This method uses the sessionId to look up the channel session from the
	 * "sessionManager" and returns its session context.
	 * 
	 * @param sessId
	 *            String the session id
	 */
	private IContext prepareSessCtx(String sessId) throws Exception {
		if (sessId == null)
			return null;
		IContext sessCtx = null;
		ISessionManager sessionManager = (ISessionManager) FileSystemXmlApplicationContext
				.get("sessionManager");
		if (sessionManager != null) {
			IChannelSession session = sessionManager.getSession(sessId);
			if (session == null) {
				sessCtx = null;
			} else {
				sessCtx = session.getSessionContext();
			}
		}
		return sessCtx;
	}

	/**
	 * call the response encodeURL method for the specified string.
	 * 
	 * @param aUrl
	 *            java.lang.String
	 * @return java.lang.String
	 */
	public String encodeUrl(String aUrl) {
		if (response != null) {
			return response.encodeURL(aUrl);
		}
		return aUrl;
	}

	/**
	 * This method moves a GET-based jsp with its required HTTP parameters into
	 * the first parameter url and correctly finishes with the required
	 * dse_sessionId=... . This allows a link to a jsp, servlet, etc...
	 * 
	 * @param jspFile
	 *            String
	 * @return java.lang.String
	 */
	public String getFullJspUrl(String jspFile) {
		String sessionParam = getSessionIdParameter();
		if (jspFile.indexOf("?") == -1) {
			return encodeUrl(jspFile + "?" + sessionParam);
		} else {
			return encodeUrl(jspFile + "&" + sessionParam);
		}
	}

	public String getRequestServletUrl() {
		return encodeUrl("servlet/com.icbc.cte.cs.servlet.CSReqServlet");
	}

	/**
	 * 在拼装GET跳转的url时使用本方法
	 * 
	 * @param param
	 */
	public String getGetActionUrl(String param) {
		String url = "servlet/com.icbc.cte.cs.servlet.CSReqServlet";
		if (param != null) {
			if (param.startsWith("?"))
				url = url + param;
			else
				url = url + "?" + param;
		}
		return encodeUrl(url);
	}

	public String getUploadServletUrl() {
		String uploadUrl = "servlet/com.icbc.cte.cs.servlet.FileUpLoadServlet";
		return encodeUrl(uploadUrl);
	}

	public String getDownloadServletUrl() {
		String downloadUrl = "servlet/com.icbc.cte.cs.servlet.FileDownLoadServlet";
		return encodeUrl(downloadUrl);
	}

	public String getSignOffServletUrl() {
		String signOffUrl = "servlet/com.icbc.cte.servlet.CTESignOffServlet";
		return encodeUrl(signOffUrl);
	}

	public Context getOperationContext() {
		return operationContext;
	}

	/**
	 * return the application context path with "/" appended.
	 * 
	 * @param sessionId
	 *            not used
	 */
	public String getAppFullWebPath(String sessionId) {
		return appFullPath + "/";
	}

	/**
	 * for any null or empty data (or the text "null"), there may be different
	 * display format:
	 * <p>
	 * flag=0 to print "", any other flag to print "&nbsp;"; other data is
	 * returned trimmed
	 * 
	 * @param data
	 *            the data to check
	 * @param flag
	 * @return the trimmed data, or "" when the flag is 0 and &nbsp; otherwise
	 */
	public String nvl(String data, int flag) throws Exception {
		String tempData = "&nbsp;";

		if (flag == 0) {
			tempData = "";
		}

		if (data != null) {
			data = data.trim();
			if (data.equalsIgnoreCase("null") || (data.length() <= 0)) {
				return tempData;
			} else {
				return data;
			}
		} else {
			return tempData;
		}
	}
	
	/**
	 * A simple nvl method for making null data look presentable
	 * 
	 * @param data
	 *            the data in object form
	 * @return the trimmed data, or "" for null or empty data
	 */
	public String nvl(Object data) throws Exception {
		if (data == null) {
			data = "";
		}
		String tempStr = data.toString();
		return nvl(tempStr, 0);
	}

	/**
	 * for any data, and according to the flag set whether display &nbsp;.
	 * <p>
	 * for null or empty data, flag=0 prints "", any other flag prints "&nbsp;"
	 * 
	 * @param data
	 *            a data object
	 * @param flag
	 *            whether display &nbsp;
	 * @return the trimmed data, or "" when the flag is 0 and &nbsp; otherwise
	 */
	public String nvl(Object data, int flag) throws Exception {
		if (data == null) {
			data = "";
		}
		String tempStr = data.toString();
		return nvl(tempStr, flag);
	}

	/**
	 * 通过URL后带参数填充FORM中的参数
	 */
	public String getFormHtml(String srcStr, String formName) {
		int itmp;
		String actionStr;
		String paramStr;
		String para;
		String pname, pvalue;

		if (srcStr == null)
			return "";

		itmp = srcStr.indexOf("?");

		actionStr = "";

		StringBuffer formStr = new StringBuffer();

		// action没有参数，直接返回
		if (itmp == -1) {
			formStr.append("<form name=\"" + formName
					+ "\" method=\"POST\" action=\"" + srcStr + "\"></form>");
		}

		// action有参数的处理
		else {
			actionStr = srcStr.substring(0, itmp);
			paramStr = srcStr.substring(itmp + 1, srcStr.length());

			StringTokenizer toke = new StringTokenizer(paramStr, "&");
			formStr.append("<form name=\"" + formName
					+ "\" method=\"POST\" action=\"" + actionStr + "\">\n");
			while (toke.hasMoreElements()) {
				para = (String) toke.nextElement();
				itmp = para.indexOf("=");
				if (itmp == -1) {
					pname = para;
					pvalue = "";
				} else {
					pname = para.substring(0, itmp);
					pvalue = para.substring(itmp + 1, para.length());
				}
				formStr.append("<input type=\"hidden\" name=\"" + pname
						+ "\" value=\"" + pvalue + "\">\n");
				if (pname != null && pname.trim().equals("operationName")) {
					formStr.append(getRequiredHtmlFields("", pvalue));
				}
			}
			formStr.append("</form>\n");
		}
		return new String(formStr);
	}

	/**
	 * 功能说明: 对于加密的数据进行解码
	 * 
	 * @param src String 待解码的数据
	 * @return String 解码后的数据
	 */
	public static String decode(String src) {
		return Decode.decode(src);
	}

	/**
	 * Returns necessary form fields that are required by the framework.
	 * 
	 * @param procName
	 *            request operationName
	 * @param parentContextName
	 *            context name exists in curParentContext of PageFlowCallBack.
	 * @return String containing appropriate necessary hidden form fields.
	 */
	public String getRequiredHtmlFields(String parentContextName,
			String procName, String procEvent) {
		return getRequiredHtmlFields(parentContextName, procName);
	}

	/**
	 * Returns necessary form fields that are required by the framework.
	 * 
	 * @param procName
	 *            request operationName
	 * @param parentContextName
	 *            context name exists in curParentContext of PageFlowCallBack.
	 * @return String containing appropriate necessary hidden form fields.
	 */
	public String getRequiredHtmlParams(String parentContextName,
			String procName, String procEvent) {
		return getRequiredHtmlParams(parentContextName, procName);
	}

	/**
	 * get And Format corresponding style by the spcified locale and key
	 * 
	 * @param locale
	 *            String
	 * @param key
	 *            String
	 * @return String
	 */
	public String getStyleForAuth(String locale, String key) {
		return CTEConstance.getResourceTableForAuth(locale).getMessage(
				CTEConstance.getDefaultLocale(locale), key + ".style");
	}

	/**
	 * get corresponding message by the spcified locale and key
	 * 
	 * @param locale
	 *            String
	 * @param key
	 *            String
	 * @return String
	 */
	public String getResourceMsgForAuth(String locale, String msgKey) {
		return CTEConstance.getResourceTableForAuth(locale).getMessage(
				CTEConstance.getDefaultLocale(locale), msgKey);
	}
}
