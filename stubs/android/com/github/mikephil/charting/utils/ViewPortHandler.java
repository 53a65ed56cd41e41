// Stand-in for MPAndroidChart 2 (not served: a renderer): the chart's drawing area, handed to formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
