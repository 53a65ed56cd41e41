// Stand-in for MPAndroidChart 2 (not served: a renderer): a value axis; its look settings are taken and not used.
package com.github.mikephil.charting.components;

public class YAxis {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setDrawAxisLine(boolean draw) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setDrawTopYLabelEntry(boolean draw) {
    }

    public void setTextSize(float size) {
    }

    public void setXOffset(int offset) {
    }

    public void setLabelCount(int count, boolean force) {
    }
}
