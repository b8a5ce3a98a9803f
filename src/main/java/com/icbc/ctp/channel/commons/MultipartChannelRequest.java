/*
 * Presents a multipart upload as a channel request. Parameter lookups answer from the parsed
 * multipart fields first and fall back to the wrapped servlet request, while uploaded files are
 * kept by field name. Both maps come from the constructor and are used as given, not copied.
 * Setting the channel context also copies the files into it.
 */
package com.icbc.ctp.channel.commons;

import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.core.IChannelContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件上传请求：表单域取自解析后的multipart参数，其次取servlet请求（如url中的参数）；
 * 上传文件按文件域名称保存，并随渠道上下文的设置放入上下文。
 */
public class MultipartChannelRequest extends HttpChannelRequest {

    private final Map<String, MultipartFile> multipartFiles;

    private final Map<String, String[]> multipartParameters;

    public MultipartChannelRequest(HttpServletRequest request, Map<String, MultipartFile> multipartFiles,
            Map<String, String[]> multipartParameters) {
        super(request);
        this.multipartFiles = multipartFiles;
        this.multipartParameters = multipartParameters;
    }

    @Override
    public String getParameter(String name) {
        String[] values = multipartParameters.get(name);
        if (values != null) {
            // A multipart field present with an empty array yields null rather than falling back
            // to the servlet parameter of the same name.
            return values.length > 0 ? values[0] : null;
        }
        return super.getParameter(name);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = multipartParameters.get(name);
        if (values != null) {
            return values;
        }
        return super.getParameterValues(name);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        // The LinkedHashSet lists the multipart names first and drops names that also appear among
        // the servlet parameters.
        Set<String> names = new LinkedHashSet<String>(multipartParameters.keySet());
        Enumeration<String> reqNames = super.getParameterNames();
        while (reqNames != null && reqNames.hasMoreElements()) {
            names.add(reqNames.nextElement());
        }
        return Collections.enumeration(names);
    }

    /**
     * 表单域的值为String[]，上传文件的值为MultipartFile
     */
    @Override
    public Map<String, Object> getParameterMap() {
        // The map from the superclass is a fresh copy, so adding the multipart entries does not
        // change the servlet request's own map; a file whose field name matches a form field
        // replaces that field's value.
        Map<String, Object> map = super.getParameterMap();
        map.putAll(multipartParameters);
        map.putAll(multipartFiles);
        return map;
    }

    /**
     * 设置渠道上下文时，上传文件按文件域名称放入上下文，供操作取用
     */
    @Override
    public void setChannelContext(IChannelContext channelContext) {
        super.setChannelContext(channelContext);
        if (channelContext != null) {
            // Files are added each time a non-null context is set, overwriting any context values
            // with the same names as the file fields.
            channelContext.putAll(multipartFiles);
        }
    }

    /**
     * 按文件域名称取上传文件
     */
    public MultipartFile getFile(String name) {
        // Null when no file field has that name.
        return multipartFiles.get(name);
    }

    public Map<String, MultipartFile> getFileMap() {
        return multipartFiles;
    }
}
