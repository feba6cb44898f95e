/*
 * Stand-in for the app's backend server, which cannot be had here: a small HTTP server on this
 * machine. POST /check.php (form field "app") answers that app's settings from a plain settings
 * file; POST /info.php (form field "url") fetches the page itself and answers its title and the
 * label and link of each video it holds. Answers are MessagePack, in the order MainActivity reads.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final String[] AD_IDS = {"interstitial", "banner", "native", "mopub_interstitial", "mopub_banner"};
    private static final Pattern VIDEO = Pattern.compile("<(video|source)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, final Path settingsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/check.php", exchange -> {
            String app = form(exchange).get("app");
            Properties settings = new Properties();
            try (Reader reader = Files.newBufferedReader(settingsFile)) {
                settings.load(reader);
            }
            String interval = settings.getProperty(app + ".interval");
            if (interval == null) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(8).packInt(Integer.parseInt(interval.trim()));
            for (String id : AD_IDS) {
                packer.packString(settings.getProperty(app + "." + id, "").trim());
            }
            packer.packBoolean(Boolean.parseBoolean(settings.getProperty(app + ".open_url", "").trim()));
            packer.packString(settings.getProperty(app + ".url", "").trim());
            reply(exchange, 200, packer.toByteArray());
        });
        server.createContext("/info.php", exchange -> {
            String url = form(exchange).get("url");
            String title = null;
            List<String> videos = new ArrayList<>();
            try (InputStream in = new URL(url).openStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Matcher tag = VIDEO.matcher(page);
                while (tag.find()) {
                    String src = attribute(tag.group(), "src");
                    if (src != null) {
                        URL link = new URL(new URL(url), src);
                        String label = attribute(tag.group(), "label");
                        videos.add(label != null ? label : link.getPath().substring(link.getPath().lastIndexOf('/') + 1));
                        videos.add(link.toString());
                    }
                }
                Matcher titleTag = TITLE.matcher(page);
                title = titleTag.find() ? titleTag.group(1).trim() : url;
            } catch (IOException | RuntimeException e) {
                // a page that can't be fetched holds no video
            }
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packBoolean(!videos.isEmpty());
            if (!videos.isEmpty()) {
                // one label/url pair per video
                packer.packString(title).packArrayHeader(videos.size() / 2);
                for (String value : videos) {
                    packer.packString(value);
                }
            }
            reply(exchange, 200, packer.toByteArray());
        });
        server.start();
        return server;
    }

    private static String attribute(String tag, String name) {
        Matcher value = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!value.find()) {
            return null;
        }
        return value.group(2) != null ? value.group(2) : value.group(3) != null ? value.group(3) : value.group(4);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
