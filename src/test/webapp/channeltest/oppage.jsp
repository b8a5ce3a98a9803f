<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map,java.util.TreeMap,com.icbc.ctp.core.IChannelContext,com.icbc.ctp.core.IContext" %><%--
  The reply page of the test operations: the plain values of the context and of the session. --%><%
    IChannelContext ctx = (IChannelContext) request.getAttribute("context");
    IContext sess = ctx.getSessionContext();
%><html>
<body>
<pre>
<% for (Map.Entry<String, Object> e : new TreeMap<String, Object>(ctx.getData()).entrySet()) {
       if (e.getValue() instanceof String || e.getValue() instanceof Number) { %><%= e.getKey() %>=<%= e.getValue() %>
<%     }
   }
   if (sess != null) for (Map.Entry<String, Object> e : new TreeMap<String, Object>(sess.getData()).entrySet()) {
       if (e.getValue() instanceof String || e.getValue() instanceof Map) { %>sessCtx.<%= e.getKey() %>=<%= e.getValue() %>
<%     }
   } %></pre>
</body>
</html>
