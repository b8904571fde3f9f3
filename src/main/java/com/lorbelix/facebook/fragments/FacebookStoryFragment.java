/*
 * Collects the signed-in user's story trays from the mobile site loaded in a WebView and shows
 * them in a three-column grid. onCreateView shows a splash until the "app_opened" preference is
 * set, then setupViews wires up the WebView and the RecyclerView. On each loaded resource,
 * injected script sends the story_tray HTML to showHTML through the "HtmlViewer" bridge and sends
 * it again when the tray changes. showHTML posts parseStories to the UI thread, which switches to
 * the grid once no login button is present and appends only trays beyond those already held.
 * Reaching the end of the grid scrolls the page's tray, and whatever the page then adds comes back
 * along the same path.
 */
package com.lorbelix.facebook.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.facebook.R;
import com.lorbelix.facebook.adapters.StoryTrayAdapter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import utils.EndlessScrollListener;
import utils.MediaInfo;
import utils.MediaUtils;

public class FacebookStoryFragment extends Fragment {

    private SharedPreferences preferences;
    private static final String TAG = "StoryLog";
    public static int storyCount = 0;
    WebView webView;
    ProgressBar progressBar;
    Animation anim;
    /**
     * Backing list shared with storyTrayAdapter. Only parseStories appends to it, and its size
     * counts how many page trays have already been taken.
     */
    ArrayList<MediaInfo> stories;
    StoryTrayAdapter storyTrayAdapter;
    RecyclerView recyclerView;
    private LinearLayout splashLayout;
    private RelativeLayout realView;


    private void showSplash() {
        splashLayout.setVisibility(View.VISIBLE);
        realView.setVisibility(View.GONE);
    }

    private void showContent() {
        splashLayout.setVisibility(View.GONE);
        realView.setVisibility(View.VISIBLE);
    }

    private void setupViews(View view) {
        LinearLayout linearLayout=view.findViewById(R.id.layout_login_facebook);
        // Stores app_opened=true so later onCreateView calls skip the splash, then reveals the
        // content straight away.
        linearLayout.setOnClickListener(view1 -> {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("app_opened", true);
            editor.apply();
            showContent();
        });
        Button btnprivacy = view.findViewById(R.id.Privacypolicy);
        Button btnterms= view.findViewById(R.id.TermsofUsey);
        btnprivacy.setOnClickListener(view12 -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
             Uri.parse("https://sites.google.com/view/privacy-policy-story-saver"));
            startActivity(browserIntent);
        });
        btnterms.setOnClickListener(view12 -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://sites.google.com/view/terms-of-use-story-saver"));
            startActivity(browserIntent);
        });

        anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotation);
        anim.setRepeatCount(Animation.INFINITE);

        webView = view.findViewById(R.id.webview);
        recyclerView = view.findViewById(R.id.recycleViewStories);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Runs after the lookups above because it uses webView and progressBar. setupRecycler
        // creates stories and storyTrayAdapter, which parseStories reads when the page's first
        // tray HTML arrives.
        setupWebView();
        setupRecycler();

    }

    private void setupRecycler() {
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(false);
        stories = new ArrayList<>();
        storyTrayAdapter = new StoryTrayAdapter(getContext(), stories);
        recyclerView.setAdapter(storyTrayAdapter);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // onLoadMore does not fetch data itself. It scrolls the page's tray, and any trays the
        // page adds reach parseStories through the injected DOM listener.
        EndlessScrollListener endlessScrollListener=new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                scrollTrayToEnd(webView);
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);

    }

    private void setupWebView() {
        webView.setVisibility(View.VISIBLE);


        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment to page script as window.HtmlViewer. Only methods marked
        // @JavascriptInterface, here showHTML, can be called from the page.
        webView.addJavascriptInterface(this, "HtmlViewer");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {super.onPageFinished(view, url);

            }

            // Runs for every resource the page loads, so the script is injected many times. Each
            // run sends the current tray HTML at once and redefines Init.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // hand the story tray HTML to showHTML and watch the tray for changes
                webView.loadUrl("javascript:( function modified() {\n" +
                            "window.HtmlViewer.showHTML('<html>'+document.getElementById('story_tray').innerHTML+'</html>');        \n" +
                            " window.Init = function() {\n" +
                            "            container = document.getElementById('story_tray');\n" +
                            "            if (container.addEventListener) {\n" +
                            "                container.addEventListener ('DOMSubtreeModified', modified, false);\n" +
                            "            }\n" +
                            "        }})()");
                // Init only becomes the page's onload handler, so the listener that resends the
                // tray on each DOM change is attached once the page finishes loading.
                webView.loadUrl("javascript:(function() { window.onload=Init; })()");
            }

            // This WebResourceRequest overload exists from API 23 on, hence the annotation. It
            // shows a toast for every failed resource, not only the main page.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                Toast.makeText(getContext(), "Oh no! ", Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //update progressbar value
                progressBar.setProgress(newProgress);
            }
        });

        webView.loadUrl("https://m.facebook.com/");

    }

    private void scrollTrayToEnd(WebView webview) {
        // Only the language code is checked. For "ar" the scroll target is offsetWidth minus
        // clientWidth, otherwise scrollWidth minus clientWidth. The first element with class _2am8
        // is then scrolled to that x position.
        String lang=Locale.getDefault().getLanguage();
        if (lang.equals("ar")){
            webview.loadUrl("javascript:var elmnt = document.getElementsByClassName(\"_2am8\")[0];\n" +
                    " var maxX = elmnt.offsetWidth - elmnt.clientWidth; elmnt.scroll(maxX, 0);");
        }else {
            webview.loadUrl("javascript:var elmnt = document.getElementsByClassName(\"_2am8\")[0];\n" +
                    " var maxX = elmnt.scrollWidth - elmnt.clientWidth; elmnt.scroll(maxX, 0);");
        }

    }

    private void parseStories(String html) {
        // Parses only the wrapped story_tray markup sent by showHTML, so both the login check and
        // the tray search below see that markup alone.
        Element document = Jsoup.parse(html);
        // no login button on the page means the user is signed in
        if (document.getElementById("oauth_login_button_container")==null)
            webView.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        else return;
        // Each element carrying this class string counts as one tray, in page order.
        ArrayList<Element> liElements = document.getElementsByClass("_46z0 rectangular nineBySixteen");
        Log.e(TAG, "Size:" + liElements.size() );
        // Worked case: with 3 trays held and 5 on the page, i runs over 3 and 4, two MediaInfo
        // objects are appended, and the adapter is told of 2 items inserted at 3. With 3 or fewer
        // on the page nothing is added and no toast appears.
        if (!liElements.isEmpty() && (liElements.size() > stories.size())) {
                int start = stories.size();
                for (int i = stories.size(); i < liElements.size(); i++) {

                    MediaInfo info = new MediaInfo();
                    Element element = liElements.get(i);
                    // Name and picture come only from the first profile-picture element. A tray
                    // without one keeps MediaInfo's default values for both.
                    ArrayList<Element> profilePictures = element.getElementsByClass("img _1-yc _26w6 profpic");
                    if (profilePictures.size() > 0) {
                        info.setUserName(profilePictures.get(0).attr("aria-label"));
                        // pull the image url out of the inline style and undo its CSS escapes
                        info.setProfilePictureUrl(MediaUtils.extractFirstMatch(profilePictures.get(0).attr("style"), "((https).*('))").replace("'", "").replace("\\3a ", ":").replace("\\3d ", "=").replace("\\26 ","&"));
                    }

                    // Each item stores the tray total seen in the parse that added it, so earlier
                    // items keep the smaller totals of earlier parses.
                    info.setCount(liElements.size());
                    info.setTrayUrl(element.attr("data-href"));
                    ArrayList<Element> thumbnailHolders = element.getElementsByClass("_6t2w");
                    // Each tray is added once, so stories.size() stays the index of the next tray.
                    // The thumbnail is the src of the first img inside a _6t2w child.
                    for (Element curr:
                            thumbnailHolders) {
                        ArrayList<Element> images = curr.getElementsByTag("img");
                        if (images.size() != 0) {
                            info.setThumbnail(images.get(0).attr("src"));
                            break;
                        }
                    }
                    stories.add(info);
                    Log.e(TAG, "NAME: " + info.getUserName() + "Stories Tray: " + info.getTrayUrl() + ", thumb Link: " + info.getThumbnail());

                }

                // The list grew on the UI thread, so the adapter hears of the new range at once.
                if (stories.size() > 0){
                    recyclerView.setVisibility(View.VISIBLE);
                    storyTrayAdapter.notifyItemRangeInserted(start, stories.size() - start);
                }
                Toast.makeText(getContext(), R.string.Stories_Updated, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        try {
            rootView = inflater.inflate(R.layout.fragment_facebook_storydownload, container, false);
            // requireNonNull throws if the fragment has no context. Any exception in this block,
            // from inflation, preferences or WebView setup, switches to the no_webview layout.
            preferences = Objects.requireNonNull(getContext()).getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            splashLayout = rootView.findViewById(R.id.splashLayout);
            realView = rootView.findViewById(R.id.realView);

            if (!preferences.getBoolean("app_opened", false)) {
                showSplash();
            } else {
                showContent();
            }
            setupViews(rootView);
        } catch (Exception ie) {
            rootView = inflater.inflate(R.layout.no_webview, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, which is why
     * parseStories is posted to the UI thread, where the list and its adapter are used.
     */
    @JavascriptInterface
    public void showHTML(String html) {
        Log.e(TAG, html);
        // Posted through the WebView so parseStories runs on the UI thread. Each html string is
        // captured as it was sent, so later tray changes arrive as separate calls.
        webView.post(() -> parseStories(html));
    }


}
