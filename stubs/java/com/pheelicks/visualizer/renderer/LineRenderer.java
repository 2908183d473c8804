// Small replacement for the pheelicks visualizer library, which no registry here serves: the
// waveform as a line across the middle, drawn with the flash paint while flashing.
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LineRenderer extends Renderer {
    private final Paint mPaint;
    private final Paint mFlashPaint;

    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        super(cycleColor, false);
        mPaint = paint;
        mFlashPaint = flashPaint;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, Rect rect, boolean flash) {
        Paint paint = flash ? mFlashPaint : mPaint;
        cycleColor(paint);
        float[] points = new float[(waveform.length - 1) * 4];
        for (int i = 0; i < waveform.length - 1; i++) {
            points[4 * i] = rect.width() * i / (float) (waveform.length - 1);
            points[4 * i + 1] = rect.centerY() * (1 + sample(waveform, i));
            points[4 * i + 2] = rect.width() * (i + 1) / (float) (waveform.length - 1);
            points[4 * i + 3] = rect.centerY() * (1 + sample(waveform, i + 1));
        }
        canvas.drawLines(points, paint);
    }
}
