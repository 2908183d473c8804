// Small replacement for the pheelicks visualizer library, which no registry here serves: the
// waveform drawn around a circle in the middle.
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * This stub draws the waveform as a closed loop around a circle whose radius is a third of the
 * view's smaller side.
 */
public class CircleRenderer extends Renderer {
    private final Paint mPaint;

    public CircleRenderer(Paint paint, boolean cycleColor) {
        super(cycleColor, false);
        mPaint = paint;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, Rect rect, boolean flash) {
        cycleColor(mPaint);
        float radius = Math.min(rect.width(), rect.height()) / 3f;
        float[] points = new float[waveform.length * 4];
        for (int i = 0; i < waveform.length; i++) {
            int j = (i + 1) % waveform.length;
            point(points, 4 * i, rect, radius, i, waveform);
            point(points, 4 * i + 2, rect, radius, j, waveform);
        }
        canvas.drawLines(points, mPaint);
    }

    private static void point(float[] points, int at, Rect rect, float radius, int i, byte[] waveform) {
        double angle = 2 * Math.PI * i / waveform.length;
        float r = radius * (1 + sample(waveform, i) / 2);
        points[at] = rect.centerX() + r * (float) Math.cos(angle);
        points[at + 1] = rect.centerY() + r * (float) Math.sin(angle);
    }
}
