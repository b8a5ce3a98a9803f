/*
 * Posts a byte array over HTTP to the fixed '/common.event' path under a host, port and context
 * root, then blocks until the whole response body is read into a byte array. A 500 response
 * becomes a RuntimeException that carries the server's error text.
 */
package com.icbc.ctp.engine.event.impl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 使用最简机制实现的HTTP通信工具类.
 */
public class HttpClientUtil {

    /**
     * 将请求信息发往目标地址，并阻塞等待响应；.
     * 
     * @param host
     *            IP或域名
     * @param port
     *            端口号
     * @param contextRoot
     *            应用上下文路径
     * @param requestBytes
     *            请求消息字节数组
     * @return 响应消息字节数组
     * @throws IOException
     *             异常
     */
    public static byte[] request(String host, int port, String contextRoot,
            byte[] requestBytes) throws IOException {
        // Declared outside the try so the finally block can close whatever was opened.
        URLConnection conn = null;
        DataOutputStream out = null;
        InputStream in = null;
        try {
            // 请求地址
            StringBuilder urlsb = new StringBuilder();
            urlsb.append("http://").append(host).append(":").append(port);
            // A leading slash is added only when missing: host 'svc', port 8080 and root 'app' or
            // '/app' both end in the path /app/common.event.
            urlsb.append(contextRoot.startsWith("/") ? contextRoot
                    : "/" + contextRoot);
            urlsb.append("/common.event");

            // 建立地址连接
            conn = new URL(urlsb.toString()).openConnection();
            conn.setUseCaches(true);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-type", "application/octet-stream");
            conn.setRequestProperty("Content-length",
                    "" + requestBytes.length);

            // 向服务器端写入请求对象
            out = new DataOutputStream(conn.getOutputStream());
            out.write(requestBytes);
            out.flush();

            // 阻塞等待服务器端返回相应对象
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                // Reading the status code waits for the server's reply.
                int rc = httpConn.getResponseCode();
                // Only status 500 reads the error stream; other error statuses make getInputStream
                // below throw an IOException.
                if (rc == 500) {
                    in = httpConn.getErrorStream();
                    byte[] errorBytes = in != null ? getBytes(in) : new byte[0];
                    // The error body is decoded with the platform default charset.
                    throw new RuntimeException("Error from server: <"
                            + new String(errorBytes) + ">");
                }
            }
            in = conn.getInputStream();
            byte[] responseBytes = getBytes(in);
            return responseBytes;
        } finally {
            // Close failures are swallowed so they never replace the returned bytes or an
            // exception already in flight.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignore) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 读取输入流的全部内容.
     */
    private static byte[] getBytes(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = -1;
        // Reads in 4096-byte chunks until read returns -1 at end of stream, so the whole body is
        // buffered in memory.
        while ((len = input.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
