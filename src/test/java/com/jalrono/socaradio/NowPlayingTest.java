/*
 * Checks that ICY stream titles travel from a local stream server through IcyStreamMeta and the
 * playing service to the player screen and to a track listener. icyServer starts a loopback socket
 * server on a daemon thread. Each connection gets an ICY reply header, 16 audio bytes and, when
 * asked for, one metadata block. Each test either points Global.mRadioObjects at that server
 * before pressing play, or feeds its URLs to the service's MetadataTask or to IcyStreamMeta
 * directly. The expected values show the title split at its first " - " into artist and track, and
 * an empty artist when there is no separator.
 */
package com.jalrono.socaradio;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.utils.AudioStreamListener;
import com.utils.Helper;
import com.utils.IcyStreamMeta;
import com.utils.RadioObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * A small ICY server: to a request with Icy-MetaData: 1 it sends icy-metaint 16, 16 audio bytes
     * and a block with the stream title; with streamTitle null it sends no metadata.
     */
    private static URL icyServer(final String streamTitle) throws IOException {
        // Port 0 lets the system pick a free port, which the URL built below reads back. The
        // backlog is 5, and binding to loopback accepts only local connections.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Connections are served one after another. Any IOException ends the loop and with it the
        // thread.
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    boolean metadata = false;
                    // Reads the request up to the blank line that ends its headers, or to end of
                    // stream. The request line passes through the same check, so the /live path is
                    // never looked at. Only a line equal to "Icy-MetaData: 1", ignoring case,
                    // turns metadata on.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        metadata |= line.equalsIgnoreCase("Icy-MetaData: 1");
                    }
                    OutputStream out = socket.getOutputStream();
                    // With a null title the reply has no icy-metaint header even when the client
                    // asked for one, which gives the no-metadata case.
                    metadata &= streamTitle != null;
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                            + (metadata ? "icy-metaint: 16\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
                    // Sixteen zero bytes fill the first interval, so the metadata length byte
                    // lands at offset 16, as icy-metaint 16 announces.
                    out.write(new byte[16]);
                    if (metadata) {
                        byte[] text = ("StreamTitle='" + streamTitle + "';").getBytes(StandardCharsets.UTF_8);
                        // Rounds up to whole 16-byte units and leaves the padding as zeros. For
                        // example, "StreamTitle='Only A Title';" is 27 bytes, (27 + 15) / 16 * 16
                        // = 32, and the length byte written next is 32 / 16 = 2.
                        byte[] block = new byte[(text.length + 15) / 16 * 16];
                        System.arraycopy(text, 0, block, 0, text.length);
                        out.write(block.length / 16);
                        out.write(block);
                        // More audio follows the block, so a reader that continues past the
                        // metadata still finds stream data.
                        out.write(new byte[16]);
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop does not keep the test JVM running.
        thread.setDaemon(true);
        thread.start();
        return new URL("http://127.0.0.1:" + server.getLocalPort() + "/live");
    }

    @Test
    public void streamTitleReachesThePlayerScreen() throws Exception {
        Host host = new Host();
        MainActivity activity = host.start();
        // Set after start, so this one-station list replaces the list that start loaded.
        Global.mRadioObjects = new ArrayList<>();
        Global.mRadioObjects.add(new RadioObject(0, "Test FM", icyServer("Sine Band - Tone Song - Live").toString(), Helper.KEY_CATEGORY));
        activity.findViewById(R.id.radio_actionplaystop).performClick();
        // The metadata fetch has to finish within this run, before the screen is read.
        host.run(1000);
        // Reads through host.activity rather than the local variable, so the check follows
        // whichever activity the host now holds.
        assertEquals("Sine Band", ((TextView) host.activity.get().findViewById(R.id.radio_artistname)).getText().toString());
        assertEquals("Tone Song - Live", ((TextView) host.activity.get().findViewById(R.id.radio_tracktitle)).getText().toString());
    }

    @Test
    public void onlyANewArtistOrTitleIsReported() throws Exception {
        Host host = new Host();
        MainActivity activity = host.start();
        URL stream = icyServer("Sine Band - Tone Song");
        Global.mRadioObjects = new ArrayList<>();
        Global.mRadioObjects.add(new RadioObject(0, "Test FM", stream.toString(), Helper.KEY_CATEGORY));
        activity.findViewById(R.id.radio_actionplaystop).performClick();
        host.run(1000);
        final List<String> changes = new ArrayList<>();
        ((RadioBinder) host.service.get().onBind(null)).setListener(new AudioStreamListener() {
            @Override
            public void OnRadioStateChange(String mRadioState) {
            }

            @Override
            public void OnTrackChange(String artist, String track) {
                changes.add(artist + " - " + track);
            }
        });
        URL other = icyServer("Sine Band - Other Song");
        for (URL next : new URL[] {stream, other, other}) {
            // MetadataTask is an inner class, so it is created on the running service. Stepping
            // after each execute lets its result be handled before the next one starts, which
            // keeps the order.
            host.service.get().new MetadataTask().execute(next);
            host.step();
        }
        assertEquals(Collections.singletonList("Sine Band - Other Song"), changes);
    }

    @Test
    public void titleWithoutArtistAndStreamWithoutMetadata() throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta(icyServer("Only A Title"));
        meta.refreshMeta();
        // A title without " - " gives an empty artist and the whole text as the title.
        assertEquals("", meta.getArtist());
        assertEquals("Only A Title", meta.getTitle());

        // A null title makes the server leave out icy-metaint, and both values then come back
        // empty.
        meta = new IcyStreamMeta(icyServer(null));
        meta.refreshMeta();
        assertEquals("", meta.getArtist());
        assertEquals("", meta.getTitle());
    }
}
