/*
 * Tests cover art end to end, plus its two image helpers. The cover test starts a stub Last.fm
 * server as a child JVM on a free port and points Host at it through lastfm.api.root. It then
 * starts playback, feeds track changes straight to the player fragment and polls the cover view.
 * The blur and crop tests call Blur and TopCropImageView directly on small bitmaps with known
 * answers.
 */
package com.jalrono.socaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.View.TopCropImageView;
import com.utils.Blur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CoverArtTest {

    private static int centerColor(TopCropImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Steps the host until the cover's centre is red or not, for ten seconds at most. */
    private static void waitForCover(Host host, TopCropImageView cover, boolean red) throws Exception {
        // The loop runs at most 100 times for 100 ms each, and it can end with the wrong color,
        // which the assertions that follow then report.
        for (int i = 0; i < 100 && (centerColor(cover) == Color.RED) != red; i++) {
            host.run(100);
        }
    }

    @Test
    public void trackChangeShowsItsCoverSharpAndBlurredOrTheDefault() throws Exception {
        File covers = Files.createTempDirectory("covers").toFile();
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The file is named for the artist and title sent in the first track change below.
        try (OutputStream out = new FileOutputStream(new File(covers, "Sine Band - Tone Song.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int port;
        // Port 0 lets the system pick a free port, and the socket is closed so the child server
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process lastfm = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/lastfm/LastfmServer.java",
                String.valueOf(port), covers.getPath()).inheritIO().start();
        String root = System.getProperty("lastfm.api.root");
        try {
            for (int i = 0; i < 100; i++) {
                try (Socket probe = new Socket("localhost", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    Thread.sleep(100);
                }
            }
            // This is set before Host.start, which reads the property to pick the Last.fm root.
            System.setProperty("lastfm.api.root", "http://localhost:" + port + "/2.0/");
            Host host = new Host();
            host.start();
            host.activity.get().findViewById(R.id.radio_actionplaystop).performClick();
            host.run(1000);
            RadioPlay player = (RadioPlay) host.activity.get().getSupportFragmentManager().findFragmentById(R.id.container);
            TopCropImageView cover = host.activity.get().findViewById(R.id.radio_albumcover);

            player.OnTrackChange("Sine Band", "Tone Song");
            waitForCover(host, cover, true);
            assertEquals(Color.RED, centerColor(cover));
            Bitmap blurred = ((BitmapDrawable) cover.getBackground()).getBitmap();
            // The background must be a separate bitmap. A flat red image blurs to red, so its
            // centre stays red.
            assertNotSame(((BitmapDrawable) cover.getDrawable()).getBitmap(), blurred);
            assertEquals(Color.RED, blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));

            player.OnTrackChange("Nobody", "Nothing Known");
            waitForCover(host, cover, false);
            int color = centerColor(cover);
            assertTrue(Color.green(color) > 100 && Color.red(color) < 100);
        } finally {
            lastfm.destroy();
            System.setProperty("lastfm.api.root", root);
        }
    }

    @Test
    public void blurSmoothsAnEdgeAndKeepsFlatAreas() {
        Bitmap edge = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(edge).drawRect(20, 0, 40, 10, white);

        // With radius 4, x = 20 averages x 16..24: four black and five white pixels give 5 * 255 /
        // 9 = 141 red. At x = 19, four of nine pixels are white, giving 113. Pixels 2 and 37 lie
        // in flat areas, with their windows clamped at the edges. Every column is uniform, so the
        // vertical pass changes nothing.
        Bitmap blurred = Blur.fastblur(RuntimeEnvironment.getApplication(), edge, 4);
        int red = Color.red(blurred.getPixel(20, 5));
        assertTrue(red > 0 && red < 255);
        assertTrue(Color.red(blurred.getPixel(19, 5)) > 0);
        assertEquals(Color.BLACK, blurred.getPixel(2, 5));
        assertEquals(Color.WHITE, blurred.getPixel(37, 5));
        // fastblur works on a copy, so the source keeps its white edge.
        assertEquals(Color.WHITE, edge.getPixel(20, 5));
    }

    @Test
    public void topCropFillsTheViewAndKeepsTheImageTop() {
        TopCropImageView view = new TopCropImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        // Layout calls setFrame, where scale = max(100 / 50, 100 / 100) = 2. The 50 by 100 image
        // therefore becomes 100 by 200 with no translation, and its lower half is cropped.
        view.layout(0, 0, 100, 100);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.001f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 0.001f);
    }
}
