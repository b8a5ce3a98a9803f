/*
 * Turns the rows of the context's list into a JFreeChart bar chart, one bar per row, with qty as
 * the value, region as the category and the single series "qty". The chart goes into the declared
 * output chart, and the step returns 0. Any exception while reading list or a row property is
 * rethrown as TranFailException VT-CHART.
 */
package com.icbc.cte.update.viewer;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Op step of viewtest/vtsales.opg: a bar chart of the quantities of the rows of list (region, qty)
 * into its output chart, for ChartViewer.
 */
@Output(name = "chart", type = "org.jfree.chart.JFreeChart")
public class SalesChartStep extends OperationStep {

    @Override
    protected int execute(IContext context) throws TranFailException {
        DefaultCategoryDataset data = new DefaultCategoryDataset();
        try {
            // Properties are read through PropertyUtils, so a row can be a map or a bean; a second
            // row with the same region replaces the first one's value in the dataset.
            for (Object row : (List<?>) context.getValueAt("list")) {
                data.addValue((Number) PropertyUtils.getProperty(row, "qty"), "qty",
                        (String) PropertyUtils.getProperty(row, "region"));
            }
        } catch (Exception e) {
            // The cause is kept, so a missing list, a row without qty or region, or a value of the
            // wrong type can each be told apart.
            throw new TranFailException("VT-CHART", "no sales rows in list", e);
        }
        // The chart is built only after every row has been added, so a failure leaves no output
        // set.
        setOutputValue(context, "chart", ChartFactory.createBarChart("Sales", "region", "qty", data));
        return 0;
    }
}
