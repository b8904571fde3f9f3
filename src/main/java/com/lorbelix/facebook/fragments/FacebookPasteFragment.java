/*
 * Turns a pasted or shared link into a direct video download. A link can come from the text
 * field's keyboard action, from either clipboard button, or from a "url" extra on the host
 * activity's intent in onResume. Every path ends in startDownload, which rejects matching sites
 * and otherwise runs VideoFetchTask. The task fetches the page with Jsoup off the UI thread, reads
 * its og:video meta tag on the UI thread, and stores the unescaped value in pendingUrl. It then
 * calls showDownloadResult, which either starts the download or explains why nothing was found.
 */
package com.lorbelix.facebook.fragments;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.FacebookBrowse;

import ads.BannerAdHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.Objects;

import utils.DownloadHelper;
import utils.MediaUtils;

public class FacebookPasteFragment extends Fragment {




    public FacebookPasteFragment() {
        // Required empty public constructor
    }

    private EditText urlInput;
    /**
     * Elapsed-realtime milliseconds of the last click on either clipboard button. It starts at
     * zero, so the first click always clears the one-second check.
     */
    private long lastPasteTime = 0;

    /**
     * Direct media link from the last fetch that found an og:video tag; empty until then. It is
     * never cleared, only overwritten by a later fetch that reaches showDownloadResult.
     */
    private String pendingUrl = "";
    public static final String[] unsupportedSites = {"youtube.com"};
    ProgressDialog progressDialog;
    boolean unsupported = false;

    private void startDownload(String url) {
        // Reset on every call because the field outlives each call. The loop only ever sets it to
        // true and checks every entry by plain substring, anywhere in the URL.
        unsupported = false;
        for (int i = 0; i < unsupportedSites.length; i++) {
            if (url.contains(unsupportedSites[i])) {
                unsupported = true;
            }
        }
        if (!unsupported) {
            new VideoFetchTask(getContext()).execute(url);
        } else
            Toast.makeText(getActivity(), "Website Not supported!", Toast.LENGTH_LONG).show();
    }

    private void setupButtons(View rootView) {
        urlInput = rootView.findViewById(R.id.webobo);

        rootView.findViewById(R.id.btnBrowse).setOnClickListener((view) ->
                startActivity(new Intent(getContext(), FacebookBrowse.class))
        );

        // An empty field starts nothing. Returning false leaves the event unconsumed, so the
        // default editor-action handling still runs.
        urlInput.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (!textView.getText().toString().isEmpty()) {
                FacebookPasteFragment.this.startDownload(urlInput.getText().toString());
            }
            return false;
        });

        rootView.findViewById(R.id.ivLink).setOnClickListener((view) -> {
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData;
            if ((clipData = clipboardManager.getPrimaryClip()) != null) {
                // Only the first clip item is read. Its text is cut down to the first http or
                // https URL the pattern finds, so a caption followed by a link leaves just the
                // link in the field.
                ClipData.Item item = clipData.getItemAt(0);
                if (item.getText() != null) {
                    if (!item.getText().toString().isEmpty()) {
                        urlInput.setText(MediaUtils.extractFirstMatch(item.getText().toString(), "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)"));
                    }

                }
                // Worked case: clicks at 5000 ms and 5600 ms give a gap of 600, so the second
                // click refills the field but downloads nothing.
                long time = SystemClock.elapsedRealtime();
                // ignore pastes that follow the previous one within a second
                if (time - lastPasteTime >= 1000) {
                    startDownload(urlInput.getText().toString());
                }
            } else
                Toast.makeText(getActivity(), "Empty clipboard!", Toast.LENGTH_LONG).show();

            // Stamped after every click, including empty-clipboard and ignored ones. Clicks kept
            // 800 ms apart are therefore all ignored after the first.
            lastPasteTime = SystemClock.elapsedRealtime();
            MediaUtils.logAnalyticsEvent("btnPaste", "FacebookPasteButton", "Button", "paste_button_click");
        });
        // Same steps as the link icon and the same lastPasteTime, so a click on this button within
        // a second of the other one is also ignored.
        rootView.findViewById(R.id.btnshow).setOnClickListener((view) -> {
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData;
            if ((clipData = clipboardManager.getPrimaryClip()) != null) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item.getText() != null) {
                    if (!item.getText().toString().isEmpty()) {
                        urlInput.setText(MediaUtils.extractFirstMatch(item.getText().toString(), "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)"));
                    }

                }
                long time = SystemClock.elapsedRealtime();
                if (time - lastPasteTime >= 1000) {
                    startDownload(urlInput.getText().toString());
                }
            } else
                Toast.makeText(getActivity(), "Empty clipboard!", Toast.LENGTH_LONG).show();

            lastPasteTime = SystemClock.elapsedRealtime();
            MediaUtils.logAnalyticsEvent("btnPaste", "FacebookPasteButton", "Button", "paste_button_click");
        });
    }


    /**
     * Called from VideoFetchTask.onPostExecute. An empty pendingUrl, for example when the og:video
     * tag has no content attribute, shows the explanation dialog. Otherwise the stored link goes
     * to DownloadHelper.downloadWithPermission with this fragment's context.
     */
    public void showDownloadResult() {

        if (!(pendingUrl.isEmpty() )) {
            DownloadHelper.downloadWithPermission(pendingUrl, getContext());
        } else {
            new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                    .setTitle("There is No results") // Add a title
                    .setMessage("There might be many reasons for that\n1) Url copied from a group of page that is not public\n2) Video might have been deleted\n\n You can still download video...Just lick on Browse tab from here and login.") // The message
                    .setPositiveButton(android.R.string.ok, null)//null paramenter makes the dialog closes
                    .show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_paste_url_facebook, container, false);
        LinearLayout layout = rootView.findViewById(R.id.unitads);
        // The banner loads only when the ads string resource, lowercased, is exactly "1". Any
        // exception from loading it is caught, so the view is still built and returned.
        String adStatus = getResources().getString(R.string.ads).toLowerCase();
        if (adStatus.equals("1")) {
            try {
                BannerAdHelper.loadBanner(getContext(), layout, getString(R.string.admob_banner_home));
            } catch (Exception e) {

            }
        }
        progressDialog = new ProgressDialog(getContext());

        setupButtons(rootView);

        return rootView;
    }

    /**
     * &amp; is undone before &gt; and &lt;, so "&amp;lt;" ends as "<".
     */
    public String unescapeXml(String str) {
        System.out.println("unescapeXml: " + str);
        str = str.replaceAll("&#123;", "{");
        str = str.replaceAll("&#125;", "}");
        str = str.replaceAll("&amp;", "&");
        str = str.replaceAll("&gt;", ">");
        str = str.replaceAll("&lt;", "<");
        str = str.replaceAll("&quot;", "\"");
        str = str.replaceAll("&apos;", "'");
        return str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();
        final Intent intent = getActivity().getIntent();
        if (intent.hasExtra("url")) {
            if (urlInput != null) urlInput.setText(MediaUtils.extractFirstMatch(intent.getStringExtra("url"), "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)"));
            // Removed before the download starts, so a later resume does not fetch the same link
            // again.
            intent.removeExtra("url");
            startDownload(urlInput.getText().toString());
        }
    }

    /**
     * Inner class, so it writes the fragment's pendingUrl and calls showDownloadResult directly.
     * Each startDownload call creates a new task with its own non-cancelable progress dialog,
     * shown in onPreExecute and dismissed in onPostExecute.
     */
    class VideoFetchTask extends AsyncTask<String, Void, Document> {

        Document document;
        Context context;
        ProgressDialog progressDialog;


        public VideoFetchTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Document doInBackground(String... str) {

            try {
                document = Jsoup.connect(str[0]).get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ContentValues", "doInBackground: Error");
            }
            return document;
        }

        @Override
        protected void onPostExecute(Document document) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                // A null document from a failed fetch, or a page with no og:video tag, makes this
                // line throw NullPointerException. The catch below then shows the grob string
                // toast instead of a result.
                String result = document.select("meta[property=\"og:video\"]").first().attr("content");
                document.title();
                pendingUrl = unescapeXml(result);
                showDownloadResult();

            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.grob, Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }


        }
    }
}
