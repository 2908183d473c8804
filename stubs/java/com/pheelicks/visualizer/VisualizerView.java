// Small replacement for the pheelicks visualizer library, which no registry here serves: a view that
// captures a MediaPlayer's audio with android.media.audiofx.Visualizer and draws each capture
// through its renderers.
package com.pheelicks.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.pheelicks.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {
    private static final int FLASH_FRAMES = 10;
    private final List<Renderer> mRenderers = new ArrayList<Renderer>();
    private final Rect mRect = new Rect();
    private Visualizer mVisualizer;
    private byte[] mWaveform;
    private byte[] mFft;
    private int mFlashFrames;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Captures the player's audio, waveform and FFT, at half the highest rate. */
    public void link(MediaPlayer player) {
        release();
        mVisualizer = new Visualizer(player.getAudioSessionId());
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mWaveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mFft = bytes;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        mVisualizer.setEnabled(true);
    }

    /** Ends the capture. */
    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    public void addRenderer(Renderer renderer) {
        mRenderers.add(renderer);
    }

    public void clearRenderers() {
        mRenderers.clear();
    }

    /** The next frames are drawn with the flash paint. */
    public void flash() {
        mFlashFrames = FLASH_FRAMES;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRect.set(0, 0, getWidth(), getHeight());
        boolean flash = mFlashFrames > 0;
        for (Renderer renderer : mRenderers) {
            renderer.render(canvas, mWaveform, mFft, mRect, flash);
        }
        if (flash && (mWaveform != null || mFft != null)) {
            mFlashFrames--;
        }
    }
}
