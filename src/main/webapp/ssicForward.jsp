<%@ page contentType="text/html; charset=UTF-8" import="com.icbc.ctp.core.IChannelContext" %><%--
  Where SsicProcessHandler forwards with authFlag 1, once the context is kept in the session. --%>
<html>
<head><title>SSIC</title></head>
<body>
<h1>SSIC sign-on</h1>
<%
    IChannelContext ctx = (IChannelContext) request.getAttribute("context");
    Object kept = ctx == null || ctx.getSessionContext() == null ? null : ctx.getSessionContext().get("_ssic_data_map");
%>
<p>Kept: <%= kept == null ? "nothing" : String.valueOf(((java.util.Map) kept).keySet()).replace("<", "&lt;") %></p>
</body>
</html>
