<%@ page contentType="text/html; charset=UTF-8" %><%--
  Shown after a sign-off of the compatibility chain (UpdateSessionInvaidateHandler). --%>
<html>
<head><title>Signed off</title></head>
<body>
<h1>Signed off</h1>
<p>The session <%= String.valueOf(request.getParameter("dse_sessionId")).replace("<", "&lt;") %> has ended.</p>
</body>
</html>
