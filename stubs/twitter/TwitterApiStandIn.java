/*
 * Keeps issuedTokens under its own lock and tweets in a concurrent map, since hold() runs on the
 * caller's thread while the server thread answers; start() sets the properties, so it must come
 * before twitter4j reads its configuration.
 */
package twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Twitter API server, which can't be reached here; not the real service. It runs
 * on 127.0.0.1 with the JDK's HttpServer, issues app-only bearer tokens at the OAuth2 token path
 * and serves statuses/show/{id}.json for the tweets that its caller gives it with hold(). An unknown
 * id gets 404, and a request without a token that it issued gets 401. start() points twitter4j at
 * it through twitter4j's own settings, the system properties twitter4j.restBaseURL and
 * twitter4j.oauth2.tokenURL.
 */
public class TwitterApiStandIn {

    private final HttpServer server;
    private final Set<String> issuedTokens = new HashSet<>();
    private final Map<Long, JSONObject> tweets = new ConcurrentHashMap<>();

    public TwitterApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth2/token", this::issueToken);
        server.createContext("/1.1/statuses/show/", this::showStatus);
    }

    public void start() {
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", base + "/oauth2/token");
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("twitter4j.oauth2.tokenURL");
    }

    /**
     * Keeps a tweet with its text, one photo and, when variant addresses are given, a video in
     * those variants.
     */
    public void hold(long id, String text, String photoUrl, String... variantUrls) throws JSONException {
        JSONArray variants = new JSONArray();
        for (String url : variantUrls) {
            variants.put(new JSONObject().put("bitrate", 832000).put("url", url)
                    .put("content_type", url.contains(".m3u8") ? "application/x-mpegURL" : "video/mp4"));
        }
        // sizes is an empty object here, whereas Twitter lists thumb, small, medium and large
        // sizes.
        JSONObject media = new JSONObject().put("id", id + 1).put("indices", new JSONArray("[0,23]"))
                .put("url", "https://t.co/m").put("expanded_url", "https://twitter.com/i/status/" + id)
                .put("display_url", "pic.twitter.com/m").put("media_url", photoUrl.replace("https:", "http:"))
                .put("media_url_https", photoUrl).put("sizes", new JSONObject())
                .put("type", variantUrls.length > 0 ? "video" : "photo");
        if (variantUrls.length > 0) {
            media.put("video_info", new JSONObject().put("aspect_ratio", new JSONArray("[16,9]")).put("variants", variants));
        }
        tweets.put(id, new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("full_text", text).put("text", text)
                .put("extended_entities", new JSONObject().put("media", new JSONArray().put(media))));
    }

    private void issueToken(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = read(exchange.getRequestBody());
        // Any Basic credentials pass, unlike Twitter, which checks the app's key and secret.
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || !auth.startsWith("Basic ")
                || !body.contains("grant_type=client_credentials")) {
            reply(exchange, 403, "{\"errors\":[{\"code\":99,\"message\":\"Unable to verify your credentials\"}]}");
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (issuedTokens) {
            issuedTokens.add(token);
        }
        reply(exchange, 200, "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}");
    }

    private void showStatus(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean issued;
        synchronized (issuedTokens) {
            issued = auth != null && auth.startsWith("Bearer ") && issuedTokens.contains(auth.substring(7));
        }
        if (!issued) {
            reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        String name = exchange.getRequestURI().getPath().substring("/1.1/statuses/show/".length());
        JSONObject tweet = null;
        // Query parameters such as tweet_mode are ignored and both text and full_text are always
        // sent, unlike Twitter, which sends full_text only in extended mode.
        if (name.matches("\\d+\\.json")) {
            tweet = tweets.get(Long.parseLong(name.substring(0, name.length() - 5)));
        }
        if (tweet == null) {
            reply(exchange, 404, "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}");
        } else {
            reply(exchange, 200, tweet.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
