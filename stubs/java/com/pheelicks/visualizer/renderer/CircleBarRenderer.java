// Small replacement for the pheelicks visualizer library, which no registry here serves: FFT bars
// standing out from a circle in the middle.
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * This stub draws one bar for every divisions-th FFT bin, outward from a circle whose radius is a
 * quarter of the view's smaller side.
 */
public class CircleBarRenderer extends Renderer {
    private final Paint mPaint;
    private final int mDivisions;

    public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        super(cycleColor, true);
        mPaint = paint;
        mDivisions = divisions;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] fft, Rect rect, boolean flash) {
        cycleColor(mPaint);
        int bars = fft.length / 2 / mDivisions;
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        for (int i = 0; i < bars; i++) {
            double angle = 2 * Math.PI * i / bars;
            float length = radius * (1 + magnitude(fft, i * mDivisions));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(rect.centerX() + cos * radius, rect.centerY() + sin * radius,
                    rect.centerX() + cos * length, rect.centerY() + sin * length, mPaint);
        }
    }
}
