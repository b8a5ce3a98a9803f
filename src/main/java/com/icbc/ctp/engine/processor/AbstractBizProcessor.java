/*
 * Runs a business logic flow for an HTTP request and turns its result or failure into XML.
 * doProcess takes the last path segment of the URI as the action and strips its .opg suffix. It
 * then invokes the logic flow inside MUOTemplate.execute and serializes the context's "data" entry
 * to depth 3. In debug mode the XML is returned directly; otherwise it is stored in a
 * PageStreamViewer under "return_viewer" in the channel context. A failure is flattened along its
 * cause chain into an <exceptions> document, which goes to the viewer here, or straight to the
 * response stream in processException.
 */
package com.icbc.ctp.engine.processor;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.GenericController;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.engine.processor.helper.LogicflowInvokerHelper;
import com.icbc.ctp.engine.processor.helper.PageStreamViewer;
import com.icbc.ctp.engine.processor.muo.MUOCallback;
import com.icbc.ctp.engine.processor.muo.MUOTemplate;
import com.icbc.ctp.engine.processor.parameter.IParameterSet;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.ioc.ConstructorException;
import com.icbc.ctp.ioc.FactortInitialException;
import com.icbc.ctp.ioc.ModulesException;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.service.data.serialize.ext.ExtendedXMLSerializer;
import com.icbc.ctp.service.data.serialize.ext.SerializeOption;
import com.icbc.ctp.utility.XmlUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public abstract class AbstractBizProcessor extends AbstractProcessor {

	private static final Log logger = LogFactory
			.getLog(AbstractBizProcessor.class);

	@Override
	public String doProcess(final IChannelRequest request,
			IChannelResponse response, final IParameterSet parameterSet)
			throws IOException, ServletException {
		// Only HTTP channel requests work here; any other IChannelRequest fails this cast with
		// ClassCastException, and process in the base class catches it.
		HttpServletRequest httpRequest = ((HttpChannelRequest) request)
				.getHttpReqeust();
		httpRequest.setCharacterEncoding("UTF-8");

		boolean invalid = false;
		String[] uriPaths = httpRequest.getRequestURI().split("/");
		// Example: the URI /app/biz/queryAccount.opg splits into "", "app", "biz" and
		// "queryAccount.opg", so the action is queryAccount.opg; with a trailing slash,
		// String.split drops the empty last element and the previous segment is used instead.
		final String bizAction = uriPaths[uriPaths.length - 1];
		final PageStreamViewer viewer = new PageStreamViewer();
		final DataXml data = new DataXml();

		try {
			MUOTemplate.execute(httpRequest.getSession(), new MUOCallback() {
				public Object run() throws Throwable {
					String xml = invokeBiz(bizAction, parameterSet);
					String debug = request.getParameter("__debug");
					// With __debug=true the raw XML becomes the return value of doProcess.
					// Otherwise the method returns null, and the XML reaches the client only
					// through the viewer in the channel context.
					if ("true".equalsIgnoreCase(debug)) {
						data.setXml(xml);
					} else {
						viewer.setOutXml(xml);
						request.getChannelContext().setValueAt("return_viewer",
								viewer);
					}
					return null;
				}
			});

		} catch (Throwable e) {			
			logger.error(e);

			// invalid is still false at this point, so this document always carries
			// <invalid>false</invalid>.
			String xml = "<exceptions>" + "<invalid>" + invalid + "</invalid>"
					+ toXML(e) + "</exceptions>";

			viewer.setOutXml(xml);
			try {
				try {
					// Registering the viewer with the default controller is best effort: a lookup
					// failure is printed, and the viewer is still stored under return_viewer.
					GenericController genericController = (GenericController) FileSystemXmlApplicationContext
							.get("default_controller");
					genericController.setDefaultDebugExceptionViewer(viewer);
				} catch (ModulesException e1) {
					e1.printStackTrace();
				} catch (FactortInitialException e1) {
					e1.printStackTrace();
				} catch (ConstructorException e1) {
					e1.printStackTrace();
				}
				request.getChannelContext().setValueAt("return_viewer", viewer);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Null after a failure, or whenever the request was not in debug mode.
		return data.getXml();
	}

	/**
	 * Example: a TranFailException with code E01, whose cause is an InvocationTargetException
	 * wrapping a RuntimeException, gives two <exception> elements. The first has <code>E01</code>
	 * and the second an empty code, and the reflection wrapper itself is left out. A null message
	 * prints as "null" inside the CDATA.
	 */
	private String toXML(Throwable t) {
		if (t == null) {
			return "";
		}
		List<Throwable> tList = new ArrayList<Throwable>();
		flatException(t, tList);
		StringBuffer result = new StringBuffer();
		for (Throwable t1 : tList) {
			String code = "";
			if (t1 instanceof TranFailException) {
				code = ((TranFailException) t1).getErrorCode();
			}
			if (t1 instanceof CTPRuntimeException) {
				code = ((CTPRuntimeException) t1).getErrorCode();
			}
			// keep the message from closing the CDATA section early
			String message = t1.getMessage();
			if (message != null) {
				message = message.replace("]]>", "]]]]><![CDATA[>");
			}
			result.append("<exception className=\"")
					.append(t1.getClass().getName()).append("\">")
					.append("<code>").append(code).append("</code>")
					.append("<message><![CDATA[").append(message)
					.append("]]></message>").append("</exception>");
		}
		return result.toString();
	}

	/**
	 * Recurses down the cause chain, adding each throwable from outermost to innermost.
	 * InvocationTargetException wrappers are not added, but their causes are still followed. The
	 * recursion depth equals the chain length.
	 */
	private void flatException(Throwable t, List<Throwable> tList) {
		if (!(t instanceof InvocationTargetException)) {
			tList.add(t);
		}
		Throwable ourCause = t.getCause();

		if (ourCause != null) {
			flatException(ourCause, tList);
		}
	}

	@Override
	public void processException(IChannelRequest request,
			IChannelResponse response, TranFailException exObj)
			throws IOException {
		HttpServletRequest httpRequest = ((HttpChannelRequest) request)
				.getHttpReqeust();
		httpRequest.setCharacterEncoding("UTF-8");
		// The failure that process wrapped into exObj, with its causes.
		Throwable e = exObj.getCause();
		logger.error(e);

		// Here <invalid> holds the wrapper's error code, not a boolean, and the XML is written as
		// UTF-8 bytes straight to the response output stream.
		String xml = "<exceptions>" + "<invalid>" + exObj.getErrorCode()
				+ "</invalid>" + toXML(e) + "</exceptions>";
		response.getOutputStream().write(xml.getBytes("UTF-8"));
	}

	private String invokeBiz(String bizAction, IParameterSet parameterSet)
			throws Throwable {
		// Example: queryAccount.opg becomes queryAccount. Without the suffix, lastIndexOf returns
		// -1 and substring(0, -1) throws StringIndexOutOfBoundsException, so the whole request
		// fails.
		int count = StringUtils.lastIndexOf(bizAction, ".opg");
		bizAction = bizAction.substring(0, count);
		
		ExtendedXMLSerializer xmls = new ExtendedXMLSerializer();
		SerializeOption option = new SerializeOption();
		xmls.setOption(option);//配置关联层级为3
		option.setDepth(3);
		try {
			IContext context = LogicflowInvokerHelper.invokeLogicflow(
					parameterSet, bizAction);
			// Only the context entry named "data" is serialized, under a root element named data;
			// other context values never reach the client.
			Element elem = xmls.marshall(context.get("data"), "data");
			return XmlUtil.node2String(elem, false, false);

		} catch (TranFailException e) {
			throw e;
		}
	}
	
	/**
	 * An anonymous callback can only capture final locals, so this mutable holder carries the
	 * debug XML from the MUOCallback back to doProcess.
	 */
	private class DataXml{
		private String xml;

		public String getXml() {
			return xml;
		}
		public void setXml(String xml) {
			this.xml = xml;
		}				
	}
}
