// Stand-in for the net.lastfm client the app was written against: hands on to de.umass.lastfm
// (de.u-mass:lastfm-java). The system property lastfm.api.root points it at another server.
package net.lastfm;

import de.umass.lastfm.Caller;

public class Track {
    private final de.umass.lastfm.Track mTrack;

    private Track(de.umass.lastfm.Track track) {
        mTrack = track;
    }

    /** Asks Last.fm's track.getInfo; a track it does not know has no images. */
    public static Track getInfo(String artist, String track, String apiKey) {
        Caller caller = Caller.getInstance();
        caller.setCache(null);
        String root = System.getProperty("lastfm.api.root");
        if (root != null) {
            caller.setApiRootUrl(root);
        }
        return new Track(de.umass.lastfm.Track.getInfo(artist, track, apiKey));
    }

    public String getImageURL(ImageSize size) {
        return mTrack == null ? null : mTrack.getImageURL(size.toUmass());
    }
}
