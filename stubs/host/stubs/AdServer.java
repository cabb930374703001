/*
 * install() registers answer for both hosts on the loopback server and gives every VAdv URL in
 * feed.json a 60-second media entry. answer maps the path and query to a file name in DIR, sending
 * 404 when none matches or the file is absent.
 */
package stubs;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the ad servers the app's code names (they are not rebuilt). On the loopback
 * server it answers 203.0.113.10/adv60/advertisement.php (photo ads) and
 * ads.example/feed/?Name=CustomerA (the video ad feed) from the data files in stubs/host/data/ads/,
 * and any .png path on those hosts with the placeholder PNG of that name there (404 otherwise).
 * It also tells Robolectric's media player about the videos the feed names, as if they were on
 * the box.
 */
public final class AdServer {
    static final File DIR = new File("stubs/host/data/ads");

    private AdServer() {
    }

    public static void install() {
        try {
            LoopbackServer.start();
            LoopbackServer.register("203.0.113.10", AdServer::answer);
            LoopbackServer.register("ads.example", AdServer::answer);
            Matcher m = Pattern.compile("\"VAdv\\d\":\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(new File(DIR, "feed.json").toPath())));
            while (m.find()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.group(1)),
                        new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static LoopbackServer.Response answer(URI uri, java.net.InetSocketAddress caller) throws IOException {
        String path = uri.getPath();
        String name = path.equals("/adv60/advertisement.php") ? "advertisement.json"
                : path.equals("/feed/") && "Name=CustomerA".equals(uri.getQuery()) ? "feed.json"
                : path.endsWith(".png") ? path.substring(path.lastIndexOf('/') + 1) : null;
        File file = new File(DIR, name == null ? "-" : name);
        if (!file.isFile()) {
            return new LoopbackServer.Response(404, "text/plain", ("no ad at " + uri).getBytes());
        }
        return new LoopbackServer.Response(200, name.endsWith(".png") ? "image/png" : "application/json",
                Files.readAllBytes(file.toPath()));
    }
}
