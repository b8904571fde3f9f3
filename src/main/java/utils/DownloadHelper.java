/*
 * Starts file downloads through the system DownloadManager once storage write permission is
 * granted. downloadWithPermission gives performDownload to a PermissionRequester as its on-granted
 * callback. performDownload picks a folder with resolveDownloadDirectory, builds a random file
 * name plus the URL's extension from getFileExtension, and passes the full path to
 * enqueueDownload. Each enqueued id, and on a first-attempt success the source URL, is appended to
 * MainActivity's static recentIds and recentNames lists. The folder is kept in shared preferences
 * under pref_dir, and the first call without one stores the default so later calls reuse it.
 */
package utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.MainActivity;

import java.io.File;
import java.util.Objects;

public class DownloadHelper {

    /**
     * Request code handed to PermissionRequester with the storage permission to identify this
     * request.
     */
    private static final int storagePermissionRequestCode = 112;

    /**
     * Returns the DownloadManager id for a download of uri into the path part of destinationUri,
     * which may be a bare path or a file: URI. The title is the last path segment, e.g.
     * '/storage/Dir/img_vid42.mp4' gives 'img_vid42.mp4'; a value ending in '/' gives an empty
     * title. showNotification is unboxed, so null throws.
     */
    public static Long enqueueDownload(Context context, String uri, String destinationUri, Boolean showNotification) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        File f = new File(Uri.parse(destinationUri).getPath());
        request.setDestinationUri(Uri.fromFile(f));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Scanning
            request.allowScanningByMediaScanner();
        }

        // Downloads-app visibility and notification visibility follow the same flag.
        if (showNotification) {
            request.setVisibleInDownloadsUi(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setVisibleInDownloadsUi(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        String fileName = MediaUtils.extractFirstMatch(destinationUri, "([^/]+$)");
        request.setTitle(fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    /**
     * Returns the configured folder, where the string "DEFAULT" means none is saved. With none, it
     * uses <external storage>/<foldername>, creates it and writes it back, so the next call takes
     * the first branch. mkdir creates only the last path level.
     */
    private static String resolveDownloadDirectory(SharedPreferences prefs, Context context) {
        String savedDir = prefs.getString(context.getResources().getString(R.string.pref_dir), "DEFAULT");
        if (!savedDir.equals("DEFAULT")) {
            String configured = prefs.getString(context.getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(configured).exists()) {
                new File(configured).mkdir();
            }
            return configured;
        }
        String fallback = Environment.getExternalStorageDirectory().toString() + File.separator + context.getResources().getString(R.string.foldername);
        if (!new File(fallback).exists()) {
            new File(fallback).mkdir();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.pref_dir), fallback);
        editor.apply();
        return fallback;
    }

    public static String getFileExtension(String url) {
        if (url.isEmpty() || !url.startsWith("http")) {
            return "";
        }
        boolean hasParam = url.contains("?");
        try {
            if (hasParam) {
                // The '?' is escaped because split takes a regular expression.
                String urlWithoutParams = url.split("\\?")[0];
                String filename = urlWithoutParams.substring(urlWithoutParams.lastIndexOf("/") + 1);
                return filename.substring(filename.lastIndexOf("."));
            } else {
                String filename = url.substring(url.lastIndexOf("/") + 1);
                return filename.substring(filename.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }

    /**
     * context must be an AppCompatActivity or the cast throws; the download itself runs only from
     * the grant callback.
     */
    public static void downloadWithPermission(String url, Context context) {
        Runnable onGranted = () -> performDownload(url, context);
        PermissionRequester permissionRequester = new PermissionRequester(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                onGranted,
                storagePermissionRequestCode
        );
        permissionRequester.requestPermissions((AppCompatActivity) context);
    }

    /**
     * Runs the download steps and, on any exception, repeats them once; the retry appends the id
     * but not the URL, so recentNames can end up shorter than recentIds. If the retry also throws,
     * a failure toast is shown.
     */
    private static void performDownload(String url, Context context) {
        // Hides the soft keyboard first when a view has focus; without focus there is no window
        // token to pass.
        View currentView = Objects.requireNonNull((AppCompatActivity) context).getCurrentFocus();
        if (currentView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_appname), Context.MODE_PRIVATE);
            String downloadDir = resolveDownloadDirectory(prefs, context);
            String fileName = File.separator + MediaUtils.createRandomFileName() + getFileExtension(url);
            boolean showNotification = prefs.getBoolean(context.getResources().getString(R.string.pref_notificationdownloader), true);
            // The id is appended before the URL, so on success both lists grow together at the
            // same index.
            MainActivity.recentIds.add(enqueueDownload(context, url, downloadDir + fileName, showNotification));
            MainActivity.recentNames.add(url);
            Toast.makeText(context, R.string.progressstatus, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_appname), Context.MODE_PRIVATE);
                String downloadDir = resolveDownloadDirectory(prefs, context);
                String fileName = File.separator + MediaUtils.createRandomFileName() + getFileExtension(url);
                boolean showNotification = prefs.getBoolean(context.getString(R.string.pref_notificationdownloader), true);
                MainActivity.recentIds.add(enqueueDownload(context, url, downloadDir + fileName, showNotification));
                Toast.makeText(context, R.string.progressstatus, Toast.LENGTH_LONG).show();
            } catch (Exception fallbackError) {
                Toast.makeText(context, "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
