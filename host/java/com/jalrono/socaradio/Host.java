package com.jalrono.socaradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.Parcel;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.utils.RadioObject;

import de.umass.lastfm.Caller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does under Robolectric what the device does for the app: starts MainActivity, starts, binds and
 * stops RadioService as the app asks, brings MainActivity back for its intents, lets MediaPlayer
 * accept the stations' URLs, points Last.fm at the server that lastfm.api.root names, and hands
 * the visualizer a captured tone.
 */
public class Host {
    static Host current;
    public ActivityController<MainActivity> activity;
    public ServiceController<RadioService> service;
    private final Application app = RuntimeEnvironment.getApplication();
    private int startId;
    private int frame;

    /** Starts the app as in a new process, on the player screen. */
    public MainActivity start() throws ReflectiveOperationException {
        if (current != null) {
            current.stopService();
        }
        newPicasso();
        Caller.getInstance().setCache(null);
        String lastfmRoot = System.getProperty("lastfm.api.root");
        if (lastfmRoot != null) {
            Caller.getInstance().setApiRootUrl(lastfmRoot);
        }
        current = this;
        ShadowVisualizerCapture.enabled = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Global.mRadioObjects = null;
        Global.mRadioPosition = 0;
        RadioPlay.playflag = false;
        RadioPlay.mRadioService = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        step();
        return activity.get();
    }

    /** A new process has a new Picasso: the loads that the last one still has are cancelled. */
    private static void newPicasso() throws ReflectiveOperationException {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso old = (Picasso) singleton.get(null);
        if (old != null) {
            Field targets = Picasso.class.getDeclaredField("targetToAction");
            targets.setAccessible(true);
            for (Object target : new ArrayList<>(((Map<?, ?>) targets.get(old)).keySet())) {
                old.cancelRequest((Target) target);
            }
            singleton.set(null, null);
        }
    }

    /** Carries out what the app asked of the device, then runs what is due on the main thread. */
    public void step() {
        startServices();
        if (shadowOf(app).getNextStoppedService() != null
                || service != null && shadowOf(service.get()).isStoppedBySelf()) {
            stopService();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
            activity.pause().stop().destroy();
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowVisualizerCapture.enabled != null) {
            captureTone(ShadowVisualizerCapture.enabled);
        }
    }

    /** Steps for the given real time, letting the stream and image threads work. */
    public void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
        }
    }

    public Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
    }

    /** The intent as the service gets it from the system: written to a parcel and read back. */
    private void startService(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(RadioObject.class.getClassLoader());
        ArrayList<RadioObject> radios = intent.getParcelableArrayListExtra(RadioService.KEY_RADIO_OBJECTS);
        for (RadioObject radio : radios) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getStreamUrl()),
                    new ShadowMediaPlayer.MediaInfo(60_000, 500));
        }
        if (service == null) {
            service = Robolectric.buildService(RadioService.class, intent).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, RadioService.class), service.get().onBind(intent));
            setRunning(true);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
            setRunning(false);
        }
    }

    private void setRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, RadioService.class);
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** A 440 Hz tone as the device would capture it from the player. */
    private void captureTone(ShadowVisualizer visualizer) {
        final int phase = frame++;
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * (i + phase * 7) * 440 / 44100));
                }
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < fft.length; i++) {
                    fft[i] = (byte) (i / 2 % 20 == (phase % 20) ? 120 : 12);
                }
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
    }
}
