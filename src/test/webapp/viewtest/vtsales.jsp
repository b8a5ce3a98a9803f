<%@ page contentType="text/html; charset=UTF-8" session="false" import="java.util.List,com.icbc.cte.cs.html.CTEJspContextServices" %><%--
  The reply page of viewtest.vtsales, written with the JSP helper: the values of the context and of the
  session, a form posting to the request servlet (operation viewtest.vtoldsales) with the fields the
  framework needs, an upload form, links to download and sign off, and a form built from a URL. --%><%
    CTEJspContextServices svc = new CTEJspContextServices();
    svc.initialize(request, response);
    List<?> rows = (List<?>) svc.getValue("list");
%><html>
<body>
<pre>
totalNum=<%= svc.getStringValue("totalNum") %>
minQty=<%= svc.getStringValue("minQty") %>
user=<%= svc.getSessionValue("user.name") %>
sessionId=<%= svc.getSessionId() %>
note=<%= svc.nvl(svc.getValue("note"), 1) %>
<% for (int i = 0; i < rows.size(); i++) { %>row=<%= svc.getValue("list." + i + ".region") %>,<%= svc.getValue("list." + i + ".qty") %>,<%= svc.getValue("list." + i + ".amount") %>
<% } %></pre>
<form id="query" method="post" action="<%= svc.getPostActionURL() %>">
<%= svc.getRequiredHtmlFields("", "viewtest.vtoldsales") %>
<%= svc.getTokenHtmlField() %>
<%= svc.getErrorPageHtml(svc.getFullJspUrl("viewtest/vtsales.jsp")) %>
<input type="hidden" name="respType" value="text">
<input type="hidden" name="dse_replyPage" value="summary">
<input type="text" name="minQty" value="<%= svc.getStringValue("minQty") %>">
</form>
<form id="upload" method="post" enctype="multipart/form-data" action="<%= svc.getUploadServletUrl() %>">
<%= svc.getSessionIdHtmlField() %>
<input type="hidden" name="dse_operationName" value="viewtest.vtoldupload">
<input type="hidden" name="respType" value="text">
<input type="hidden" name="dse_replyPage" value="saved">
<input type="text" name="note"><input type="file" name="upfile">
</form>
<a id="download" href="<%= svc.getDownloadServletUrl() %>?<%= svc.getRequiredHtmlParams("", "viewtest.vtoldsales") %>&amp;respType=text&amp;dse_replyPage=summary&amp;minQty=9">download</a>
<a id="signoff" href="<%= svc.getSignOffServletUrl() %>?<%= svc.getSessionIdParameter() %>">sign off</a>
<%= svc.getFormHtml(svc.getPostActionURL() + "?operationName=viewtest.vtoldsales&respType=text&dse_replyPage=summary&minQty=8&preview", "again") %>
</body>
</html>
