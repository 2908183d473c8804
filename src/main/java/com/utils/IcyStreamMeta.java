/*
 * Fetches the current track from an ICY stream, opening a new connection on each refreshMeta call
 * and keeping the parsed artist and title in fields. The getters only return what the last refresh
 * stored, so both are empty before the first call. Only the first metadata block after the audio
 * bytes is read, and then the connection is closed.
 */
package com.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a stream's ICY metadata: asks for it with the Icy-MetaData header, skips the icy-metaint
 * audio bytes, reads the length byte (times 16) and the block, and takes StreamTitle from it.
 */
public class IcyStreamMeta {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private URL streamUrl;
    private String artist = "";
    private String title = "";

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getArtist() throws IOException {
        return artist;
    }

    public String getTitle() throws IOException {
        return title;
    }

    public void refreshMeta() throws IOException {
        URLConnection con = streamUrl.openConnection();
        con.setRequestProperty("Icy-MetaData", "1");
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        InputStream stream = con.getInputStream();
        try {
            String metaint = con.getHeaderField("icy-metaint");
            // A server that sends no icy-metaint gives no metadata, so the old values are cleared.
            if (metaint == null) {
                artist = "";
                title = "";
                return;
            }
            skipFully(stream, Integer.parseInt(metaint.trim()));
            // A length byte of 2 means a 32-byte block. End of stream gives -16, which is clamped
            // to an empty block, and that clears both fields.
            int length = stream.read() * 16;
            byte[] block = new byte[Math.max(length, 0)];
            for (int read = 0; read < block.length; ) {
                int n = stream.read(block, read, block.length - read);
                if (n < 0) throw new IOException("stream ended inside the metadata");
                read += n;
            }
            parse(new String(block, "UTF-8"));
        } finally {
            stream.close();
        }
    }

    /** Splits StreamTitle='Artist - Title' at the first " - "; without one it is all title. */
    private void parse(String metadata) {
        // The lazy match ends at the first ';, so neither the artist nor the title can contain
        // that pair.
        Matcher m = STREAM_TITLE.matcher(metadata);
        String streamTitle = m.find() ? m.group(1).trim() : "";
        int dash = streamTitle.indexOf(" - ");
        // For example, 'Sine Band - Tone Song' gives artist Sine Band and title Tone Song, while
        // 'Tone Song' alone gives an empty artist.
        artist = dash < 0 ? "" : streamTitle.substring(0, dash).trim();
        title = dash < 0 ? streamTitle : streamTitle.substring(dash + 3).trim();
    }

    private static void skipFully(InputStream stream, int count) throws IOException {
        byte[] buffer = new byte[4096];
        while (count > 0) {
            int n = stream.read(buffer, 0, Math.min(buffer.length, count));
            if (n < 0) throw new IOException("stream ended before its metadata");
            count -= n;
        }
    }
}
