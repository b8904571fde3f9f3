package com.lorbelix.facebook.activities;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.facebook.R;
import com.lorbelix.facebook.adapters.MediaAdapter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.URI;
import java.util.ArrayList;

import utils.MediaLink;

/**
 * One story tray ("storyTray", its address relative to the site), titled with "name". Its page
 * loads in a hidden WebView, and its HTML comes back through the "HtmlViewer" bridge as in
 * FacebookStoryFragment.
 */
public class StoryDetailActivity extends AppCompatActivity {

    private final ArrayList<MediaLink> links = new ArrayList<>();
    private MediaAdapter mediaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);
        setTitle(getIntent().getStringExtra("name"));
        RecyclerView grid = findViewById(R.id.media_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        mediaAdapter = new MediaAdapter(this, links);
        grid.setAdapter(mediaAdapter);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "HtmlViewer");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.documentElement.innerHTML+'</html>');");
            }
        });
        webView.loadUrl(URI.create(FacebookBrowse.site).resolve(getIntent().getStringExtra("storyTray")).toString());
    }

    /**
     * Reads each video element (its poster is the thumbnail, its src the address) and each img
     * element that is not a profile picture (class profpic). Runs on the WebView's bridge thread.
     */
    @JavascriptInterface
    public void showHTML(String html) {
        Document document = Jsoup.parse(html);
        final ArrayList<MediaLink> found = new ArrayList<>();
        for (Element video : document.getElementsByTag("video")) {
            found.add(new MediaLink(video.attr("poster"), video.attr("src"), true));
        }
        for (Element image : document.select("img:not(.profpic)")) {
            found.add(new MediaLink(image.attr("src"), image.attr("src"), false));
        }
        runOnUiThread(() -> {
            links.clear();
            links.addAll(found);
            mediaAdapter.notifyDataSetChanged();
        });
    }
}
