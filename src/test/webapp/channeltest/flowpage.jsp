<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map,java.util.TreeMap,com.icbc.ctp.core.IChannelContext,com.icbc.ctp.core.IContext" %><%--
  The pages of the test flows: the page shown (_last_viewer_id), the flow data and a form with the
  fields that carry the flow on (session, page token, page, flow data without a session). --%><%
    IChannelContext ctx = (IChannelContext) request.getAttribute("context");
    IContext sess = ctx.getSessionContext();
    IContext flow = ctx.getFlowContext();
    Object flowId = ctx.get("current_flow_name");
    String dataField = flowId == null ? null : flowId.toString().replace('.', '_') + "_flow_context_string";
%><html>
<body>
<h1><%= flowId %>: <%= ctx.get("_last_viewer_id") %></h1>
<pre>
<% if (flow != null) for (Map.Entry<String, Object> e : new TreeMap<String, Object>(flow.getData()).entrySet()) { %>flowCtx.<%= e.getKey() %>=<%= e.getValue() %>
<% } %></pre>
<form method="post">
<input type="hidden" name="dse_sessionId" value="<%= sess == null ? "" : sess.get("dse_sessionId") %>"/>
<input type="hidden" name="_token" value="<%= sess == null ? "" : sess.get("_token") %>"/>
<input type="hidden" name="_last_viewer_id" value="<%= ctx.get("_last_viewer_id") %>"/>
<% if (dataField != null && ctx.get(dataField) != null) { %><input type="hidden" name="<%= dataField %>" value="<%= ctx.get(dataField) %>"/>
<% } %></form>
</body>
</html>
