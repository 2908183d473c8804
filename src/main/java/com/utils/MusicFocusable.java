package com.utils;

/**
 * Told by AudioFocusHelper when audio focus is gained or lost.
 */
public interface MusicFocusable {
    void onGainedAudioFocus();

    /**
     * @param canDuck true when playing on at a low volume is allowed
     */
    void onLostAudioFocus(boolean canDuck);
}
