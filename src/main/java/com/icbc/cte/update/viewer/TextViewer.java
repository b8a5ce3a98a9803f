/*
 * Writes its textStr parameter to the response as text/plain in the configured encoding, which
 * defaults to utf-8.
 */
package com.icbc.cte.update.viewer;

import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.annotations.ViewerParam;

import java.io.OutputStream;

/**
 * 把一段文本按指定字符集写给客户端
 */
public class TextViewer implements IViewer {

    private String id = null;

    @ViewerParam(isVariable = false, defaultValue = "utf-8")
    private String encoding = "utf-8";

    // 输出的文本
    @ViewerParam(isVariable = true)
    private String textStr = null;

    public void doPresentation(IChannelRequest channelRequest, IChannelResponse channelResponse) throws Exception {
        // The charset in the content type is the same one used to encode the bytes below, so the
        // client decodes them correctly.
        channelResponse.setContentType("text/plain;charset=" + encoding);
        OutputStream out = channelResponse.getOutputStream();
        // A null text gives an empty body, but the stream is still flushed.
        if (textStr != null) {
            // An unknown encoding name makes getBytes throw UnsupportedEncodingException out of
            // doPresentation.
            out.write(textStr.getBytes(encoding));
        }
        out.flush();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }
}
