/*
 * Checks the player screen's first state, the station list fragment and the JSON asset loader. The
 * first test expects RadioPlay in the container, stopped controls, a slider matching the music
 * stream's maximum and current volume, and three stations. It also expects the failure text with a
 * dead ad image, since the ad stub never serves a native ad. The second test opens the list
 * through menu item 0, taps the second station and follows the restart of MainActivity that the
 * tap causes.
 */
package com.jalrono.socaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.utils.JSONfunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final Host host = new Host();

    @Test
    public void startsOnThePlayerScreenWithNoAd() throws Exception {
        MainActivity activity = host.start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RadioPlay);
        assertEquals("Stopped", ((TextView) activity.findViewById(R.id.radio_status)).getText().toString());
        assertEquals(R.drawable.image_button_control_play,
                shadowOf(((ImageView) activity.findViewById(R.id.radio_actionplaystop)).getDrawable()).getCreatedFromResId());
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        SeekBar slider = activity.findViewById(R.id.audioslider);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), slider.getProgress());
        assertEquals(3, Global.mRadioObjects.size());

        // The stub native ad reports failure at once, so this failure text shows, and clicking the
        // image then starts no activity.
        assertEquals("Error while loading Native Ad", ((TextView) activity.findViewById(R.id.txtFreeApp)).getText().toString());
        activity.findViewById(R.id.imgFreeApp).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stationListShowsTheAssetAndATapPlaysThatStation() throws Exception {
        MainActivity activity = host.start();
        shadowOf(activity).clickMenuItem(0);
        host.step();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RadioPlayStations);
        RecyclerView list = activity.findViewById(R.id.radiolist);
        String[] names = {"Soca One", "Soca Two", "Soca Three"};
        // All three rows are expected as children, in asset order.
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.itemname)).getText().toString());
        }

        // The tap sets position 1, raises RadioPlay.playflag and starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP as its only flag. peekNextStartedActivity reads that intent
        // without taking it off the queue.
        list.getChildAt(1).findViewById(R.id.radioitem).performClick();
        assertEquals(1, Global.mRadioPosition);
        assertTrue(RadioPlay.playflag);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());

        // After the step a new activity has replaced the old one, and the service is on position
        // 1.
        host.step();
        assertTrue(host.activity.get() != activity);
        assertEquals(1, host.service.get().getRadioPosition());
        assertEquals("Soca Two", host.service.get().getRadio().get(1).getName());
    }

    @Test
    public void missingOrBadAssetGivesNull() {
        // Both a missing file and a file that is not JSON must give null rather than throw.
        assertNull(JSONfunction.getJSONFromAsset(RuntimeEnvironment.getApplication(), "missing.json"));
        assertNull(JSONfunction.getJSONFromAsset(RuntimeEnvironment.getApplication(), "default_album_cover.jpg"));
    }
}
