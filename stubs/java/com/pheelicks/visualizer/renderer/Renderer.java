// Small replacement for the pheelicks visualizer library, which no registry here serves: what every
// renderer shares.
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Renderer {
    private final boolean mCycleColor;
    private final boolean mFft;
    private final float[] mHsv = new float[3];

    /** @param fft whether it draws the FFT rather than the waveform */
    protected Renderer(boolean cycleColor, boolean fft) {
        mCycleColor = cycleColor;
        mFft = fft;
    }

    /** Draws one capture; the bar kinds read the FFT, the others the waveform. */
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect, boolean flash) {
        byte[] data = mFft ? fft : waveform;
        if (data != null) {
            onRender(canvas, data, rect, flash);
        }
    }

    protected abstract void onRender(Canvas canvas, byte[] data, Rect rect, boolean flash);

    /** With cycleColor, turns the paint's hue a little on each frame. */
    protected void cycleColor(Paint paint) {
        if (mCycleColor) {
            Color.colorToHSV(paint.getColor(), mHsv);
            mHsv[0] = (mHsv[0] + 2) % 360;
            paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), mHsv));
        }
    }

    /** The magnitude of FFT bin k (0..1) from its real and imaginary bytes. */
    protected static float magnitude(byte[] fft, int k) {
        float re = fft[2 * k];
        float im = fft[2 * k + 1];
        return Math.min(1f, (float) Math.hypot(re, im) / 128f);
    }

    /** Sample i of an 8-bit unsigned waveform as -1..1. */
    protected static float sample(byte[] waveform, int i) {
        return ((waveform[i] & 0xff) - 128) / 128f;
    }
}
