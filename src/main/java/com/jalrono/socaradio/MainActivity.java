/*
 * Creates the ad objects, shows the player fragment, and offers one menu item that swaps in the
 * station list.
 */
package com.jalrono.socaradio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * The start: shows the player screen, and the station list from the options menu.
 */
public class MainActivity extends FragmentActivity {
    public static StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, Global.startappid);
        startAppAd = new StartAppAd(this);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the player itself, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, RadioPlay.newInstance(this)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Stations");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens the list, since only one exists; the back stack entry lets Back return to
        // the player.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new RadioPlayStations())
                .addToBackStack(null).commit();
        return true;
    }
}
