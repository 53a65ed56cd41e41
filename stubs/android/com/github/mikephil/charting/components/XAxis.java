// Stand-in for MPAndroidChart 2 (not served: a renderer): the label axis; it keeps the label formatter, its look settings are not used.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    private XAxisValueFormatter formatter;

    public void setValueFormatter(XAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public String label(String original, int index) {
        return formatter == null ? original : formatter.getXValue(original, index, null);
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawAxisLine(boolean draw) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setXOffset(int offset) {
    }
}
