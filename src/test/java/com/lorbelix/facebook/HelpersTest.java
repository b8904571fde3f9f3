/*
 * Robolectric tests for the helpers: the push notification posted by MyFirebaseMessagingService,
 * ResultPoster against a local HttpServer, TwitterMediaFetcher against TwitterApiStandIn, and the
 * string rules of MediaUtils, DownloadUrlBuilder and DownloadHelper. The network tests bind a free
 * loopback port and stop the server in finally.
 */
package com.lorbelix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.messaging.RemoteMessage;
import com.lorbelix.facebook.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter.TwitterApiStandIn;
import utils.DownloadHelper;
import utils.DownloadUrlBuilder;
import utils.MediaUtils;
import utils.ResultPoster;
import utils.TweetContent;
import utils.TwitterMediaFetcher;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushMessageWithANotificationPartIsPosted() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("gcm.n.body", "Your video is ready");
        service.onMessageReceived(new RemoteMessage(data));
        // With only a body key the message has no notification part, so nothing is posted.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Setting the "gcm.n.e" flag to "1" gives the same data a notification part.
        data.putString("gcm.n.e", "1");
        service.onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals("Video Saver", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your video is ready", shadowOf(posted).getContentText().toString());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Arguments come in triples of url, payload and header. The k-th triple is sent by a
     * ResultPoster built with k, and the test reads that back as the message's what. Requests run
     * one at a time, so results keep the call order.
     */
    private static List<Message> fetchAll(String... urlPayloadHeader) throws InterruptedException {
        List<Message> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The looper recycles a message once handleMessage returns, so a copy is kept.
                results.add(Message.obtain(message));
            }
        };
        for (int i = 0; i < urlPayloadHeader.length; i += 3) {
            new ResultPoster(handler, i / 3).fetch(urlPayloadHeader[i], urlPayloadHeader[i + 1], urlPayloadHeader[i + 2]);
            int before = results.size();
            // waitUntil gives up silently after about five seconds; a result that never came then
            // shows up as an index error in the caller.
            LinkDownloadTest.waitUntil(() -> results.size() > before);
        }
        return results;
    }

    @Test
    public void resultPosterFetchesAndPostsTheBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Echoes the method, the X-Token header and the body, joined by spaces; an absent
            // header concatenates as "null".
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String echo = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            // The first triple POSTs "q=1" with the header and gets "POST abc q=1". The second has
            // an empty payload and header, so it is a GET with no token and an empty body: "GET
            // null ".
            List<Message> results = fetchAll(echo, "q=1", "X-Token: abc", echo, "", "");
            assertEquals(0, results.get(0).what);
            assertEquals("POST abc q=1", results.get(0).obj);
            assertEquals(1, results.get(1).what);
            assertEquals("GET null ", results.get(1).obj);
            // With the server stopped the connection fails, and the posted body is "" rather than
            // an error.
            server.stop(0);
            assertEquals("", fetchAll(echo, "", "").get(0).obj);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tweetMediaComesThroughTheApi() throws Exception {
        TwitterApiStandIn api = new TwitterApiStandIn();
        api.hold(1203L, "Look at this", "https://pbs.example/media/a.jpg",
                "https://video.example/ext_tw_video/1/pu/vid/720x1280/clip.MP4?tag=12", "https://video.example/pl/list.m3u8");
        api.start();
        try {
            // The id is the digits after /status/ on a twitter.com link, without the query; any
            // other host yields "".
            assertEquals("1203", TwitterMediaFetcher.extractStatusId("https://twitter.com/someone/status/1203?s=20"));
            assertEquals("", TwitterMediaFetcher.extractStatusId("https://example.com/someone/status/1203"));
            TweetContent content = new TwitterMediaFetcher().fetchTweetContents("1203").get(0);
            assertEquals("Look at this", content.getText());
            assertEquals(Arrays.asList("https://pbs.example/media/a.jpg"), content.getPhotoUrls());
            assertEquals(Arrays.asList("https://video.example/ext_tw_video/1/pu/vid/720x1280/clip.MP4?tag=12"), content.getVideoUrls());

            // An id the API does not hold still yields one item, with null text and no photos.
            TweetContent unknown = new TwitterMediaFetcher().fetchTweetContents("99").get(0);
            assertEquals(null, unknown.getText());
            assertTrue(unknown.getPhotoUrls().isEmpty());
        } finally {
            api.stop();
        }
    }

    @Test
    public void mediaRules() {
        // The first argument is a percentage of the total. 40% of 2,500,000 is 1,000,000, shown in
        // MB, and 50% of 3,000 is 1,500, shown in Kb; below 1,000 both numbers print as plain
        // counts.
        assertEquals("1.0/2.5MB", MediaUtils.formatProgress(40, 2500000));
        assertEquals("1.5/3.0Kb", MediaUtils.formatProgress(50, 3000));
        assertEquals("450/900", MediaUtils.formatProgress(50, 900));

        assertTrue(MediaUtils.isVideoFile("a.mp4") && MediaUtils.isAudioFile("a.flac") && MediaUtils.isImageFile("a.webp") && MediaUtils.isPdfFile("a.pdf"));
        // The extension checks are case-sensitive, and each checker accepts only its own kind of
        // file.
        assertFalse(MediaUtils.isVideoFile("a.MP4") || MediaUtils.isImageFile("a.mp4") || MediaUtils.isAudioFile("a.pdf"));

        String video = "https://v.example/clip.mp4?a=1&b=2#t";
        // The built address carries the whole video URL, its "&" and "#t" included, as its single
        // query parameter, so none of them leak into its own query or fragment.
        Uri built = Uri.parse(DownloadUrlBuilder.buildDownloadUrl(video));
        assertNull(built.getFragment());
        assertEquals(1, built.getQueryParameterNames().size());
        assertEquals(video, built.getQueryParameter(built.getQueryParameterNames().iterator().next()));

        // Entity-escaped JSON is unescaped before parsing, so the value comes back with a plain
        // "&". Bad JSON and a missing key both give "" instead of throwing.
        assertEquals("x&y", MediaUtils.getJsonValue("&#123;&quot;url&quot;:&quot;x&amp;y&quot;&#125;", "url"));
        assertEquals("", MediaUtils.getJsonValue("{not json", "url"));
        assertEquals("", MediaUtils.getJsonValue("{\"a\":1}", "url"));

        assertEquals("", MediaUtils.extractFirstMatch("no links here", "(https?://\\S+)"));
        assertEquals(Arrays.asList("1", "2"), MediaUtils.findAllMatches("id=1 id=2", "id=(\\d)"));

        // The extension comes from the last path segment of an http or https URL. A dot in the
        // query, a dotted folder and a name with no dot do not count, and other schemes give "".
        assertEquals(".mp4", DownloadHelper.getFileExtension("https://v.example/a/clip.mp4?x=1.2"));
        assertEquals(".jpg", DownloadHelper.getFileExtension("http://v.example/a.b/pic.jpg"));
        assertEquals("", DownloadHelper.getFileExtension("https://v.example/a/noextension"));
        assertEquals("", DownloadHelper.getFileExtension("ftp://v.example/clip.mp4"));
    }
}
