// Stand-in for MPAndroidChart 2 (not served: a renderer): shows values as percentages.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
    public String format(float value) {
        return String.format("%.1f %%", value);
    }
}
