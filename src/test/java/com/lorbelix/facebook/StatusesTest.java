/*
 * Robolectric tests for the statuses grid and the code it hands files to: thumbnails by file type,
 * saving a copy, sharing and opening by MIME type, read grants to viewer apps, FileArrayAdapter,
 * the GIF player, the native ad row and the rename dialog. A test sets the activity field through
 * startWith or start before card() and rename() use it, and status files must be written before
 * the activity starts to be listed. Storage helpers come from MainActivityTest.
 */
package com.lorbelix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.lorbelix.facebook.activities.GifanimateActivity;
import com.lorbelix.facebook.activities.MainActivity;
import com.lorbelix.facebook.adapters.FileArrayAdapter;
import com.lorbelix.facebook.adapters.FileListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Collections;

import utils.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class StatusesTest {

    @Before
    public void setUp() throws Exception {
        // MainActivityTest's @Before does not run for this class, so storage is emptied and
        // pointed at the test folder here.
        MainActivityTest.freshStorage();
    }

    private MainActivity activity;

    /**
     * Finds a file's row by name: its index in getItems() is taken as its adapter position, and
     * the grid is laid out first so that position has a bound view holder. A name not listed fails
     * with an AssertionError.
     */
    private View card(String name) {
        RecyclerView grid = MainActivityTest.statusGrid(activity);
        for (int i = 0; i < activity.getItems().size(); i++) {
            if (((File) activity.getItems().get(i)).getName().equals(name)) return grid.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Files come first because the activity lists the statuses folder when it starts; with no
     * names, files already written are listed.
     */
    private MainActivity startWith(String... names) throws Exception {
        for (String name : names) MainActivityTest.statusFile(name);
        return activity = MainActivityTest.start(new Intent(), true);
    }

    /**
     * Robolectric records the resource a drawable was created from; this works only for cards
     * whose thumbnail was set from a resource, such as the music and pdf icons.
     */
    private static int resourceOf(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thumbnailsFollowTheFileType() throws Exception {
        startWith("a.mp4", "b.mp3", "c.gif", "d.pdf", "e.jpg");
        // Videos show the play icon, audio and pdf files get fixed icons, GIFs show the GIF icon,
        // and a plain image shows neither overlay.
        assertEquals(View.VISIBLE, card("a.mp4").findViewById(R.id.iconplayer).getVisibility());
        assertEquals(R.drawable.music, resourceOf(card("b.mp3")));
        assertEquals(View.VISIBLE, card("c.gif").findViewById(R.id.iconplayergif).getVisibility());
        assertEquals(R.drawable.pdf, resourceOf(card("d.pdf")));
        assertEquals(View.GONE, card("e.jpg").findViewById(R.id.iconplayergif).getVisibility());
        assertEquals(View.GONE, card("e.jpg").findViewById(R.id.iconplayer).getVisibility());
    }

    @Test
    public void saveCopiesIntoTheSaveFolderUnderOneDot() throws Exception {
        startWith("a.mp4");
        card("a.mp4").findViewById(R.id.save).performClick();
        // Exactly one copy lands in VideoSaver, named img_vid plus digits and keeping the .mp4
        // extension.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "VideoSaver").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("img_vid\\d+\\.mp4"));
        // statusFile on an existing name leaves it alone and returns its path, so this checks the
        // original is still there: saving copies, it does not move.
        assertTrue(new File(MainActivityTest.statusFile("a.mp4").getPath()).exists());
        assertEquals("Saved Successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void shareAndOpenHandTheFileOnByType() throws Exception {
        startWith("a.mp4", "c.gif");
        // The card's view button shares rather than opens: a chooser wraps an ACTION_SEND with a
        // video MIME type and a FileProvider content URI, set both as data and as EXTRA_STREAM.
        card("a.mp4").findViewById(R.id.view).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("content://com.lorbelix.facebook.provider/external_files/WhatsApp/Media/.Statuses/a.mp4", share.getDataString());
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping the card itself opens the same URI with ACTION_VIEW, while a GIF goes to
        // GifanimateActivity with the file path as its gif extra.
        card("a.mp4").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertEquals(share.getData(), open.getData());

        card("c.gif").performClick();
        Intent gif = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifanimateActivity.class.getName(), gif.getComponent().getClassName());
        assertTrue(gif.getStringExtra("gif").endsWith("/c.gif"));
    }

    @Test
    public void openingGrantsTheMatchingViewerReadAccess() throws Exception {
        activity = MainActivityTest.start(new Intent(), true);
        // Registers one viewer app handling ACTION_VIEW for audio, image and video types, so open
        // intents resolve to it.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.View");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : new String[]{"audio/*", "image/*", "video/*"}) filter.addDataType(type);
        packages.addIntentFilterForActivity(viewer, filter);
        // A gallery without its movie player: the video opens through the implicit fallback.
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.android.gallery3d";
        packages.installPackage(gallery);
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves the intent, which is how the gallery attempt fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A spy of the activity, handed to openMedia as its context, so each grantUriPermission
        // call can be counted.
        MainActivity opener = spy(activity);
        for (String name : new String[]{"b.mp3", "e.jpg", "a.mp4"}) {
            File file = MainActivityTest.statusFile(name);
            MediaUtils.openMedia(file.getPath(), opener);
            Uri uri = FileProvider.getUriForFile(activity, "com.lorbelix.facebook.provider", file);
            // The video is granted once before the gallery fails and once for the fallback.
            verify(opener, times(name.endsWith(".mp4") ? 2 : 1)).grantUriPermission(eq("com.viewer"), eq(uri), anyInt());
        }
    }

    @Test
    public void fileArrayAdapterShowsAndOpensFilesTheSameWay() throws Exception {
        activity = MainActivityTest.start(new Intent(), true);
        File[] files = {MainActivityTest.statusFile("b.mp3"), MainActivityTest.statusFile("c.gif"), MainActivityTest.statusFile("d.pdf")};
        RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
        // FileArrayAdapter takes a plain array and its rows follow array order: 0 is the mp3, 1
        // the gif, 2 the pdf. statusGrid then lays the grid out with this adapter.
        grid.setAdapter(new FileArrayAdapter(activity, files));
        MainActivityTest.statusGrid(activity);
        assertEquals(R.drawable.music, resourceOf(grid.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iconplayergif).getVisibility());
        assertEquals(R.drawable.pdf, resourceOf(grid.findViewHolderForAdapterPosition(2).itemView));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(files[1].getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("gif"));
    }

    @Test
    public void gifPlaysAnimated() throws Exception {
        File gif = new File(Environment.getExternalStorageDirectory(), "c.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(Base64.getDecoder().decode("R0lGODlhAQABAIAAAP8AAAAAACH5BAAAAAAALAAAAAABAAEAAAICRAEAOw=="));
        }
        GifanimateActivity player = Robolectric.buildActivity(GifanimateActivity.class,
                new Intent().putExtra("gif", gif.getPath())).setup().get();
        ImageView view = player.findViewById(R.id.gif);
        // Glide loads the image asynchronously, so the check waits until the ImageView holds a
        // GifDrawable.
        LinkDownloadTest.waitUntil(() -> view.getDrawable() instanceof GifDrawable);
        assertTrue(view.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void nativeAdRowShowsTheAdsAssets() throws Exception {
        activity = MainActivityTest.start(new Intent(), true);
        // What the ad service hands the app: an ad with a headline, body, action and store only.
        UnifiedNativeAd ad = mock(UnifiedNativeAd.class, call -> {
            switch (call.getMethod().getName()) {
                case "getHeadline": return "Headline";
                case "getBody": return "Body";
                case "getCallToAction": return "Install";
                case "getStore": return "Store";
                case "zzjo": return ObjectWrapper.wrap(call.getMock());
                default: return null;
            }
        });
        FileListAdapter adapter = new FileListAdapter(activity, Collections.singletonList(ad));
        ViewGroup parent = activity.findViewById(R.id.my_recycler_view);
        // Holder creation and binding are called directly on the adapter with the RecyclerView as
        // parent, so no layout pass is needed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        View row = holder.itemView;
        assertEquals("Headline", ((TextView) row.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body", ((TextView) row.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((Button) row.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ad_store).getVisibility());
        // Assets the ad lacks are hidden as INVISIBLE, not GONE, while the store it has stays
        // visible.
        for (int id : new int[]{R.id.ad_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_advertiser}) {
            assertEquals(View.INVISIBLE, row.findViewById(id).getVisibility());
        }
    }

    /**
     * Runs the action that opens the dialog, idles so the fragment tagged rename shows, types
     * newName and presses the positive button. The field's prefilled text is put back afterwards,
     * so the caller can read from the returned dialog what it first offered.
     */
    private AlertDialog rename(Runnable open, String newName) {
        open.run();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((RenameFileDialog) activity.getSupportFragmentManager().findFragmentByTag("rename")).getDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        String shown = input.getText().toString();
        input.setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        input.setText(shown);
        return dialog;
    }

    /**
     * Depth-first search of the view tree; gives the first EditText found, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void renameKeepsTheExtensionAndUpdatesTheMediaStore() throws Exception {
        activity = MainActivityTest.start(new Intent(), true);
        // A video the media store knows, as the media scanner leaves it on a device.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/");
        // Inserts a media store row for clip.mp4 and reads back the path in its DATA column; the
        // file is then created there, so the rename acts on a file the media store knows.
        Uri row = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        File old;
        try (Cursor cursor = activity.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            old = new File(cursor.getString(0));
        }
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        // Written after the activity started, so it is not yet listed; it appears only once the
        // rename reloads the statuses.
        File arrived = MainActivityTest.statusFile("later.jpg");

        AlertDialog dialog = rename(() -> activity.showRenameDialog(old.getPath()), "holiday");
        // The dialog offered the old name without .mp4, and holiday became holiday.mp4 in the same
        // folder.
        assertEquals(old.getName().replace(".mp4", ""), findEditText(dialog.getWindow().getDecorView()).getText().toString());
        File renamed = new File(old.getParentFile(), "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(old.exists());
        assertEquals("Renamed Successful.", ShadowToast.getTextOfLatestToast());
        try (Cursor cursor = activity.getContentResolver().query(row, null, null, null, null)) {
            // The old media store row is gone and the new path went to the media scanner.
            assertEquals(0, cursor.getCount());
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getAbsolutePath()));
        // onRenamed reloads the statuses list.
        assertEquals(Collections.singletonList(arrived), activity.getItems());
    }

    @Test
    public void renameRefusesAnUnchangedNameOrAMissingExtension() throws Exception {
        // Files are written before startWith() is called with no names, so both are listed.
        File clip = MainActivityTest.statusFile("clip.mp4");
        File bare = MainActivityTest.statusFile("noextension");
        startWith();
        // Keeping the base name clip is refused, and so is renaming a file that has no extension.
        rename(() -> card("clip.mp4").performLongClick(), "clip");
        assertEquals("Sorry we aren't able to rename your file.", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the second check can't pass on the first rename's message.
        ShadowToast.reset();
        rename(() -> card("noextension").performLongClick(), "other");
        assertEquals("Sorry we aren't able to rename your file.", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists() && bare.exists());
    }
}
