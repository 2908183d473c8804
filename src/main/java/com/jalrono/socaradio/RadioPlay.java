/*
 * Runs the radio player screen on top of a bound RadioService. When the view is created it loads
 * the station list from a JSON asset into the shared Global list. The play, next and previous
 * controls change Global.mRadioPosition and then start and bind RadioService with that position
 * and the list. The service answers through the AudioStreamListener callbacks: state changes
 * update the button and status text, and track changes update the labels and fetch album art from
 * Last.fm, which is shown as a blurred background. The fragment binds in onResume and unbinds in
 * onPause and onDestroy, and the static mRadioService reference is non-null only while it is
 * bound.
 */
package com.jalrono.socaradio;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.View.TopCropImageView;
import com.pheelicks.visualizer.VisualizerView;
import com.pheelicks.visualizer.renderer.BarGraphRenderer;
import com.pheelicks.visualizer.renderer.CircleBarRenderer;
import com.pheelicks.visualizer.renderer.CircleRenderer;
import com.pheelicks.visualizer.renderer.LineRenderer;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.utils.AudioStreamListener;
import com.utils.Blur;
import com.utils.Helper;
import com.utils.JSONfunction;
import com.utils.RadioObject;

import de.umass.lastfm.ImageSize;
import de.umass.lastfm.Track;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlay extends Fragment implements AudioStreamListener {
    /**
     * Set in onServiceConnected and cleared on unbind or disconnect; the play/stop button reads a
     * non-null value as "playing", so that a tap stops playback.
     */
    static RadioService mRadioService = null;
    /**
     * When true at view creation, playback of the current Global position starts at once, without
     * waiting for a tap.
     */
    public static boolean playflag = false;
    private ImageView actionPlayStop, actionPlayNext, actionPlayPrev;
    private AudioManager mAudioManager;
    private Helper mHelper;
    private TopCropImageView mVisualizerBackground;
    private TextView mTrackTitle, mArtistName, mTextStatus;
    private VisualizerView mVisualizerView;
    private SeekBar mAudioSlider;
    private String mAlbumCover;
    /**
     * Index of the visualizer style, cycled 0, 1, 2, 0 by taps on the visualizer; it matches the
     * ids that setVisualizerRenderer accepts.
     */
    private int currentVisualizer = 0;
    /**
     * The first ad received; clicks on the ad image are forwarded only after this is set.
     */
    private NativeAdDetails nativeAd = null;
    private ImageView imgFreeApp = null;
    private TextView txtFreeApp = null;

    /**
     * The context argument is not used; each call returns a new fragment with no arguments.
     */
    public static Fragment newInstance(Context context) {
        return new RadioPlay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View myFragmentView = inflater.inflate(R.layout.activity_radioplay, container, false);
        // Created before loadAd so that the listener can read getNativeAds from this same
        // instance.
        startAppNativeAd = new StartAppNativeAd(getActivity());
        imgFreeApp = myFragmentView.findViewById(R.id.imgFreeApp);
        txtFreeApp = myFragmentView.findViewById(R.id.txtFreeApp);

        imgFreeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAd != null) {
                    nativeAd.sendClick(getActivity());
                }
            }
        });

        // The ad is requested only when the layout has the text view; the placeholder text is
        // later replaced by the ad title or by an error message.
        if (txtFreeApp!=null) {
            txtFreeApp.setText("Loading Native Ad...");
            // Loading a Native Ad
            startAppNativeAd.loadAd(new NativeAdPreferences()
                            // Requesting for a single Native Ad
                            .setAdsNumber(1)
                            // Retrieving the ad's image automatically
                            .setAutoBitmapDownload(true)
                            // Specifying the desired image size
                            .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE340X340),
                    nativeAdListener);
        }
        // mHelper supplies the state constants that respondToStateChange and the visualizer tap
        // handler compare against.
        mHelper = new Helper(getActivity());

        // Makes sure the list exists before LoadJSON finishes, so that the size() checks in the
        // click handlers don't throw; until then the list is empty and the buttons do nothing.
        if (Global.mRadioObjects == null) {
            Global.mRadioObjects = new ArrayList<>();
        }
        // Runs asynchronously and replaces Global.mRadioObjects only after parsing succeeds.
        new LoadJSON().execute();

        mVisualizerBackground = myFragmentView.findViewById(R.id.radio_albumcover);
        mArtistName = myFragmentView.findViewById(R.id.radio_artistname);
        mArtistName.setText("");
        mTrackTitle = myFragmentView.findViewById(R.id.radio_tracktitle);
        mTrackTitle.setText("");
        mTextStatus = myFragmentView.findViewById(R.id.radio_status);
        // An alpha of 70 out of 255 leaves the status background mostly transparent.
        mTextStatus.getBackground().setAlpha(70);

        actionPlayStop = myFragmentView.findViewById(R.id.radio_actionplaystop);
        actionPlayNext = myFragmentView.findViewById(R.id.radio_actionplaynext);
        actionPlayPrev = myFragmentView.findViewById(R.id.radio_actionplayprev);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        mVisualizerView = myFragmentView.findViewById(R.id.radio_visualizer);
        mAudioSlider = myFragmentView.findViewById(R.id.audioslider);

        // A volume key press moves the slider by one step, on key-down. SeekBar clamps progress to
        // 0..max, and its change listener applies the new volume. Returning true consumes the key.
        myFragmentView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // The slider is looked up again on every key event.
                mAudioSlider = myFragmentView.findViewById(R.id.audioslider);

                if (keyCode ==  KeyEvent.KEYCODE_VOLUME_UP) {

                    int index = mAudioSlider.getProgress();
                    // For example, progress 7 with a max of 15 becomes 8; the matching up event is
                    // consumed but changes nothing.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) mAudioSlider.setProgress(index+1);
                    ret = true;
                }

                else if (keyCode ==  KeyEvent.KEYCODE_VOLUME_DOWN) {
                    int index = mAudioSlider.getProgress();
                    if (event.getAction() == KeyEvent.ACTION_DOWN) mAudioSlider.setProgress(index-1);
                    ret = true;
                }
                return ret;
            }
        });

        if (playflag == true) {
            playRadio();
        }
        actionPlayStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens while the list is empty, for example before the JSON has loaded.
                if (Global.mRadioObjects.size() > 0) {
                    Intent intent = new Intent(getActivity(), RadioService.class);
                    // A bound service means playback is on, so the service is stopped and unbound,
                    // and the reference becomes null for the next tap.
                    if (mRadioService != null) {
                        getActivity().stopService(intent);
                        unBindMyService();
                    } else {
                        // An out-of-range position is reset to the first station before starting.
                        if (Global.mRadioPosition < 0 || Global.mRadioPosition > Global.mRadioObjects.size()) {
                            Global.mRadioPosition = 0;
                        }
                        playRadio();
                    }
                }
            }
        });
        // At first creation mAlbumCover is null, so this shows the bundled default cover; any
        // exception is swallowed.
        try {
            generateCoverBackground(mAlbumCover);
        } catch (Exception e) {
        }

        mVisualizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The style changes only while playing; the index wraps 0, 1, 2, 0, and the flash
                // gives visual feedback for the tap.
                if (mRadioService != null && mRadioService.getRadioState() == mHelper.STATE_PLAY) {
                    currentVisualizer++;
                    if (currentVisualizer > 2) {
                        currentVisualizer = 0;
                    }
                    setVisualizerRenderer(currentVisualizer);
                    mVisualizerView.flash();
                }
            }
        });

        actionPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });

        actionPlayPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrev();
            }
        });

        // The slider range equals the stream's maximum index, so each slider step is one volume
        // level.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mAudioSlider.setMax(maxVolume);
        mAudioSlider.setProgress(curVolume);

        mAudioSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags of 0 show no system volume panel. This also fires on programmatic
                // setProgress calls from the key handler and the observer, so every progress
                // change is written to the music stream.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        Handler mHandler = new Handler();
        // The Handler is created on the UI thread, so onChange runs there. It watches all system
        // settings and copies the current music volume into the slider, keeping the slider in step
        // with volume changes made elsewhere.
        ContentObserver mSettingsContentObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (mAudioSlider != null && mAudioManager != null) {
                    int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioSlider.setProgress(volume);
                }
            }
        };
        getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);

        // The initial style is the line renderer with the bar graph drawn over it.
        setVisualizerRenderer(0);
        return myFragmentView;
    }

    /**
     * A null or empty path falls back to the bundled asset. The image is resized to the screen
     * size and delivered to mTarget.
     */
    private void generateCoverBackground(String path) {

        int width = Helper.getScreenWidth(getActivity());
        int height = Helper.getScreenHeight(getActivity());

        final String mPath;
        if (path != null && !path.isEmpty()) {
            mPath = path;
        } else {
            mPath = "file:///android_asset/default_album_cover.jpg";
        }
        Picasso picasso = Picasso.with(getActivity());
        // Picasso's debug indicators mark each image with a colored ribbon that shows whether it
        // came from memory, disk or network.
        picasso.setIndicatorsEnabled(true);
        // NO_CACHE skips the memory cache for both reading and writing, so every call decodes the
        // image again.
        picasso.load(mPath).resize(width, height).memoryPolicy(MemoryPolicy.NO_CACHE).into(mTarget);
    }

    /**
     * Kept in a field because Picasso holds targets weakly; a target held only as a local could be
     * collected before its callback runs.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Blur radius 12. The sharp bitmap becomes the image, and the blurred copy fills the
            // view's background behind it.
            Bitmap blurredBitmap = Blur.fastblur(getActivity(), bitmap, 12);
            Drawable backgroundBlur = new BitmapDrawable(getResources(), blurredBitmap);
            mVisualizerBackground.setImageBitmap(bitmap);
            mVisualizerBackground.setBackgroundDrawable(backgroundBlur);
        }

        // On failure the previous image stays in place.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Wraps forward. With 5 stations, position 2 becomes 3, position 4 wraps to 0, and a negative
     * position becomes 0; playback then restarts at the new position.
     */
    private void playNext() {
        if (Global.mRadioObjects.size() > 0) {
            if (Global.mRadioPosition >= 0 && Global.mRadioPosition <= Global.mRadioObjects.size()) {
                if (Global.mRadioPosition >= (Global.mRadioObjects.size() - 1)) {
                    Global.mRadioPosition = 0;
                } else {
                    Global.mRadioPosition = Global.mRadioPosition + 1;
                }
            } else {
                Global.mRadioPosition = 0;
            }
            playRadio();
        }
    }

    /**
     * Wraps backward. With 5 stations, position 3 becomes 2, position 0 wraps to 4, and a negative
     * position becomes 4.
     */
    private void playPrev() {
        if (Global.mRadioObjects.size() > 0) {
            if (Global.mRadioPosition >= 0 && Global.mRadioPosition <= Global.mRadioObjects.size()) {
                if (Global.mRadioPosition <= 0 ) {
                    Global.mRadioPosition = Global.mRadioObjects.size() - 1;
                } else {
                    Global.mRadioPosition = Global.mRadioPosition - 1;
                }
            } else {
                Global.mRadioPosition = Global.mRadioObjects.size() - 1;
            }
            playRadio();
        }
    }

    /**
     * The radio argument is not used; both labels are only cleared.
     */
    private void updateRadioBoxContent(RadioObject radio) {
        mArtistName.setText("");
        mTrackTitle.setText("");
    }

    private void playRadio() {
        // get throws if the position is out of range, so the click handlers bring the position
        // into range before calling this.
        updateRadioBoxContent(Global.mRadioObjects.get(Global.mRadioPosition));
        try {
            // Redraws with the current mAlbumCover, which is the last fetched cover, or the
            // default asset when it is null.
            generateCoverBackground(mAlbumCover);
        } catch (Exception e) {
        }
        // The UI shows buffering right away; the service later reports the real state through
        // OnRadioStateChange.
        respondToStateChange(mHelper.STATE_BUFFERING);
        updateArtist("", "");
        Intent intent = new Intent(getActivity(), RadioService.class);
        intent.putExtra("position", Global.mRadioPosition);
        intent.putParcelableArrayListExtra("radioobjects", Global.mRadioObjects);
        // startService is sent on every call, so a service that is already running receives the
        // new position and list as another start request.
        getActivity().startService(intent);
        if (mRadioService == null) {
            // Binding is asynchronous; the service reference and the visualizer link arrive later
            // in onServiceConnected.
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unBindMyService() {
        if (mRadioService != null) {
            // Releases the visualizer that onServiceConnected linked to the service's player
            // before the connection goes away.
            mVisualizerView.release();
            getActivity().unbindService(mConnection);
            mRadioService = null;
        }
    }

    /**
     * Binds only to a service that is already running, so resuming the screen never creates a
     * service through BIND_AUTO_CREATE.
     */
    private void bindMyService() {
        if (isMyServiceRunning()) {
            if (mRadioService == null) {
                Intent intent = new Intent(getActivity(), RadioService.class);
                getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * A started service keeps running after unbinding, so playback goes on while the screen is
     * paused.
     */
    @Override
    public void onPause() {
        unBindMyService();
        super.onPause();
    }

    @Override
    public void onResume() {
        bindMyService();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        unBindMyService();
        super.onDestroy();
    }

    /**
     * Matches running services by the fully qualified class name of RadioService.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RadioService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the service through the listener registered in onServiceConnected. Exceptions
     * are swallowed, for example when getResources throws because the fragment is no longer
     * attached.
     */
    @Override
    public void OnRadioStateChange(final String mRadioState) {
        try {
            respondToStateChange(mRadioState);
        } catch (Exception e) {

        }
    }

    /**
     * Maps each of the four Helper states to a button icon and status text; the error state reuses
     * the buffering icon, and any other value leaves the UI as it is.
     */
    private void respondToStateChange(String mRadioState) {
        if (mRadioState == mHelper.STATE_PLAY) {
            actionPlayStop.setImageResource(R.drawable.image_button_control_pause);
            mVisualizerView.flash();
            mTextStatus.setText(getResources().getString(R.string.text_status_play));
        }
        if (mRadioState == mHelper.STATE_STOP) {
            actionPlayStop.setImageResource(R.drawable.image_button_control_play);
            mTextStatus.setText(getResources().getString(R.string.text_status_stop));
        }
        if (mRadioState == mHelper.STATE_BUFFERING) {
            actionPlayStop.setImageResource(R.drawable.control_buffering);
            mTextStatus.setText(getResources().getString(R.string.text_status_buffer));
        }
        if (mRadioState == mHelper.STATE_ERROR) {
            actionPlayStop.setImageResource(R.drawable.control_buffering);
            mTextStatus.setText(getResources().getString(R.string.text_status_error));
        }
    }

    /**
     * Ignored unless bound. The labels update first, and then a cover lookup starts for the new
     * track.
     */
    @Override
    public void OnTrackChange(String artist, String track) {
        if (mRadioService != null) {
            updateArtist(artist, track);
            getAlbumFromTrack(artist, track);
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("app", "onServiceConnected");
            // Assumes that the service's onBind returns a RadioBinder.
            RadioBinder binder = (RadioBinder) service;
            mRadioService = binder.getService();
            // Registers this fragment so that state and track callbacks reach it.
            binder.setListener(RadioPlay.this);
            // Takes the position and list from the service, replacing the local ones, so that the
            // screen shows what is actually playing after it reattaches.
            Global.mRadioPosition = mRadioService.getRadioPosition();
            Global.mRadioObjects = mRadioService.getRadio();
            updateRadioBoxContent(Global.mRadioObjects.get(Global.mRadioPosition));
            // The visualizer reads audio from the service's own media player.
            mVisualizerView.link(mRadioService.getMediaPlayer());
            respondToStateChange(mRadioService.getRadioState());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (mRadioService != null) {
                mVisualizerView.release();
                mRadioService = null;
            }
        }
    };

    /**
     * A null or empty value blanks its label instead of leaving old text in place.
     */
    private void updateArtist(String artistName,String trackTitle) {
        if (artistName != null && !artistName.isEmpty()) {
            mArtistName.setText(artistName);
        } else {
            mArtistName.setText("");
        }
        if (trackTitle != null && !trackTitle.isEmpty()) {
            mTrackTitle.setText(trackTitle);
        } else {
            mTrackTitle.setText("");
        }
    }

    private void getAlbumFromTrack(String artistName,String trackTitle) {
        try {
            String[] musicInfo = {artistName,trackTitle};

            // A lookup runs only when both artist and title are non-empty; a null value throws
            // here, and the exception is caught and printed.
            if (!musicInfo[0].equals("") && !musicInfo[1].equals("")) {
                new LastFMCoverAsyncTask().execute(musicInfo);
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * The asset path comes from a string resource and is read in the background; parsing happens
     * in onPostExecute on the UI thread.
     */
    private class LoadJSON extends AsyncTask<Void, Void, Void> {
        private JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            String mJSONPATH = getResources().getString(R.string.json_path);
            obj = JSONfunction.getJSONFromAsset(getActivity(), mJSONPATH);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (obj != null) {
                ArrayList<RadioObject> tmpRadioObjects = new ArrayList<RadioObject>();
                try {
                    JSONArray m_jArry = obj.getJSONArray(Helper.KEY_CATEGORY);
                    for (int i = 0; i < m_jArry.length(); i++) {
                        JSONObject jo_inside = m_jArry.getJSONObject(i);
                        // Each array element becomes a station whose id is its array index, with
                        // its name and stream URL, and with the category key string itself as its
                        // category.
                        RadioObject radio = new RadioObject(i, jo_inside.getString(Helper.KEY_NAME), jo_inside.getString(Helper.KEY_STREAM_URL), Helper.KEY_CATEGORY);
                        tmpRadioObjects.add(radio);
                    }
                    // The list is assigned only after the whole loop ends, so a JSONException
                    // partway through keeps the previous list unchanged.
                    Global.mRadioObjects = tmpRadioObjects;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the track on Last.fm with the API key from resources and returns its extra-large
     * image URL, or null on any failure.
     */
    private class LastFMCoverAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = null;
            try {
                Track track = Track.getInfo(params[0], params[1], getResources().getString(R.string.lastfm_api));
                url = track.getImageURL(ImageSize.EXTRALARGE);
            } catch (Exception e){
                e.printStackTrace();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            // A null URL is stored too, which makes the next background redraw fall back to the
            // default asset.
            mAlbumCover = url;
            // Redraws only while still bound, because a late result after stopping would otherwise
            // change the background.
            if(mRadioService !=null  ){
                try {
                    generateCoverBackground(mAlbumCover);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clears all renderers, then adds the style chosen by id (an unknown id adds none of the
     * three), and always adds the bar graph last.
     */
    private void setVisualizerRenderer(int id) {
        mVisualizerView.clearRenderers();
        if (id == 0) {
            addLineRenderer();
        }
        if (id == 1) {
            addCircleBarRenderer();
        }
        if (id == 2) {
            addCircleRenderer();
        }
        addBarGraphRenderers();
    }

    private void addBarGraphRenderers() {
        Random rnd = new Random();
        Paint paint = new Paint();
        paint.setStrokeWidth(50f);
        paint.setAntiAlias(true);
        // nextInt(255) gives channel values from 0 to 254, so a new random tint with alpha 200 is
        // picked on every style change.
        paint.setColor(Color.argb(200, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(16, paint, false);
        mVisualizerView.addRenderer(barGraphRendererBottom);
    }

    private void addCircleBarRenderer() {
        Random rnd = new Random();
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
        CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);
        mVisualizerView.addRenderer(circleBarRenderer);
    }

    private void addCircleRenderer() {
        Random rnd = new Random();
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
        CircleRenderer circleRenderer = new CircleRenderer(paint, true);
        mVisualizerView.addRenderer(circleRenderer);
    }

    private void addLineRenderer() {
        Random rnd = new Random();
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        // The base line has no red and alpha 88; the flash paint is brighter, with alpha 188, and
        // is the one used when the view flashes.
        linePaint.setColor(Color.argb(88, 0, rnd.nextInt(255), rnd.nextInt(255)));
        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(Color.argb(188, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
        mVisualizerView.addRenderer(lineRenderer);
    }

    /**
     * Created in onCreateView; the listener below reads the loaded ads from it.
     */
    StartAppNativeAd startAppNativeAd;
    @Nullable
    private AdEventListener nativeAdListener =  new AdEventListener()
    {
        // Takes the first ad in the list, reports an impression for it, then enables the ad views
        // and shows its image and title.
        @Override
        public void onReceiveAd(Ad ad) {

            // Get a reference to the full set of ads
            ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd.getNativeAds();

            // Picking the first ad from the list
            if (nativeAdsList.size() > 0) {
                nativeAd = nativeAdsList.get(0);
            }

            if (nativeAd!=null) {
                // Notify StartApp that the ad is shown
                nativeAd.sendImpression(getActivity());

                if (imgFreeApp!=null&&txtFreeApp!=null) {
                    imgFreeApp.setEnabled(true);
                    txtFreeApp.setEnabled(true);
                    imgFreeApp.setImageBitmap(nativeAd.getImageBitmap());
                    txtFreeApp.setText(nativeAd.getTitle());
                }
            }
        }
        @Override
        public void onFailedToReceiveAd(Ad ad) {
            if (txtFreeApp!=null){
                txtFreeApp.setText("Error while loading Native Ad");
            }
        }
    };
}
