/*
 * Adapts a servlet request to the channel request interface. Parameters, locale and client address
 * are read from the wrapped HttpServletRequest on each call. The request URI, action name and
 * channel context are held in fields that callers can change, with the URI starting as the servlet
 * request's URI.
 */
package com.icbc.ctp.channel.http;

import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.core.IChannelContext;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP渠道请求，包装servlet请求。参数取自servlet请求，uri默认为servlet请求的uri。
 */
public class HttpChannelRequest implements IChannelRequest {

    private HttpServletRequest httpRequest;

    private String requestUri;

    private String actionName;

    private IChannelContext channelContext;

    public HttpChannelRequest(HttpServletRequest request) {
        this.httpRequest = request;
        // The URI is read once here; setRequestUri changes only this copy and leaves the servlet
        // request unchanged.
        this.requestUri = request.getRequestURI();
    }

    /**
     * 获取原始的servlet请求
     */
    public HttpServletRequest getHttpReqeust() {
        return httpRequest;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getParameter(String name) {
        return httpRequest.getParameter(name);
    }

    public String[] getParameterValues(String name) {
        return httpRequest.getParameterValues(name);
    }

    /**
     * The servlet API returns a raw Enumeration, hence the unchecked conversion to Enumeration of
     * String.
     */
    @SuppressWarnings("unchecked")
    public Enumeration<String> getParameterNames() {
        return httpRequest.getParameterNames();
    }

    /**
     * 参数名到参数值数组(String[])的Map副本
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getParameterMap() {
        // Returning a new HashMap lets callers, such as MultipartChannelRequest, add entries
        // without changing the servlet request's own parameter map.
        return new HashMap<String, Object>(httpRequest.getParameterMap());
    }

    public IChannelContext getChannelContext() {
        return channelContext;
    }

    public void setChannelContext(IChannelContext channelContext) {
        this.channelContext = channelContext;
    }

    /**
     * 客户端首选的locale，如zh_CN
     */
    public String getLocale() {
        Locale locale = httpRequest.getLocale();
        // Locale.toString joins language and country with an underscore, e.g. "zh_CN"; a null
        // locale gives null.
        return locale == null ? null : locale.toString();
    }

    public String getClientIP() {
        // getRemoteAddr gives the address of the direct peer, which behind a proxy is the proxy
        // and not the end client.
        return httpRequest.getRemoteAddr();
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("HttpChannelRequest[requestUri=").append(requestUri).append(" actionName=").append(actionName)
                .append(" clientIP=").append(getClientIP()).append(" parameters={");
        // Uses the overridable getParameterNames and getParameterValues, so subclasses such as
        // MultipartChannelRequest show their own fields too.
        Enumeration<String> names = getParameterNames();
        boolean first = true;
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            if (!first) {
                info.append(", ");
            }
            first = false;
            String[] values = getParameterValues(name);
            info.append(name).append("=");
            // One value prints bare and several print in brackets, e.g. "a=1, b=[1, 2]"; a name
            // with null values prints as "name=" only.
            if (values != null && values.length == 1) {
                info.append(values[0]);
            } else if (values != null) {
                info.append(Arrays.toString(values));
            }
        }
        info.append("}]");
        return info.toString();
    }
}
