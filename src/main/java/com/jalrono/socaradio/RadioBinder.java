/*
 * Binder that wraps a RadioService, hands bound clients that service, and passes radio state and
 * track changes to a single AudioStreamListener the client registers.
 */
package com.jalrono.socaradio;

import android.os.Binder;

import com.utils.AudioStreamListener;

public class RadioBinder extends Binder {
    RadioService mRadioService;
    AudioStreamListener listener;

    public RadioBinder(RadioService service){
        mRadioService = service;
    }

    public RadioService getService(){
        return mRadioService;
    }

    public AudioStreamListener getListener(){
        return listener;
    }
    public void setListener(AudioStreamListener listener){
        this.listener = listener;
    }

    /**
     * Both notify methods do nothing while no listener is set, so events sent before setListener
     * are dropped.
     */
    public void notifyOnRadioStateChange(String mState){
        if(listener != null){
            listener.OnRadioStateChange(mState);
        }
    }
    public void notifyOnRadioTrackChange(String artist,String track){
        if(listener != null){
            listener.OnTrackChange(artist,track);
        }
    }
}
