package com.lorbelix.facebook.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import utils.DownloadHelper;

/**
 * The mobile site in a browser, for videos that need a log-in: a video (.mp4) that a page requests
 * while the user browses is downloaded.
 */
public class FacebookBrowse extends AppCompatActivity {

    static final String site = "https://m.facebook.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.contains(".mp4")) {
                    DownloadHelper.downloadWithPermission(url, FacebookBrowse.this);
                }
            }
        });
        webView.loadUrl(site);
    }
}
