// Stand-in for MPAndroidChart 2 (not served: a renderer): the chart's legend; its layout settings are taken and not used.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { ABOVE_CHART_CENTER, BELOW_CHART_LEFT }

    public enum LegendDirection { LEFT_TO_RIGHT }

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(LegendPosition position) {
    }

    public void setDirection(LegendDirection direction) {
    }

    public void setFormSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }
}
