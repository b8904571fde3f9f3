/*
 * Hosts three pages in a ViewPager: link download, stories and WhatsApp statuses. It lists the
 * files in the statuses folder into items, mixes in native ads as they arrive, and has the pager
 * rebuild the statuses page, which reads the list through getItems. The list is rebuilt when an ad
 * arrives, through the PermissionRequester callback, and on each rename reported back through
 * onRenamed.
 */
package com.lorbelix.facebook.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.facebook.R;
import com.lorbelix.facebook.RenameFileDialog;
import com.lorbelix.facebook.fragments.FacebookPasteFragment;
import com.lorbelix.facebook.fragments.FacebookStoryFragment;
import com.lorbelix.facebook.fragments.WhatsAppDownloadFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.PermissionRequester;

/**
 * The app's start: the link download, the stories and the statuses screens as pages.
 */
public class MainActivity extends AppCompatActivity implements RenameFileDialog.OnRenameListener {

    /**
     * These lists are static, so they outlast any one activity instance; this class only declares
     * them.
     */
    public static List<Long> recentIds = new ArrayList<>();
    public static List<String> recentNames = new ArrayList<>();
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Where WhatsApp keeps the statuses the user has viewed, below external storage.
     */
    private static final String statusesFolder = "WhatsApp/Media/.Statuses";
    /**
     * A native ad follows every this many files in the statuses list.
     */
    private static final int filesPerAd = 6;
    private static final int storagePermissionRequestCode = 111;

    /**
     * One list instance lasts for the activity's life: loadStatuses clears and refills it, so the
     * reference returned by getItems stays current.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Grows by one with each native ad that arrives; the ads are kept across reloads and placed
     * again each time.
     */
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private PermissionRequester permissionRequester;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A link shared into the app reaches FacebookPasteFragment as "url".
        Intent intent = getIntent();
        // Text shared from another app is copied to "url" on the same intent before the pages are
        // created.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_TEXT)) {
            intent.putExtra("url", intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.tabs);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new FacebookPasteFragment();
                if (position == 1) return new FacebookStoryFragment();
                return new WhatsAppDownloadFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getItemPosition(@NonNull Object page) {
                // The statuses page is made again on each reload, so it reads the new list.
                return page instanceof WhatsAppDownloadFragment ? POSITION_NONE : POSITION_UNCHANGED;
            }
        };
        ViewPager viewPager = findViewById(R.id.pager);
        // Keeps every other page alive; with three titles the limit is 2, so no page is destroyed
        // while swiping.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        viewPager.setAdapter(pagerAdapter);

        // Native ads are requested only when the ads string resource is exactly "1", and up to
        // three are asked for.
        if (getString(R.string.ads).equals("1")) {
            new AdLoader.Builder(this, getString(R.string.admob_native))
                    .forUnifiedNativeAd(ad -> {
                        // Each ad is stored and the list rebuilt at once, so ads show up without
                        // waiting for any other event.
                        nativeAds.add(ad);
                        loadStatuses();
                    })
                    .build()
                    .loadAds(new AdRequest.Builder().build(), 3);
        }
        permissionRequester = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                this::loadStatuses, storagePermissionRequestCode);
        permissionRequester.requestPermissions(this);
    }

    /**
     * The statuses' files, with the native ads that have arrived mixed in.
     */
    public List<Object> getItems() {
        return items;
    }

    private void loadStatuses() {
        items.clear();
        File[] files = new File(Environment.getExternalStorageDirectory(), statusesFolder).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty; with no files, no ad is inserted either.
        if (files != null) {
            items.addAll(Arrays.asList(files));
        }
        // Each ad goes after filesPerAd more files, and at also steps over the ad just inserted.
        // With 14 files and 3 ads: ad 0 goes at index 6 (size 15), ad 1 at 13 (size 16), then
        // at=20 exceeds 16 and the third ad is held back. With exactly 6 files the one ad lands at
        // the end.
        for (int i = 0, at = filesPerAd; i < nativeAds.size() && at <= items.size(); i++, at += filesPerAd + 1) {
            items.add(at, nativeAds.get(i));
        }
        // Makes the pager call getItemPosition, which drops and recreates only the statuses page.
        pagerAdapter.notifyDataSetChanged();
    }

    public void showRenameDialog(String filePath) {
        RenameFileDialog.newInstance(filePath).show(getSupportFragmentManager(), "rename");
    }

    @Override
    public void onRenamed() {
        loadStatuses();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; an empty result array, as from a cancelled request, goes
        // to onPermissionDenied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionRequester.onPermissionGranted(this);
        } else {
            permissionRequester.onPermissionDenied(this);
        }
    }
}
