// Stand-in for MPAndroidChart 2 (not served: a renderer): draws the slices of a pie, each its share of the total, with
// its label and value (as a percentage when asked) on it, and the legend below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private boolean percent;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is dropped here; the library draws its text in a corner of the chart.
     */
    public void setDescription(String description) {
    }

    public void setUsePercentValues(boolean percent) {
        this.percent = percent;
    }

    /**
     * Draws at once and ignores the durations, where MPAndroidChart animates the slices in over
     * them.
     */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSets().get(0);
        float total = 0;
        for (Entry entry : set.getEntries()) {
            total += entry.getVal();
        }
        if (total <= 0) {
            return;
        }
        List<String> labels = data.getXVals();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            colors.add(set.getColor(i));
        }
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        float legendHeight = legend.draw(null, paint, labels, colors, 0, getWidth());
        float size = Math.min(getWidth(), getHeight() - legendHeight);
        float left = (getWidth() - size) / 2;
        // The pie is drawn without the centre hole the library draws by default. The legend always
        // goes under it, whatever position was set.
        RectF oval = new RectF(left, 0, left + size, size);
        float start = -90;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = 360 * set.getEntries().get(i).getVal() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        start = -90;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntries().size(); i++) {
            float value = set.getEntries().get(i).getVal();
            float sweep = 360 * value / total;
            double middle = Math.toRadians(start + sweep / 2);
            float x = oval.centerX() + (float) Math.cos(middle) * size / 3;
            float y = oval.centerY() + (float) Math.sin(middle) * size / 3;
            paint.setColor(data.getValueTextColor());
            if (i < labels.size()) {
                canvas.drawText(labels.get(i), x, y, paint);
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(data.format(percent ? value * 100 / total : value), x, y + paint.getTextSize() * 1.2f, paint);
            }
            start += sweep;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        legend.draw(canvas, paint, labels, colors, size, getWidth());
    }
}
