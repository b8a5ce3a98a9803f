/*
 * Turns an HTTP request into a sign-off call on UserRepeatControlServices, handling GET exactly
 * like POST.
 */
package com.icbc.ctp.user.control.servlet;

import com.icbc.ctp.user.control.services.UserRepeatControlServices;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以Servlet的形式接收会话签退请求
 */
public class UserSessionLogoutServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException {
		doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		String sessionId = req.getParameter("sessionId");
		String limitClient = req.getParameter("limitClient");
		String userid = req.getParameter("userId");
		// With limitClient "true" in any case, sessionId and userId are both required and the
		// user's other sessions are flagged; otherwise only sessionId is flagged. A missing
		// required parameter makes the request do nothing.
		if((limitClient!=null)&&limitClient.equalsIgnoreCase("true")){
			if (sessionId != null && userid != null) {
				UserRepeatControlServices.getInstance()
						.addSessionSignOffFlag_limitClient(userid, sessionId);
			}
		}else{
			if (sessionId != null) {
				UserRepeatControlServices.getInstance().addSessionSignOffFlag(
						sessionId);
			}
		}

	}
}
