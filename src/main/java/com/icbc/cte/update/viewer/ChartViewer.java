/*
 * Renders a JFreeChart as a JPEG image straight into the channel response. The chart, JPEG quality
 * and pixel size are held in fields filled through the setters, and doPresentation reads all of
 * them when it writes, so they must be set before it runs.
 */
package com.icbc.cte.update.viewer;

import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.annotations.ViewerParam;

import java.io.OutputStream;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * 生成JPEG的Chart展示
 */
public class ChartViewer implements IViewer {

    @ViewerParam(isVariable = false, defaultValue = "chartObject", type = "String")
    private String id = null;

    @ViewerParam(isVariable = false, defaultValue = "0.8", type = "float")
    private float quality = 0;

    //上下文的JFreeChart对象
    @ViewerParam(isVariable = true, defaultValue = "chartObject", type = "org.jfree.chart.JFreeChart")
    private JFreeChart chart = null;

    @ViewerParam(isVariable = false, defaultValue = "400", type = "int")
    private int width = 0;

    @ViewerParam(isVariable = false, defaultValue = "300", type = "int")
    private int hight = 0;

    /**
     * 将chart写给客户端的jpeg图片
     */
    public void doPresentation(IChannelRequest channelRequest, IChannelResponse channelResponse) throws Exception {
        OutputStream out = null;
        try {
            // The content type is set before the stream is taken, so the response is marked
            // image/jpeg before any image bytes are written.
            channelResponse.setContentType("image/jpeg");
            out = channelResponse.getOutputStream();
            // If a setter was never called, the field's initial value is passed here: quality 0,
            // width and hight 0, chart null.
            ChartUtilities.writeChartAsJPEG(out, this.quality, this.chart, this.width, this.hight);
            out.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            // The stream is closed whether writing succeeded or failed; if getOutputStream itself
            // threw, out is still null and nothing is closed.
            if (out != null) {
                out.close();
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setChart(JFreeChart chart) {
        this.chart = chart;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }
}
