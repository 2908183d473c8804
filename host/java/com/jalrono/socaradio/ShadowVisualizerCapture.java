package com.jalrono.socaradio;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's part of android.media.audiofx.Visualizer that Robolectric leaves out: the capture
 * sizes and rate it offers. It also keeps the last visualizer enabled, so the host can capture.
 */
@Implements(Visualizer.class)
public class ShadowVisualizerCapture extends ShadowVisualizer {
    public static ShadowVisualizerCapture enabled;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enable) {
        enabled = enable ? this : null;
        return super.native_setEnabled(enable);
    }

    @Implementation
    @Override
    protected void native_release() {
        if (enabled == this) {
            enabled = null;
        }
        super.native_release();
    }
}
