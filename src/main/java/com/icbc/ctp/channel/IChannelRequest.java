/*
 * Abstracts an incoming request: a settable URI and action name, parameters as single values,
 * arrays, names or a map, an attached channel context, and the caller's locale and client IP.
 */
package com.icbc.ctp.channel;

import com.icbc.ctp.core.IChannelContext;

import java.util.Enumeration;
import java.util.Map;

/**
 * 请求接口
 */
public interface IChannelRequest {

    public String getRequestUri();

    public void setRequestUri(String requestUri);

    public String getActionName();

    public void setActionName(String actionName);

    public String getParameter(String name);

    public String[] getParameterValues(String name);

    public Enumeration<String> getParameterNames();

    public Map<String, Object> getParameterMap();

    public IChannelContext getChannelContext();

    public void setChannelContext(IChannelContext channelContext);

    public String getLocale();

    public String getClientIP();

}
