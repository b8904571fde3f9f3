/*
 * Robolectric tests for the Facebook stories flow. The story fragment's WebView passes page HTML
 * back through the HtmlViewer JavaScript interface, and showHTML turns each tray into a grid row.
 * A tapped row opens StoryDetailActivity, which collects the tray's images and videos, and those
 * lead on to FullImageActivity and VideoPlayerActivity. tray builds page markup in the form the
 * parser reads, and laidOut gives grids a layout so their rows can be looked up.
 */
package com.lorbelix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.facebook.activities.FullImageActivity;
import com.lorbelix.facebook.activities.MainActivity;
import com.lorbelix.facebook.activities.StoryDetailActivity;
import com.lorbelix.facebook.activities.VideoPlayerActivity;
import com.lorbelix.facebook.fragments.FacebookStoryFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    /**
     * Builds one tray: a container carrying the tray link in data-href, then a profile picture div
     * whose aria-label holds the name and whose background URL uses CSS hex escapes. It ends with
     * one _6t2w image per thumbnail, so tray("Bob", "/s/2", 2) gives two such images.
     */
    private static String tray(String name, String href, int thumbnails) {
        String html = "<div class=\"_46z0 rectangular nineBySixteen\" data-href=\"" + href + "\">"
                + "<div class=\"img _1-yc _26w6 profpic\" aria-label=\"" + name + "\" style=\"background:url('https\\3a //img.example/"
                + name + ".jpg?a\\3d 1\\26 b\\3d 2')\"></div>";
        for (int i = 0; i < thumbnails; i++) html += "<div class=\"_6t2w\"><img src=\"https://img.example/" + name + i + ".jpg\"></div>";
        return html + "</div>";
    }

    /**
     * Same layout pass as MainActivityTest.statusGrid, for any RecyclerView.
     */
    private static RecyclerView laidOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void signedInPageFillsTheTrayGrid() throws Exception {
        MainActivity activity = MainActivityTest.start(new Intent(), true);
        FacebookStoryFragment stories = (FacebookStoryFragment) activity.getSupportFragmentManager().getFragments().get(1);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://m.facebook.com/", shadowOf(webView).getLastLoadedUrl());
        // The fragment itself is registered as HtmlViewer, so page script calls its showHTML.
        assertSame(stories, shadowOf(webView).getJavascriptInterface("HtmlViewer"));
        RecyclerView grid = activity.findViewById(R.id.recycleViewStories);

        // A page with the login button container counts as signed out: the grid is hidden and
        // stays empty.
        stories.showHTML("<html><div id=\"oauth_login_button_container\"></div>" + tray("Ann", "/s/1", 1) + "</html>");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());

        stories.showHTML("<html>" + tray("Ann", "/s/1", 1) + "</html>");
        ShadowLooper.idleMainLooper();
        // A signed-in page gives the Stories Updated toast and shows the grid once the looper has
        // run the posted work.
        assertEquals(activity.getString(R.string.Stories_Updated), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, grid.getVisibility());
        laidOut(grid);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann", ((TextView) first.findViewById(R.id.textimageViewStoryThumbViewStoryName)).getText().toString());
        // Nearing the end of the grid asks the page for more trays.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("elmnt.scroll(maxX, 0)"));

        // The bridge calls from its own thread; the list grows on the UI thread. Each tray is
        // listed once, whether it has two thumbnails or none.
        Thread bridge = new Thread(() -> stories.showHTML("<html>" + tray("Ann", "/s/1", 1) + tray("Bob", "/s/2", 2) + tray("Cy", "/s/3", 0) + "</html>"));
        bridge.start();
        bridge.join();
        // Still one row right after join: the new trays are added only when the main looper runs.
        // Ann, listed again, is not added twice, so the count reaches three.
        assertEquals(1, grid.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        laidOut(grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The first row keeps its view through the update.
        assertSame(first, grid.findViewHolderForAdapterPosition(0).itemView);
        for (int i = 1; i < 3; i++) {
            TextView name = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textimageViewStoryThumbViewStoryName);
            assertEquals(i == 1 ? "Bob" : "Cy", name.getText().toString());
        }

        // Tapping a thumbnail opens StoryDetailActivity with the tray's name and its data-href as
        // storyTray.
        first.findViewById(R.id.imageViewStoryThumb).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Ann", opened.getStringExtra("name"));
        assertEquals("/s/1", opened.getStringExtra("storyTray"));
    }

    @Test
    public void splashGivesWayToTheStoriesOnceTapped() {
        MainActivity activity = MainActivityTest.start(new Intent(), true);
        // On this start the splash covers the real view until the login layout is tapped, which
        // also stores app_opened as true.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.realView).getVisibility());

        activity.findViewById(R.id.Privacypolicy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy-policy"));

        activity.findViewById(R.id.layout_login_facebook).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.splashLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.realView).getVisibility());
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("app_opened", false));
    }

    @Test
    public void trayDetailLeadsToTheImageAndThePlayer() {
        // Activities built directly need Picasso's provider set up, as start() does for
        // MainActivity.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent open = new Intent().putExtra("name", "Ann").putExtra("storyTray", "/stories/view/1?x=2");
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, open).setup().get();
        assertEquals("Ann", detail.getTitle().toString());
        WebView webView = detail.findViewById(R.id.webview);
        // The storyTray path, with its own leading slash, is appended to the mobile site's root.
        assertEquals("https://m.facebook.com/stories/view/1?x=2", shadowOf(webView).getLastLoadedUrl());
        // Finishing the page load makes the detail screen send the page HTML back through
        // window.HtmlViewer.showHTML.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.facebook.com/stories/view/1?x=2");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML("));

        detail.showHTML("<html><img class=\"profpic\" src=\"https://img.example/me.jpg\">"
                + "<video poster=\"https://img.example/poster.jpg\" src=\"https://video.example/clip.mp4\"></video>"
                + "<img src=\"https://img.example/photo.jpg\"></html>");
        RecyclerView grid = laidOut(detail.findViewById(R.id.media_grid));
        // Of the three media tags the profpic image is left out: the video, with its play icon,
        // comes first and the photo second.
        assertEquals(2, grid.getAdapter().getItemCount());
        View video = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewVideoIcon).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewVideoIcon).getVisibility());

        video.findViewById(R.id.imageViewStoryThumb).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        // The video row hands FullImageActivity its poster as url and its source as video.
        assertEquals("https://img.example/poster.jpg", full.getStringExtra("url"));
        assertEquals("https://video.example/clip.mp4", full.getStringExtra("video"));

        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        image.findViewById(R.id.play).performClick();
        Intent play = shadowOf(image).getNextStartedActivity();
        assertEquals("https://video.example/clip.mp4", play.getStringExtra("vid"));

        // recentIds is a static field of MainActivity, so earlier code in the same process can
        // leave entries; it is emptied before the download click.
        MainActivity.recentIds.clear();
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.findViewById(R.id.download).performClick();
        // With write access granted, download queues a request for the video's address.
        assertEquals("https://video.example/clip.mp4", LinkDownloadTest.lastDownload().getUri().toString());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView videoView = player.findViewById(R.id.videoView);
        assertEquals("https://video.example/clip.mp4", shadowOf(videoView).getVideoURIString());
        // Starting the player sets the video URI on its VideoView and shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageStoryHasNoPlayControl() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // When video equals url the story is an image, and the play button is hidden.
        Intent open = new Intent().putExtra("url", "https://img.example/photo.jpg").putExtra("video", "https://img.example/photo.jpg");
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, open).setup().get();
        assertEquals(View.GONE, image.findViewById(R.id.play).getVisibility());
    }
}
