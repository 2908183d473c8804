// Small replacement for the pheelicks visualizer library, which no registry here serves: FFT bars
// rising from the bottom, or hanging from the top.
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer extends Renderer {
    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    /** One bar for every divisions-th FFT bin. */
    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        super(false, true);
        mDivisions = divisions;
        mPaint = paint;
        mTop = top;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] fft, Rect rect, boolean flash) {
        int bars = fft.length / 2 / mDivisions;
        for (int i = 0; i < bars; i++) {
            float x = rect.width() * (i + 0.5f) / bars;
            float height = rect.height() * magnitude(fft, i * mDivisions);
            float y = mTop ? height : rect.height() - height;
            canvas.drawLine(x, mTop ? 0 : rect.height(), x, y, mPaint);
        }
    }
}
