// Stand-in for MPAndroidChart 2 (not served: a renderer): draws each x label with one horizontal bar per series, scaled to the largest value,
// with the series' legend above or below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBarChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis left = new YAxis();
    private final YAxis right = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return left;
    }

    public YAxis getAxisRight() {
        return right;
    }

    /**
     * The description is dropped here; MPAndroidChart 2 draws its text in a corner of the chart.
     */
    public void setDescription(String description) {
    }

    /**
     * This stub never handles dragging, scaling or touch, so these setters have nothing to change.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean draw) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getXVals() == null || data.getXVals().isEmpty()) {
            return;
        }
        // Bars are scaled to the largest value, but never to less than 1, and start after the left
        // third of the width. The library lays them out along its y axes instead, and this stub
        // never reads those axes' settings.
        float max = 1;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (BarDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        float legendHeight = legend.draw(null, paint, labels, colors, 0, getWidth());
        legend.draw(canvas, paint, labels, colors, legend.isAbove() ? 0 : getHeight() - legendHeight, getWidth());
        float chartTop = legend.isAbove() ? legendHeight : 0;
        int rows = data.getXVals().size();
        int sets = data.getDataSets().size();
        float rowHeight = (getHeight() - legendHeight) / (float) rows;
        float labelWidth = getWidth() / 3f;
        paint.setTextSize(rowHeight / 3);
        for (int i = 0; i < rows; i++) {
            paint.setColor(0xFF333333);
            canvas.drawText(xAxis.label(data.getXVals().get(i), i), 0, chartTop + i * rowHeight + rowHeight / 2, paint);
            for (int s = 0; s < sets; s++) {
                BarDataSet set = data.getDataSets().get(s);
                for (BarEntry entry : set.getEntries()) {
                    if (entry.getXIndex() == i) {
                        float top = chartTop + i * rowHeight + s * rowHeight / sets;
                        paint.setColor(set.getColor(0));
                        canvas.drawRect(labelWidth, top, labelWidth + (getWidth() - labelWidth) * entry.getVal() / max, top + rowHeight / sets - 2, paint);
                    }
                }
            }
        }
    }
}
