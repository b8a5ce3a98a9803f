package com.icbc.ctp.channel.http.ioc;

import javax.servlet.ServletContext;

/**
 * Keeps the servlet context of the running web application for code that has no request at hand.
 */
public class WebApplicationContext {

    private static volatile ServletContext servletContext;

    private WebApplicationContext() {
    }

    public static void setServletContext(ServletContext context) {
        servletContext = context;
    }

    /** The servlet context, or null outside a servlet container. */
    public static ServletContext getServletContext() {
        return servletContext;
    }
}
