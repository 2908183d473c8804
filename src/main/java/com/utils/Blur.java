package com.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {
    /**
     * Returns a blurred copy of the bitmap: a box blur of the given radius, run across the rows and
     * then down the columns. Pixels past the edges count as the nearest edge pixel.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, rows, y * w, 1, w, radius);
        }
        for (int x = 0; x < w; x++) {
            blurLine(rows, pixels, x, w, h, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each of n pixels, step apart from start, over its window of 2 * radius + 1. */
    private static void blurLine(int[] in, int[] out, int start, int step, int n, int radius) {
        int window = 2 * radius + 1;
        long[] sum = new long[4];
        for (int i = -radius; i <= radius; i++) {
            add(sum, in[start + step * clamp(i, n)], 1);
        }
        for (int i = 0; i < n; i++) {
            out[start + step * i] = (int) (sum[0] / window) << 24 | (int) (sum[1] / window) << 16
                    | (int) (sum[2] / window) << 8 | (int) (sum[3] / window);
            add(sum, in[start + step * clamp(i + radius + 1, n)], 1);
            add(sum, in[start + step * clamp(i - radius, n)], -1);
        }
    }

    private static int clamp(int i, int n) {
        return Math.max(0, Math.min(n - 1, i));
    }

    private static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
