// Stand-in for MPAndroidChart 2 (not served: a renderer): the x labels and the series of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class ChartData<T extends DataSet<?>> {
    private final List<String> xVals;
    private final List<T> dataSets;
    private boolean drawValues = true;
    private int valueTextColor = 0xFF333333;
    private PercentFormatter formatter;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
        for (T set : dataSets) {
            set.setDrawValues(drawValues);
        }
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    /** A value as the chart writes it: through the formatter the code set, else as it is. */
    public String format(float value) {
        return formatter == null ? String.valueOf(value) : formatter.format(value);
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
