/*
 * Draws the whole edge of the view in the back paint, then traces the front paint clockwise from
 * the top-left corner along as much of the perimeter as the progress covers. Both paints stroke
 * with one width set in dp, 2 by default.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view.RingProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload progress (0–100) drawn as a line running round the view's edge.
 */
public class SquareProgressBar extends View {
    private final Paint back = new Paint();
    private final Paint front = new Paint();
    private int progress;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        back.setStyle(Paint.Style.STROKE);
        front.setStyle(Paint.Style.STROKE);
        setWidth(2);
    }

    /**
     * The string must be one that Color.parseColor accepts, such as "#4990E2", or it throws.
     */
    public void setColor(String color) {
        front.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setBackColor(String color) {
        back.setColor(Color.parseColor(color));
        invalidate();
    }

    /** The line width in dp. */
    public void setWidth(int dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        back.setStrokeWidth(px);
        front.setStrokeWidth(px);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped, so 150 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(0, 0, w, h, back);
        // Example: a 100 by 50 view at progress 50 has a perimeter of 300 and 150 to cover, so the
        // top (100) and the right side (50) are drawn whole, and the loop stops at the bottom with
        // nothing left.
        float left = 2 * (w + h) * progress / 100f;
        float[][] sides = {{0, 0, w, 0}, {w, 0, w, h}, {w, h, 0, h}, {0, h, 0, 0}};
        for (float[] side : sides) {
            float length = Math.abs(side[2] - side[0]) + Math.abs(side[3] - side[1]);
            float part = Math.min(left, length) / length;
            if (part <= 0) {
                break;
            }
            canvas.drawLine(side[0], side[1], side[0] + (side[2] - side[0]) * part, side[1] + (side[3] - side[1]) * part, front);
            left -= length;
        }
    }
}
