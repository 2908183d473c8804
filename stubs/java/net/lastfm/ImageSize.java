// Stand-in for the net.lastfm client the app was written against: the image sizes of
// de.umass.lastfm (de.u-mass:lastfm-java), which does the work.
package net.lastfm;

public enum ImageSize {
    SMALL, MEDIUM, LARGE, EXTRALARGE, MEGA;

    de.umass.lastfm.ImageSize toUmass() {
        return de.umass.lastfm.ImageSize.valueOf(name());
    }
}
