// Stand-in for Last.fm's web service, which can't be had here: answers track.getInfo with the XML
// that lastfm-java reads, from a folder of cover images named "Artist - Title.jpg" (or .png), and
// serves those images. Run: java stubs/lastfm/LastfmServer.java PORT COVERS_FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Last.fm requires an api_key on every call; this server never reads one. It answers track.getInfo
 * with only the track name, the artist name and one extralarge image URL, and serves the cover
 * files themselves under /covers/.
 */
public class LastfmServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File covers = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/covers/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/covers/".length());
            File file = new File(covers, new File(name).getName());
            if (file.isFile()) {
                reply(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/", exchange -> {
            Map<String, String> params = parameters(exchange);
            String xml;
            int status = 200;
            // Unlike Last.fm, a track is found only when a cover file named "artist - track"
            // exists, matched ignoring case. A missing parameter becomes the text "null" in that
            // name.
            File cover = find(covers, params.get("artist") + " - " + params.get("track"));
            if (!"track.getInfo".equals(params.get("method"))) {
                status = 400;
                xml = "<lfm status=\"failed\"><error code=\"3\">Invalid Method - No method with that name in this package</error></lfm>";
            } else if (cover == null) {
                status = 400;
                xml = "<lfm status=\"failed\"><error code=\"6\">Track not found</error></lfm>";
            } else {
                String url = "http://localhost:" + port + "/covers/"
                        + URLEncoder.encode(cover.getName(), "UTF-8").replace("+", "%20");
                xml = "<lfm status=\"ok\"><track><name>" + escape(params.get("track")) + "</name>"
                        + "<artist><name>" + escape(params.get("artist")) + "</name></artist>"
                        + "<image size=\"extralarge\">" + escape(url) + "</image></track></lfm>";
            }
            reply(exchange, status, "text/xml; charset=utf-8",
                    ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Last.fm stand-in on http://localhost:" + port + "/2.0/ serving " + covers);
    }

    /** The cover whose name, without its ending, is the given one, ignoring case. */
    private static File find(File covers, String name) {
        File[] files = covers.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String base = file.getName().replaceFirst("\\.(jpe?g|png)$", "");
            if (!base.equals(file.getName()) && base.equalsIgnoreCase(name)) {
                return file;
            }
        }
        return null;
    }

    /** The query's and the POST body's parameters. */
    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
