/*
 * Drives the player screen through Host and Robolectric shadows to check playback: play and stop,
 * station wrap-around, the volume slider, audio focus, buffering and error states, and rebinding
 * after a pause. Each test starts the activity with its three-station asset and clicks controls
 * through click, which steps the host after each press. It then reads back the status text, the
 * play button's drawable resource, the notification text in the form "Name (State)" and the shadow
 * of the service's MediaPlayer. prepare advances the main looper so the shadow player can finish
 * preparing.
 */
package com.jalrono.socaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * A field, so JUnit's new instance per test gives each test a fresh Host.
     */
    private final Host host = new Host();

    private void click(int id) {
        host.activity.get().findViewById(id).performClick();
        // Stepping lets work the click posts, such as binding the service, run before the caller's
        // asserts.
        host.step();
    }

    /** Lets MediaPlayer finish preparing the stream. */
    private void prepare() {
        // Moves the main looper's clock one second so delayed callbacks, such as the shadow
        // player's prepare completion, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.step();
    }

    private String status() {
        return ((TextView) host.activity.get().findViewById(R.id.radio_status)).getText().toString();
    }

    private int playImage() {
        ImageView button = host.activity.get().findViewById(R.id.radio_actionplaystop);
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private String notificationText() {
        return host.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowMediaPlayer player() {
        return shadowOf(host.service.get().getMediaPlayer());
    }

    @Test
    public void playStartsTheStationAndPressedAgainStops() throws Exception {
        host.start();
        click(R.id.radio_actionplaystop);
        // Play on a fresh start takes station 0.
        assertEquals(0, host.service.get().getRadioPosition());
        assertEquals(3, host.service.get().getRadio().size());
        // Until preparing ends, the notification, status text and button all show buffering.
        assertEquals("Soca One (Buffering)", notificationText());
        assertEquals("Buffering", status());
        assertEquals(R.drawable.control_buffering, playImage());

        prepare();
        assertEquals("Soca One (Playing)", notificationText());
        assertEquals("Playing", status());
        assertEquals(R.drawable.image_button_control_pause, playImage());
        assertTrue(host.service.get().getMediaPlayer().isPlaying());

        click(R.id.radio_actionplaystop);
        // Stopping unbinds: the host no longer has a service, and RadioPlay's static reference is
        // cleared.
        assertNull(host.service);
        assertNull(RadioPlay.mRadioService);
        assertEquals("Stopped", status());
        assertEquals(R.drawable.image_button_control_play, playImage());
    }

    @Test
    public void playDoesNothingWithoutStations() throws Exception {
        host.start();
        // Cleared after start, so the empty list is what play sees, and no service comes up.
        Global.mRadioObjects.clear();
        click(R.id.radio_actionplaystop);
        assertNull(host.service);
        assertEquals("Stopped", status());
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        host.start();
        // Position 2 is the last of three stations. Next wraps to 0, previous from 0 wraps back to
        // 2, and previous again gives 1. Next also brings up the service without play being
        // pressed, and each move sets a new data source.
        Global.mRadioPosition = 2;
        click(R.id.radio_actionplaynext);
        assertEquals(0, host.service.get().getRadioPosition());
        assertEquals(DataSource.toDataSource("http://localhost:8000/one"), player().getDataSource());
        click(R.id.radio_actionplayprev);
        assertEquals(2, host.service.get().getRadioPosition());
        assertEquals(DataSource.toDataSource("http://localhost:8000/three"), player().getDataSource());
        click(R.id.radio_actionplayprev);
        assertEquals(1, host.service.get().getRadioPosition());
        assertEquals("Soca Two (Buffering)", notificationText());
    }

    @Test
    public void sliderKeysAndOutsideChangesFollowTheMusicVolume() throws Exception {
        MainActivity activity = host.start();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        SeekBar slider = activity.findViewById(R.id.audioslider);
        // Moving the slider sets the music stream volume directly.
        slider.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Volume keys sent to the fragment's view must be consumed (true) and move the volume one
        // step: 5 to 6, then back to 5, with the slider following.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, slider.getProgress());
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // The test posts the settings change itself; the screen has to observe Settings.System to
        // pick up the outside volume of 2, and stepping lets that observer run.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        host.step();
        assertEquals(2, slider.getProgress());
    }

    @Test
    public void focusLossPausesOrDucksAndGainResumes() throws Exception {
        MainActivity activity = host.start();
        click(R.id.radio_actionplaystop);
        prepare();
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // Saved before ducking, so the restore on gain can be checked.
        float volume = player().getLeftVolume();

        // Ducking keeps playback running at volume 0.1; a transient loss pauses it; a gain resumes
        // it at the saved volume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(host.service.get().getMediaPlayer().isPlaying());
        assertEquals(0.1f, player().getLeftVolume(), 0.001f);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(host.service.get().getMediaPlayer().isPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(host.service.get().getMediaPlayer().isPlaying());
        assertEquals(volume, player().getLeftVolume(), 0.001f);
    }

    @Test
    public void bufferingAndErrorsReachTheScreenAndNotification() throws Exception {
        host.start();
        click(R.id.radio_actionplaystop);
        prepare();
        // Fires the player's info listener as the platform would. Buffering start turns the state
        // back to Buffering, and buffering end turns it back to Playing.
        player().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals("Buffering", status());
        assertEquals("Soca One (Buffering)", notificationText());
        player().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals("Playing", status());

        // An error must reach both the status text and the notification.
        player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Error", status());
        assertEquals("Soca One (Error)", notificationText());
    }

    @Test
    public void notificationReturnsAndAResumedScreenBindsAgain() throws Exception {
        host.start();
        click(R.id.radio_actionplaystop);
        prepare();
        // Tapping the notification reopens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(host.notification().contentIntent).getSavedIntent().getComponent().getClassName());

        // Pausing the screen clears RadioPlay's service reference. Resuming and stepping binds
        // again to the same service instance, and the status still shows Playing.
        host.activity.pause();
        assertNull(RadioPlay.mRadioService);
        host.activity.resume();
        host.step();
        assertEquals(host.service.get(), RadioPlay.mRadioService);
        assertEquals("Playing", status());
    }
}
