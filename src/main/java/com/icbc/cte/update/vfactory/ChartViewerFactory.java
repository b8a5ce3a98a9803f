/*
 * Builds a ChartViewer from a name that has a six-character prefix followed by four
 * comma-separated fields: quality, a context key for the chart, width and height. For example,
 * "chart:0.8,sales,400,300" gives quality 0.8, the chart stored under "sales", width 400 and
 * height 300.
 */
package com.icbc.cte.update.vfactory;

import com.icbc.cte.update.viewer.ChartViewer;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

import org.jfree.chart.JFreeChart;

public class ChartViewerFactory implements IViewerFactory {

	public IViewer processViewer(IContext context, String pageName) throws ContextEvaluateException {
		IViewer retView = new ChartViewer();
		retView = new ChartViewer();

		// pageName 格式：6位前缀 + 质量,图表键,宽,高
		pageName = pageName.trim().substring(6);
		int idx = pageName.indexOf(",");
		// A non-numeric quality field throws NumberFormatException, and the exception is not
		// caught here.
		float quality = Float.parseFloat(pageName.substring(0, idx));
		((ChartViewer) retView).setQuality(quality);

		pageName = pageName.substring(idx + 1);
		idx = pageName.indexOf(",");
		JFreeChart chart = (JFreeChart) context.getValueAt(pageName.substring(0, idx));
		((ChartViewer) retView).setChart(chart);

		pageName = pageName.substring(idx + 1);
		idx = pageName.indexOf(",");
		int width = Integer.parseInt(pageName.substring(0, idx));
		((ChartViewer) retView).setWidth(width);

		// The height is the remainder after the third comma.
		int hight = Integer.parseInt(pageName.substring(idx + 1));
		((ChartViewer) retView).setHight(hight);

		return retView;
	}
}
