package com.utils;

/**
 * Receives what RadioService reports through RadioBinder: its state (one of Helper's STATE_
 * constants) and the artist and title read from the stream.
 */
public interface AudioStreamListener {
    void OnRadioStateChange(String mRadioState);

    void OnTrackChange(String artist, String track);
}
