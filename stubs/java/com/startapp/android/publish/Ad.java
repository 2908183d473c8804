// Stand-in for the StartApp ad SDK, which can't be had here: an ad that is never served.
package com.startapp.android.publish;

public class Ad {
}
