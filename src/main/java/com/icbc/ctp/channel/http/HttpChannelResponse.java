/*
 * Wraps a servlet response and forwards the content type and the output stream to it.
 */
package com.icbc.ctp.channel.http;

import com.icbc.ctp.channel.IChannelResponse;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * HTTP渠道响应，包装servlet响应。
 */
public class HttpChannelResponse implements IChannelResponse {

    private HttpServletResponse httpResponse;

    public HttpChannelResponse(HttpServletResponse response) {
        this.httpResponse = response;
    }

    /**
     * 获取原始的servlet响应
     */
    public HttpServletResponse getHttpResponse() {
        return httpResponse;
    }

    public void setContentType(String contentType) {
        httpResponse.setContentType(contentType);
    }

    /**
     * Under the servlet API a response may use either its output stream or its writer, not both,
     * so code writing here must not also call getWriter on the raw response.
     */
    public OutputStream getOutputStream() throws IOException {
        return httpResponse.getOutputStream();
    }
}
