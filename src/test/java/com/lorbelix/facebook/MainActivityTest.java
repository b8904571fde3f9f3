/*
 * Robolectric tests that start MainActivity and check its three pages, the status grid filled from
 * the WhatsApp statuses folder, a shared link landing in the paste field, and the storage
 * permission flow. StatusesTest and StoriesTest reuse the static helpers start, freshStorage,
 * statusFile and statusGrid. freshStorage runs first, status files are written before start so the
 * activity lists them, and statusGrid lays the grid out so its rows can be looked up.
 */
package com.lorbelix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorbelix.facebook.activities.MainActivity;
import com.lorbelix.facebook.fragments.FacebookPasteFragment;
import com.lorbelix.facebook.fragments.FacebookStoryFragment;
import com.lorbelix.facebook.fragments.WhatsAppDownloadFragment;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import utils.PermissionRequester;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds and resumes the activity with setup(). Write access, when asked for, is granted
     * before that: without it the activity requests the permission during start instead of listing
     * statuses, as permissionOutcomeLoadsOrWarns shows.
     */
    static MainActivity start(Intent intent, boolean granted) {
        // Android creates Picasso's provider on a device; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs tasks the activity posted to the main looper during setup, so lists and views are
        // filled before the caller asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * External storage at one place for the whole run, as on a device: FileProvider keeps the
     * root it first sees. Emptied before each test.
     */
    @Before
    public void setUp() throws IOException {
        freshStorage();
    }

    /**
     * Deletes everything under target/external-storage, relative to the working directory, and
     * recreates it. Reverse order puts each child before its parent, e.g. .../WhatsApp/Media
     * before .../WhatsApp, so File.delete, which fails on a non-empty folder, meets only emptied
     * folders.
     */
    static void freshStorage() throws IOException {
        Path storage = Paths.get("target", "external-storage").toAbsolutePath();
        if (Files.exists(storage)) {
            try (Stream<Path> files = Files.walk(storage)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(storage);
        // Environment.getExternalStorageDirectory now returns this folder, which statusFile and
        // the save folder in StatusesTest build on.
        ShadowEnvironment.setExternalStorageDirectory(storage);
    }

    /**
     * Creates an empty file under WhatsApp/Media/.Statuses, making the folders if needed.
     * createNewFile's result is ignored, so a second call for an existing name leaves the file as
     * it is and just returns it.
     */
    static File statusFile(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    /**
     * Lays the grid out as a 1080x1920 screen; before a layout pass the RecyclerView has bound no
     * rows, so findViewHolderForAdapterPosition would return null.
     */
    static RecyclerView statusGrid(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void startShowsTheThreePages() {
        MainActivity activity = start(new Intent(), true);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager holds three pages and the third is titled Statuses; the fragment manager lists
        // the paste, story and WhatsApp fragments in that order.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Statuses", pager.getAdapter().getPageTitle(2));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FacebookPasteFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof FacebookStoryFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(2) instanceof WhatsAppDownloadFragment);
        assertTrue(MainActivity.mFirebaseAnalytics != null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
    }

    @Test
    public void statusFilesFillTheGrid() throws Exception {
        statusFile("a.jpg");
        statusFile("b.mp4");
        MainActivity activity = start(new Intent(), true);
        assertEquals(2, activity.getItems().size());
        assertEquals(2, statusGrid(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void noStatusesShowsTheEmptyText() {
        MainActivity activity = start(new Intent(), true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void sharedLinkReachesThePasteScreenAsUrl() throws Exception {
        // The shared text has words around the link; the paste field must end up with the URL
        // alone, and the intent keeps no url extra afterwards.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at https://127.0.0.1:9/videos/42 now");
        MainActivity activity = start(share, true);
        assertEquals("https://127.0.0.1:9/videos/42", ((EditText) activity.findViewById(R.id.webobo)).getText().toString());
        assertTrue(!activity.getIntent().hasExtra("url"));
        // The link is fetched: nothing answers at that port, so no video is found.
        LinkDownloadTest.waitUntil(() -> activity.getString(R.string.grob).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.grob), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionOutcomeLoadsOrWarns() throws Exception {
        MainActivity activity = start(new Intent(), false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        statusFile("c.mp4");
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial with request code 111 shows the warning toast and lists nothing, though c.mp4
        // already sits in the statuses folder.
        activity.onRequestPermissionsResult(111, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write"));
        assertEquals(0, activity.getItems().size());

        activity.onRequestPermissionsResult(111, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant loads statuses through the main looper, so it must be idled before the list
        // holds c.mp4.
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getItems().size());
        assertEquals(1, statusGrid(activity).getAdapter().getItemCount());

        String[] two = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // PermissionRequester asks for all its permissions in one request, so both names come back
        // in order.
        new PermissionRequester(two, null, 7).requestPermissions(activity);
        assertEquals(Arrays.asList(two), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
