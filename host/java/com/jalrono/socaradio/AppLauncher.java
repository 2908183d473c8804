/*
 * Drives one app session from system properties, with Host standing in for the device. Host.start
 * opens the player, each Host.run lets real time pass while the main thread catches up, and show
 * prints what the screen holds between steps. The activity is fetched from Host again before each
 * use, because a step can replace it when the app restarts MainActivity.
 */
package com.jalrono.socaradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric: mvn test -Dtest=AppLauncher [-Dstation=NAME] [-Dseconds=N]
 * [-Dpress="play next prev up down"]. Opens the player screen; with a station, opens the station
 * list from the menu, taps that station and lets it play for N seconds; then presses the named
 * controls and volume keys, N seconds apart, printing what the screen shows after each. Last it
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Host host = new Host();
        host.start();
        // One second lets the first screen settle before anything is read or clicked.
        host.run(1000);
        String station = System.getProperty("station");
        if (station != null) {
            // Item 0 is the only menu item MainActivity adds, and its handler swaps the station
            // list into the container; the next second lets that commit and the list lay out.
            shadowOf(host.activity.get()).clickMenuItem(0);
            host.run(1000);
            RecyclerView list = host.activity.get().findViewById(R.id.radiolist);
            View row = null;
            System.out.println("Station list:");
            // Only rows the list has laid out are its children, so a station below the first
            // screenful is neither printed nor found.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.itemname);
                System.out.println("  " + name.getText());
                // The match is exact and case-sensitive; if two rows share the name, the later one
                // is clicked.
                if (name.getText().toString().equals(station)) {
                    row = list.getChildAt(i).findViewById(R.id.radioitem);
                }
            }
            if (row == null) {
                throw new IllegalArgumentException("No station named " + station);
            }
            row.performClick();
            // Integer.getInteger falls back to 10 when the property is missing or not a number;
            // the long factor turns, say, seconds=3 into 3000 ms without int overflow.
            host.run(1000L * Integer.getInteger("seconds", 10));
        }
        // Trimming and then splitting on runs of spaces turns " play  up " into play and up; an
        // empty property gives one empty word, which is skipped below.
        for (String press : System.getProperty("press", "").trim().split(" +")) {
            if (press.isEmpty()) {
                continue;
            }
            // Printing before each press shows the state the press acts on; the last state is
            // printed after the loop.
            show(host);
            System.out.println("Pressing " + press);
            View screen = host.activity.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
            // Volume words go to the fragment's view as a key down and key up pair; the other
            // words click a player button.
            if (press.equals("up") || press.equals("down")) {
                int key = press.equals("up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            } else {
                // Any word other than play or next clicks the previous button.
                screen.findViewById(press.equals("play") ? R.id.radio_actionplaystop
                        : press.equals("next") ? R.id.radio_actionplaynext : R.id.radio_actionplayprev).performClick();
            }
            host.run(1000L * Integer.getInteger("seconds", 10));
        }
        show(host);
        View root = host.activity.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void show(Host host) {
        MainActivity activity = host.activity.get();
        System.out.println("Ad box: " + text(activity, R.id.txtFreeApp));
        System.out.println("Status: " + text(activity, R.id.radio_status));
        System.out.println("Artist: " + text(activity, R.id.radio_artistname));
        System.out.println("Title:  " + text(activity, R.id.radio_tracktitle));
        Notification notification = host.notification();
        if (notification != null) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        SeekBar slider = activity.findViewById(R.id.audioslider);
        System.out.println("Volume: " + slider.getProgress() + " of " + slider.getMax() + ", music stream "
                + activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Every id passed here must name a TextView in the current activity, or the cast or getText
     * fails.
     */
    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
