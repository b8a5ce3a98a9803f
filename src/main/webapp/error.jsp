<%@ page contentType="text/html; charset=UTF-8" import="com.icbc.ctp.core.IContext,com.icbc.cte.base.TranFailException" %><%--
  The error page of the HTTP channel (JspViewer errorViewer, env error.page): the exception the
  context holds under CTEException, with its causes, each as code and message (a cause repeating its wrapper is left out). --%>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<%
    IContext ctx = (IContext) request.getAttribute("context");
    Object ex = ctx == null ? null : ctx.get("CTEException");
    String last = null;
    for (Throwable t = ex instanceof Throwable ? (Throwable) ex : null; t != null; t = t.getCause()) {
        String code = t instanceof TranFailException ? ((TranFailException) t).getErrorCode() : t.getClass().getName();
        String line = code + ": " + String.valueOf(t.getMessage()).replace("&", "&amp;").replace("<", "&lt;");
        if (!line.equals(last)) {
%>
<p class="error"><%= line %></p>
<%
        }
        last = line;
    }
%>
</body>
</html>
