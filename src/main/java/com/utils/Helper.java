package com.utils;

import android.content.Context;
import android.media.AudioManager;

public class Helper {
    /** Keys of the stations JSON: the array of stations, and each station's name and stream. */
    public static final String KEY_CATEGORY = "stations";
    public static final String KEY_NAME = "name";
    public static final String KEY_STREAM_URL = "stream_url";

    /** Radio states; callers compare them by reference. */
    public static final String STATE_PLAY = "play";
    public static final String STATE_STOP = "stop";
    public static final String STATE_BUFFERING = "buffering";
    public static final String STATE_ERROR = "error";

    /** Set by the constructor for dpToPx. */
    private static float density = 1f;
    private AudioManager mAudioManager;

    public Helper(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static float dpToPx(float dp) {
        return dp * density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The music stream's current volume index. */
    public int getVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** A music stream volume index as MediaPlayer's 0..1 volume. */
    public float getScaleVolume(int volume) {
        return (float) volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
