/*
 * Robolectric tests that drive MainActivity's link-download screen against pages served by a local
 * HttpServer, and also cover FacebookBrowse and the home banner. setUp serves three pages: one
 * with an og:video tag, one without, and one whose tag is empty. It then clears MainActivity's
 * static recent-download lists and starts the activity. Each test enters a link, waits while
 * pumping the main looper, and checks the DownloadManager request, the toast or the error dialog.
 */
package com.lorbelix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.lorbelix.facebook.activities.FacebookBrowse;
import com.lorbelix.facebook.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {

    private HttpServer server;
    private String base;
    /**
     * Counts the hits on every served page, so a test can prove that no fetch was made.
     */
    private final AtomicInteger pageRequests = new AtomicInteger();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The ampersand is escaped twice. The HTML parser turns "&amp;amp;" into "&amp;", and the
        // download address expected below shows the app undoing the second level to reach "&".
        page("/video", "<meta property=\"og:video\" content=\"" + base + "/media/clip.mp4?a=1&amp;amp;b=2\">");
        page("/text", "<p>no video here</p>");
        // An og:video tag with empty content, which leads to the error dialog.
        page("/gone", "<meta property=\"og:video\" content=\"\">");
        server.start();
        MainActivity.recentIds.clear();
        MainActivity.recentNames.clear();
        // SystemClock starts near 0 here; on a device it counts from boot.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity = MainActivityTest.start(new Intent(), true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void page(String path, String head) {
        server.createContext(path, exchange -> {
            pageRequests.incrementAndGet();
            byte[] body = ("<html><head>" + head + "</head><body></body></html>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds), pumping the main looper each round
     * so results posted from worker threads get to run. On timeout it returns quietly and leaves
     * the caller's assertions to fail.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private void type(String link) throws InterruptedException {
        EditText field = activity.findViewById(R.id.webobo);
        field.setText(link);
        // Cleared first, so that only a toast caused by this link can end the wait.
        ShadowToast.reset();
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Either outcome ends the wait: a toast for most results, or an AlertDialog for a page
        // whose video address is empty.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    static ShadowDownloadManager.ShadowRequest lastDownload() {
        DownloadManager manager = (DownloadManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The newest id is the last one added; an empty list throws here.
        long id = MainActivity.recentIds.get(MainActivity.recentIds.size() - 1);
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    @Test
    public void pastedLinkDownloadsThePagesVideo() throws Exception {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The link is surrounded by other words, so the paste control must pick out just the
        // address, as the next assertion checks.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "watch " + base + "/video now"));
        activity.findViewById(R.id.ivLink).performClick();
        assertEquals(base + "/video", ((EditText) activity.findViewById(R.id.webobo)).getText().toString());
        waitUntil(() -> !MainActivity.recentIds.isEmpty());

        String video = base + "/media/clip.mp4?a=1&b=2";
        assertEquals(1, MainActivity.recentIds.size());
        assertEquals(video, MainActivity.recentNames.get(0));
        ShadowDownloadManager.ShadowRequest request = lastDownload();
        assertEquals(video, request.getUri().toString());
        File saved = new File(request.getDestination().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoSaver"), saved.getParentFile());
        // The file name is img_vid plus digits, with the extension taken from the address's path,
        // so "?a=1&b=2" does not end up in it.
        assertTrue(saved.getName().matches("img_vid\\d+\\.mp4"));
        assertEquals(saved.getName(), request.getTitle().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertEquals(activity.getString(R.string.progressstatus), ShadowToast.getTextOfLatestToast());

        // The other paste control within a second of the first fetches nothing.
        activity.findViewById(R.id.btnshow).performClick();
        // Gives a second fetch time to start before the requests are counted.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pageRequests.get());
    }

    @Test
    public void errorPathsTellTheUser() throws Exception {
        // An unsupported host is refused before any network request.
        type("https://www.youtube.com/watch?v=1");
        assertEquals("Website Not supported!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pageRequests.get());

        // Nothing has been copied in this test, so the clipboard is empty.
        activity.findViewById(R.id.btnshow).performClick();
        assertEquals("Empty clipboard!", ShadowToast.getTextOfLatestToast());

        type(base + "/text");
        assertEquals(activity.getString(R.string.grob), ShadowToast.getTextOfLatestToast());

        // An empty og:video opens the help dialog and starts no download.
        type(base + "/gone");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("There might be many reasons"));
        assertTrue(MainActivity.recentIds.isEmpty());
    }

    @Test
    public void browserDownloadsTheVideosAPageRequests() {
        FacebookBrowse browse = Robolectric.buildActivity(FacebookBrowse.class).setup().get();
        // The WebView is the only child of the content frame, as setContentView placed it.
        WebView webView = (WebView) ((android.view.ViewGroup) browse.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://m.facebook.com/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Only resources whose address contains ".mp4" are downloaded, and the query is kept in
        // the request.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://m.facebook.com/logo.png");
        assertTrue(MainActivity.recentIds.isEmpty());
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://video.example/v/clip.mp4?s=1");
        assertEquals("https://video.example/v/clip.mp4?s=1", lastDownload().getUri().toString());
    }

    @Test
    public void bannerSitsInTheAdsArea() {
        // The banner is the first child of the ads area and uses the home banner unit.
        LinearLayout ads = activity.findViewById(R.id.unitads);
        AdView banner = (AdView) ads.getChildAt(0);
        assertEquals(activity.getString(R.string.admob_banner_home), banner.getAdUnitId());
    }
}
