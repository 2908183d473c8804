// Stand-in for the StartApp ad SDK, which can't be had here: an interstitial that shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    /** No ad network is reachable, so nothing is shown. */
    public boolean showAd() {
        return false;
    }
}
