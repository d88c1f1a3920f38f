/*
 * Stand-in for the portal, statistics and DRM licence servers that the app reaches at
 * media.portal.example, stats.example, portal.example:8591 and license.example:8591. The hosts
 * file stubs/hosts maps those names to 127.0.0.1; this serves HTTPS there on ports 443 and 8591
 * with the certificate that build-res.sh makes (or one that nothing trusts). The licence part
 * always refuses.
 */
package com.dalvitra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Binds one HttpsServer to each of the two ports, both sharing this object's single handler and
 * thread pool. Each request is logged in arrival order, then answered by port and path: any port
 * other than 443 gets 403, port 443 routes by path, and unmatched paths get 404. Signal states,
 * the auth token and statistics events sit in concurrent fields that tests read and change while
 * the servers run. An event id moves from the open map to the closed set only on a PUT for an id
 * that is still open.
 */
public final class StandInServers {

    /**
     * The content proxy URL that the shippedWeb config names: the licence stand-in.
     */
    public static final String CONTENT_PROXY_URL = "https://license.example:8591/proxy/";

    private static final String MEDIA_DIR = "stubs/media/";
    private static final String PASSWORD = "changeit";

    private final List<HttpsServer> servers = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> signalsOff = ConcurrentHashMap.newKeySet();
    private final Map<String, String> openEvents = new ConcurrentHashMap<>();
    private final Set<String> closedEvents = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextEventId = new AtomicInteger(1);
    private volatile String token;

    private StandInServers() {
    }

    /**
     * Serves on 127.0.0.1:443 and :8591, with the trusted certificate or with one that nothing
     * trusts.
     */
    public static StandInServers start(boolean trusted) throws Exception {
        String certs = System.getProperty("stub.certs", "target/stub-certs");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(certs + (trusted ? "/server.p12" : "/untrusted.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        StandInServers standIn = new StandInServers();
        for (int port : new int[] {443, 8591}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server.createContext("/", standIn::handle);
            server.setExecutor(standIn.executor);
            server.start();
            standIn.servers.add(server);
        }
        return standIn;
    }

    public void stop() {
        for (HttpsServer server : servers) {
            server.stop(0);
        }
        executor.shutdownNow();
    }

    /**
     * Turns a TV or radio signal, by its key name, on or off; all are on at first.
     */
    public void setSignal(String name, boolean on) {
        if (on) {
            signalsOff.remove(name);
        } else {
            signalsOff.add(name);
        }
    }

    /**
     * The last token that auth/ handed out, or null.
     */
    public String getToken() {
        return token;
    }

    /**
     * Each request's path and query, in order of arrival.
     */
    public List<String> getRequests() {
        return requests;
    }

    /**
     * The open statistics events, by id, with the JSON that opened them.
     */
    public Map<String, String> getOpenEvents() {
        return openEvents;
    }

    public Set<String> getClosedEvents() {
        return closedEvents;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String method = exchange.getRequestMethod();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (exchange.getLocalAddress().getPort() != 443) {
            respond(exchange, 403, "text/plain", "No licence");
        } else if (path.equals("/ok.html")) {
            respond(exchange, 200, "text/html", "OK");
        } else if (path.equals("/auth/")) {
            token = UUID.randomUUID().toString();
            respond(exchange, 200, "text/plain", token);
        } else if (path.equals("/api/configs") && "config_id=shippedWeb".equals(query)) {
            // A JSON string holding the escaped config, as the portal sends it.
            respond(exchange, 200, "application/json",
                "\"{\\\"client\\\":[{\\\"contentProxyURL\\\":\\\"" + CONTENT_PROXY_URL + "\\\"}]}\"");
        } else if (path.equals("/index.phtml")) {
            respond(exchange, 200, "text/html", portalPage(query));
        } else if (path.startsWith("/rest/tvisstreaming/") || path.startsWith("/rest/radioisstreaming/")) {
            String signal = path.substring(path.lastIndexOf('/') + 1);
            respond(exchange, 200, "text/plain", String.valueOf(!signalsOff.contains(signal)));
        } else if (path.equals("/api/event") && method.equals("POST")) {
            String id = String.valueOf(nextEventId.getAndIncrement());
            openEvents.put(id, new String(body, StandardCharsets.UTF_8));
            respond(exchange, 200, "application/json", "{\"event_id\": " + id + "}");
        } else if (path.startsWith("/api/event_close/") && method.equals("PUT")) {
            String id = path.substring("/api/event_close/".length());
            if (openEvents.remove(id) != null) {
                closedEvents.add(id);
                respond(exchange, 200, "application/json", "{\"event_id\": " + id + "}");
            } else {
                respond(exchange, 404, "text/plain", "No such event");
            }
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            respond(exchange, 200, "image/png", Files.readAllBytes(Paths.get(MEDIA_DIR, "cover.png")));
        } else if (path.endsWith("/Manifest")) {
            respond(exchange, 200, "text/xml", Files.readAllBytes(Paths.get(MEDIA_DIR, manifestFor(path))));
        } else {
            respond(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String manifestFor(String path) {
        if (path.contains("/protected")) {
            return "protected.xml";
        } else if (path.startsWith("/media/tv/") || path.startsWith("/media/radio/")) {
            return "live.xml";
        } else if (path.matches("/media/(music|podcast|audiobook)/.*")) {
            return "audio.xml";
        }
        return "vod.xml";
    }

    /**
     * A plain portal page with a link of each kind that the app routes.
     */
    private static String portalPage(String query) {
        String media = "aodplayer://media.portal.example/media/";
        String[] links = {
            media + "movie/film1?scheme=https&mediaType=movie&keyname=film1&lang=de"
                + "&preroll=media.portal.example/media/preroll/ad1&prerollKeyname=ad1",
            media + "movie/protected-film?scheme=https&mediaType=movie&keyname=protected-film",
            media + "tvshows/show1?scheme=https&mediaType=tvshows&keyname=show1",
            media + "music/album1/audio-00.mpd?scheme=https&mediaType=music&keyname=album1&playListLength=3",
            media + "podcast/cast1/audio-01.mpd?scheme=https&mediaType=podcast&keyname=cast1&playListLength=2",
            media + "audiobook/book1/audio-00.mpd?scheme=https&mediaType=audiobook&keyname=book1&playListLength=2&lang=de",
            media + "tv/channel1?scheme=https&mediaType=tv&keyname=channel1",
            media + "radio/jazz?scheme=https&mediaType=radio&keyname=jazz",
            "aodinet://www.example.org/news",
            "aodinets://www.example.org/weather",
        };
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Portal</title>"
            + "<script>function jumpTo(page) { location.hash = page; }</script></head>\n<body>\n<p>" + query + "</p>\n");
        for (String link : links) {
            page.append("<a href=\"").append(link).append("\">").append(link).append("</a><br>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private static void respond(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        respond(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
