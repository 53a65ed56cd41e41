// Stand-in for MPAndroidChart 2 (not served: a renderer): the chart's legend, a coloured square and a label for each
// entry, left to right, wrapped at the chart's width, above or below the chart; its spacing settings are taken and not used.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public class Legend {
    public enum LegendPosition { ABOVE_CHART_CENTER, BELOW_CHART_LEFT }

    public enum LegendDirection { LEFT_TO_RIGHT }

    private boolean enabled = true;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public boolean isAbove() {
        return position == LegendPosition.ABOVE_CHART_CENTER;
    }

    /**
     * Lays the entries out from the top, drawing them when a canvas is given, and returns the height they take
     * (0 when the legend is off).
     */
    public float draw(Canvas canvas, Paint paint, List<String> labels, List<Integer> colors, float top, float width) {
        if (!enabled || labels.isEmpty()) {
            return 0;
        }
        float line = paint.getTextSize() * 1.5f;
        float form = paint.getTextSize();
        float x = 0;
        float y = top;
        for (int i = 0; i < labels.size(); i++) {
            float entry = form * 1.5f + paint.measureText(labels.get(i)) + form;
            if (x > 0 && x + entry > width) {
                x = 0;
                y += line;
            }
            if (canvas != null) {
                paint.setColor(colors.get(i));
                canvas.drawRect(x, y + (line - form) / 2, x + form, y + (line + form) / 2, paint);
                paint.setColor(0xFF333333);
                canvas.drawText(labels.get(i), x + form * 1.5f, y + line / 2 - (paint.ascent() + paint.descent()) / 2, paint);
            }
            x += entry;
        }
        return y + line - top;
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
