/*
 * Plays one internet radio stream in a foreground service and reports its progress to bound
 * clients. onStartCommand takes the station list and a position from the Intent, then
 * processPlayRequest prepares a MediaPlayer asynchronously; playback starts in onPrepared, and
 * onInfo and onError move mState between buffering, play and error. Each state change updates the
 * ongoing notification and goes to the last RadioBinder created by onBind. Audio focus decides
 * whether the player is paused, ducked or at full volume. A Timer polls the stream's ICY metadata
 * every 15 seconds while playing or buffering and reports only when the artist or title changes.
 * onCreate must have run first, because every other path uses mHelper and the Wi-Fi lock.
 */
package com.jalrono.socaradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.utils.AudioFocusHelper;
import com.utils.Helper;
import com.utils.IcyStreamMeta;
import com.utils.MusicFocusable;
import com.utils.RadioObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MusicFocusable, MediaPlayer.OnBufferingUpdateListener {
    public static final String KEY_RADIO_OBJECTS = "radioobjects";
    public static final String KEY_RADIO_POSITION = "position";
    private String TAG = "Radio Service";
    private RadioBinder mRadioBinder = null;
    private Helper mHelper;
    /**
     * -1 means no station has been chosen; once set, every notification and metadata call indexes
     * mRadioObjects with it.
     */
    private int mRadioPosition = -1;
    private ArrayList<RadioObject> mRadioObjects;
    private MediaPlayer mMediaPlayer;
    private NotificationCompat.Builder mNotificationBuilder;
    private int NOTIFICATION_ID = 1;
    private Notification mNotification = null;
    private NotificationManager mNotificationManager = null;
    private WifiManager.WifiLock mWifiLock;
    private AudioFocusHelper mAudioFocusHelper = null;
    private MetadataTask mMetadataTask;

    private String mState;
    private String mArtistName;
    private String mTrackTitle;
    private String mAlbumTitle;
    private Bitmap  mAlbumCover;
    private Timer mMetadataTimer;

    private enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused           // we have full audio focus
    }
    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    /**
     * Volume used while another app lets this one keep playing quietly, in place of the user's
     * volume.
     */
    public final float mDuckVolume = 0.1f;
    private float mAudioVolume = 1;

    private int SMALL_ICON_PLAY = R.drawable.ic_mini_play;
    private int SMALL_ICON_BUFFER = R.drawable.ic_mini_buffering;
    private int SMALL_ICON_ERROR = R.drawable.ic_mini_error;
    private int SMALL_ICON_RADIO = R.drawable.ic_mini_radio;

    /**
     * Last artist and title sent to the binder; used to skip repeat track notifications.
     */
    private String pre_ArtistName;
    private String pre_TrackTitle;

    @Override
    public IBinder onBind(Intent service) {
        // A new binder is made on each bind, so state and track callbacks go only to the binder
        // created most recently; before any bind they are dropped.
        mRadioBinder = new RadioBinder(this);
        return mRadioBinder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            // Versions older than Froyo have no audio focus API, so playback acts as if focus were
            // always held.
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
        }
        mHelper = new Helper(this);
        mState = mHelper.STATE_BUFFERING;
        // The stored user volume is converted by Helper to the 0–1 float scale
        // MediaPlayer.setVolume expects.
        mAudioVolume = mHelper.getScaleVolume(mHelper.getVolume());
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mRadioObjects == null) mRadioObjects = new ArrayList<RadioObject>();
        // When the position extra is missing the result is -1 and nothing changes; an existing
        // stream and list are kept.
        mRadioPosition = intent.getIntExtra(KEY_RADIO_POSITION, -1);
        if (mRadioPosition != -1) {
            mRadioObjects = intent.getParcelableArrayListExtra(KEY_RADIO_OBJECTS);
            processPlayRequest(mRadioObjects.get(mRadioPosition));
            // Cancels any earlier timer first so only one metadata poller runs per service.
            if (mMetadataTimer != null) stopRefreshingMetadata();
            startRefreshingMetadata();
        }
        return Service.START_NOT_STICKY;
    }
    /**
     * Needs mMediaPlayer to exist. While ducked the new value is only stored;
     * configAndStartMediaPlayer applies it once full focus returns.
     */
    public void changeVolume(float volume){
        mAudioVolume = volume;
        if (mAudioFocus != AudioFocus.NoFocusCanDuck) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }
    /**
     * Order matters: ask for focus, drop the Wi-Fi lock, reset or create the player, set the
     * source, then prepareAsync. Playback itself starts later in onPrepared, and the Wi-Fi lock is
     * taken again for the new stream.
     */
    private void processPlayRequest(RadioObject radio) {
        tryToGetAudioFocus();
        relaxResources(false); // release everything except MediaPlayer
        try {
            Log.i(TAG, "Playing from URL/path: " + radio.getStreamUrl());
            createMediaPlayerIfNeeded();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(radio.getStreamUrl());
            mMediaPlayer.setVolume(mAudioVolume, mAudioVolume);
            mMediaPlayer.prepareAsync(); // prepare async to not block main thread
            mWifiLock.acquire();
        } catch (Exception ex) {
            Log.e("MusicService", "Exception playing song: " + ex.getMessage());
            ex.printStackTrace();
            // The error is reported as MediaPlayer's own errors are, after the notification exists.
            showNotification();
            // Passing MEDIA_ERROR_UNKNOWN sends a setup failure down the same path as a playback
            // error: error state, error icon and a state callback.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        mState = mHelper.STATE_BUFFERING;
        showNotification();
        updateNotification(mState);
    }
    /**
     * Fully releases the player as well as the Wi-Fi lock, focus and metadata timer, then ends the
     * service after reporting the stop state.
     */
    private void processStopRequest() {
        relaxResources(true);
        giveUpAudioFocus();
        stopRefreshingMetadata();
        mState = mHelper.STATE_STOP;
        updateNotification(mState);
        notifyRadioState(mState);
        stopSelf();
    }
    /**
     * An existing player is reset back to its idle state, which setDataSource requires before a
     * new stream can be set; a new player gets all five listeners and a partial wake lock so the
     * CPU keeps running during playback.
     */
    void createMediaPlayerIfNeeded() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            Log.i(TAG, "Media Player Created");
        } else mMediaPlayer.reset();
    }
    /**
     * If the request fails, mAudioFocus stays at its old value, and with NoFocusNoDuck onPrepared
     * will not start the sound.
     */
    void tryToGetAudioFocus() {
        // This text matches none of the state constants, so it only re-posts the notification
        // unchanged, and only if a builder already exists.
        updateNotification("Capturing audio focus...");
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) mAudioFocus = AudioFocus.Focused;
    }
    /**
     * Builds a new notification each time and makes the service foreground under NOTIFICATION_ID;
     * mRadioPosition must be a valid index into mRadioObjects.
     */
    public void showNotification() {
        mNotificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getText(R.string.app_name))
                        .setContentText(mRadioObjects.get(mRadioPosition).getName());
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder.setContentIntent(resultPendingIntent);
        mNotificationBuilder.setTicker(mRadioObjects.get(mRadioPosition).getName());
        mNotificationBuilder.setSmallIcon(SMALL_ICON_RADIO);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
        mNotificationBuilder.setLargeIcon(bm);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = mNotificationBuilder.build();
        startForeground(NOTIFICATION_ID, mNotification);
    }


    /**
     * States are matched with == against the Helper constants, so callers pass those same fields.
     * Any other string keeps the current icon and text. Does nothing until showNotification has
     * created the builder, and any exception is only printed.
     */
    public void updateNotification(String mRadioState) {
        try{
            if (mNotificationBuilder != null && mNotificationManager != null) {
                if (mRadioState == mHelper.STATE_BUFFERING) {
                    mNotificationBuilder.setSmallIcon(SMALL_ICON_BUFFER);
                    mNotificationBuilder.setContentText(mRadioObjects.get(mRadioPosition).getName() + " (" + getResources().getString(R.string.text_status_buffer) + ")").setWhen(0);
                } else if (mRadioState == mHelper.STATE_PLAY) {
                    mNotificationBuilder.setSmallIcon(SMALL_ICON_PLAY);
                    mNotificationBuilder.setContentText(mRadioObjects.get(mRadioPosition).getName() + " (" + getResources().getString(R.string.text_status_play) + ")").setWhen(0);
                } else if (mRadioState == mHelper.STATE_ERROR) {
                    mNotificationBuilder.setSmallIcon(SMALL_ICON_ERROR);
                    mNotificationBuilder.setContentText(mRadioObjects.get(mRadioPosition).getName() + " (" + getResources().getString(R.string.text_status_error) + ")").setWhen(0);
                }
                mNotification = mNotificationBuilder.build();
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The Wi-Fi lock is released in both modes; the player is released only when asked, so error
     * handling keeps it for reuse.
     */
    void relaxResources(boolean releaseMediaPlayer) {
        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld())
            mWifiLock.release();
    }
    void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) mAudioFocus = AudioFocus.NoFocusNoDuck;
    }
    /**
     * Worked case: focus NoFocusCanDuck gives volume 0.1 and start; Focused gives mAudioVolume and
     * start; NoFocusNoDuck pauses if playing and returns without starting.
     */
    void configAndStartMediaPlayer() {
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause, even if mState
            // is State.Playing. But we stay in the Playing state so that we know we have to resume
            // playback once we get the focus back.
            if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
            return;
        } else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
            mMediaPlayer.setVolume(mDuckVolume, mDuckVolume);
        else mMediaPlayer.setVolume(mAudioVolume, mAudioVolume);
        if (!mMediaPlayer.isPlaying()) mMediaPlayer.start();
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
        relaxResources(false);
        giveUpAudioFocus();
        stopRefreshingMetadata();
        mState = mHelper.STATE_ERROR;
        updateNotification(mState);
        notifyRadioState(mState);
        return true; // true indicates we handled the error
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(TAG, "Media Player prepared");
        configAndStartMediaPlayer();
        // The state becomes PLAY even when missing focus held playback back, so onGainedAudioFocus
        // later sees PLAY and starts the sound.
        mState = mHelper.STATE_PLAY;
        updateNotification(mState);
        notifyRadioState(mState);
    }
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
    public ArrayList<RadioObject> getRadio() {
        return mRadioObjects;
    }
    public String getRadioState() {
        return mState;
    }
    public Bitmap getAlbumCover() {
        return mAlbumCover;
    }
    public String getAlbumTitle() {
        return mAlbumTitle;
    }
    public String getArtistName() {
        return mArtistName;
    }
    public String getTrackTitle() {
        return mTrackTitle;
    }
    public int getRadioPosition() {
        return mRadioPosition;
    }
    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;
        // restart media player with new focus settings
        if (mState == mHelper.STATE_PLAY) configAndStartMediaPlayer();
    }
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        // start/restart/pause media player with new focus settings
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) configAndStartMediaPlayer();
    }
    @Override
    public void onDestroy() {
        Log.i(TAG,"debug: Destroying service");
        mState = mHelper.STATE_STOP;
        notifyRadioState(mState);
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        relaxResources(true);
        giveUpAudioFocus();
        stopRefreshingMetadata();
    }
    private void notifyRadioState(String mRadioState) {
        if (mRadioBinder != null) {
            mRadioBinder.notifyOnRadioStateChange(mRadioState);
        }
    }
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start and end switch the state between BUFFERING and PLAY, each time updating
        // the notification and clients.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mState = mHelper.STATE_BUFFERING;
            updateNotification(mState);
            notifyRadioState(mState);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mState = mHelper.STATE_PLAY;
            updateNotification(mState);
            notifyRadioState(mState);
        } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
            Log.d(TAG, "Meta data update mangoleh");
        }
        Log.d(TAG, "Info Player " + what);
        return true;
    }
    public void startRefreshingMetadata() {
        // The Handler belongs to the thread that calls this, the main thread from onStartCommand,
        // so each MetadataTask is started there as AsyncTask requires.
        final Handler handler = new Handler();
        mMetadataTimer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Polls only while the stream is playing or buffering; errors such as
                            // a malformed stream URL are ignored and the next tick tries again.
                            if (mState == mHelper.STATE_PLAY || mState == mHelper.STATE_BUFFERING) {
                                mMetadataTask = new MetadataTask();
                                mMetadataTask.execute(new URL(mRadioObjects.get(mRadioPosition).getStreamUrl()));
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // The first run is immediate (delay 0), then one every 15 seconds.
        mMetadataTimer.schedule(doAsynchronousTask, 0, 15000); //execute every 15000 ms
    }
    /**
     * A cancelled Timer cannot be scheduled again, which is why startRefreshingMetadata always
     * creates a new one.
     */
    public void stopRefreshingMetadata() {
        if (mMetadataTask != null) {
            mMetadataTask.cancel(true);
        }
        if (mMetadataTimer != null) {
            mMetadataTimer.cancel();
        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
    protected class MetadataTask extends AsyncTask<URL, Void, IcyStreamMeta> {
        protected IcyStreamMeta streamMeta;
        @Override
        protected IcyStreamMeta doInBackground(URL... urls) {
            streamMeta = new IcyStreamMeta(urls[0]);
            try {
                // An IOException is only logged and the same object is still returned, so
                // onPostExecute reads whatever it holds.
                streamMeta.refreshMeta();
            } catch (IOException e) {
                Log.e(MetadataTask.class.toString(), e.getMessage());
            }
            return streamMeta;
        }
        @Override
        protected void onPostExecute(IcyStreamMeta result) {
            try {
                mArtistName = streamMeta.getArtist();
                mTrackTitle = streamMeta.getTitle();
                // An empty or null title is never reported. A report goes out when the artist or
                // the title differs from the last one sent; polls that return the same pair send
                // nothing.
                if (mTrackTitle != null && !mTrackTitle.isEmpty()) {
                    if (!TextUtils.equals(pre_ArtistName, mArtistName) || !TextUtils.equals(pre_TrackTitle, mTrackTitle)) {
                        pre_ArtistName = mArtistName;
                        pre_TrackTitle = mTrackTitle;
                        if (mRadioBinder != null) {
                            mRadioBinder.notifyOnRadioTrackChange(mArtistName, mTrackTitle);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(MetadataTask.class.toString(), e.getMessage());
            }
        }
    }
}
