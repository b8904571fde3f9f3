/*
 * Static helpers for media handling: dp and pixel conversion, download naming and placement, page
 * fetching with regex or JSON extraction, and opening, streaming, sharing, scanning, moving and
 * removing media files. A file's kind is decided only from how its path ends, through isVideoFile,
 * isAudioFile, isImageFile and isPdfFile, and openMedia, streamMedia and shareMedia branch on
 * those tests. From API 24 local files are handed out as content URIs of the '<package>.provider'
 * FileProvider, below that as file: URIs. startDownload and getDownloadDirectory follow
 * DownloadHelper's download path and append to the same MainActivity lists.
 */
package utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MediaUtils {

    public static final String serverUrl = "http://api.example/fb/main.php";

    /**
     * Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp on a 480 dpi screen is 10 * 3 =
     * 30 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Returns 'img_vid' plus a number from 0 to 199999 with no extension, so two calls can give
     * the same name.
     */
    public static String createRandomFileName() {
        Random random = new Random();
        return "img_vid" + random.nextInt(200000);
    }

    /**
     * progress is a percentage of progressMax, and sizes use decimal units. e.g. progress 40 of
     * 2,500,000 gives 1,000,000 and '1.0/2.5MB'; progress 20 of 5000 gives '1.0/5.0Kb'; progress
     * 50 of 100 stays raw as '50/100'.
     */
    public static String formatProgress(int progress, long progressMax) {
        // The int progress is widened to long before the multiply, so large sizes do not overflow
        // int.
        long mProgressValue = (progress * progressMax) / 100;
        if (progressMax >= 1000000) {
            float mprg = mProgressValue / 1000000f;
            float mmax = progressMax / 1000000f;
            return String.format(Locale.ENGLISH, "%.1f", mprg) + "/" + String.format(Locale.ENGLISH, "%.1f", mmax) + "MB";
        } else if (progressMax >= 1000) {
            float kprg = mProgressValue / 1000f;
            float kmax = progressMax / 1000f;
            return String.format(Locale.ENGLISH, "%.1f", kprg) + "/" + String.format(Locale.ENGLISH, "%.1f", kmax) + "Kb";
        } else {
            return mProgressValue + "/" + progressMax;
        }
    }

    /**
     * Same rule as DownloadHelper's folder lookup: "DEFAULT" means none saved, in which case
     * <external storage>/<foldername> is created and written back to pref_dir.
     */
    public static String getDownloadDirectory(Context context, SharedPreferences sharedPreferences) {
        String download = null;
        String downloads = sharedPreferences.getString(context.getResources().getString(R.string.pref_dir), "DEFAULT");
        if (!downloads.equals("DEFAULT")) {
            download = sharedPreferences.getString(context.getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(download).exists()) {
                new File(download).mkdir();
            }
        } else {
            download = Environment.getExternalStorageDirectory().toString() + File.separator + context.getResources().getString(R.string.foldername);
            if (!new File(download).exists()) {
                new File(download).mkdir();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(context.getResources().getString(R.string.pref_dir), download);
            editor.apply();
        }
        return download;
    }

    /**
     * GETs link and returns the body as one string. Throws IOException on connection failure and,
     * through getInputStream, on an HTTP error status; the connection is closed in every case.
     */
    public static String fetchPageContent(String link) throws IOException {
        // Allows the network request on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The permitAll policy stays in force for this thread after the method returns, not only
        // for this request.
        StrictMode.setThreadPolicy(policy);
        URL url = new URL(link);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        // Requests carry a desktop browser user agent and an English language header.
        con.setRequestProperty("USER-AGENT", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;5.0");
        con.setUseCaches(false);
        con.setAllowUserInteraction(false);
        try (InputStream in = con.getInputStream();
             InputStreamReader io = new InputStreamReader(in);
             BufferedReader buff = new BufferedReader(io)) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators, so lines are joined with nothing between them.
            while ((line = buff.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            con.disconnect();
        }
    }

    /**
     * Returns capture group 1 of the first match, or "" when nothing matches. The pattern must
     * contain a capturing group or group(1) throws, and an optional group that did not take part
     * yields null.
     */
    public static String extractFirstMatch(String searchString, String matchPattern) {
        Pattern pattern = Pattern.compile(matchPattern);
        Matcher matcher = pattern.matcher(searchString);
        if (matcher.find())
            return matcher.group(1);
        else
            return "";
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusableView = activity.getCurrentFocus();
        if (focusableView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusableView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Same flow as DownloadHelper.performDownload without the permission request or keyboard
     * hiding: on any exception the steps run once more, and that retry records the id but not the
     * URL.
     */
    public static void startDownload(Context mcontext, String url) {
        final SharedPreferences mPrefs = mcontext.getSharedPreferences(mcontext.getString(R.string.pref_appname), Context.MODE_PRIVATE);
        try {
            String path = getDownloadDirectory(mcontext, mPrefs);
            String sfilename = File.separator + createRandomFileName() + DownloadHelper.getFileExtension(url);
            boolean displayNotification = mPrefs.getBoolean(mcontext.getResources().getString(R.string.pref_notificationdownloader), true);
            MainActivity.recentIds.add(DownloadHelper.enqueueDownload(mcontext, url, path + sfilename, displayNotification));
            MainActivity.recentNames.add(url);
            Toast.makeText(mcontext, R.string.progressstatus, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            try {
                String path = getDownloadDirectory(mcontext, mPrefs);
                String sfilename = File.separator + createRandomFileName() + DownloadHelper.getFileExtension(url);
                boolean displayNotification = mPrefs.getBoolean(mcontext.getResources().getString(R.string.pref_notificationdownloader), true);
                MainActivity.recentIds.add(DownloadHelper.enqueueDownload(mcontext, url, path + sfilename, displayNotification));
                Toast.makeText(mcontext, R.string.progressstatus, Toast.LENGTH_LONG).show();
            } catch (Exception f) {
                Toast.makeText(mcontext, "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the media scanner to index file by broadcast. On API 24 and up the file goes as a
     * FileProvider content URI; any exception, such as FileProvider rejecting a path outside its
     * configured roots, is swallowed.
     */
    public static void scanMediaFile(File file, Context context) {
        try {
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                scanIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            scanIntent.setData(imageUri);
            context.sendBroadcast(scanIntent);
        } catch (Exception e1) {
            e1.getStackTrace();
        }
    }

    /**
     * Copies source into destinationDir under a new random name keeping the source's extension,
     * e.g. 'clip.mp4' becomes 'img_vid1234.mp4', then deletes source when deleteSource is true. A
     * name with no dot makes substring(-1) throw before any file is opened. Deletion happens only
     * after the transfer call returns.
     */
    public static void moveFile(File source, File destinationDir, Boolean deleteSource) throws IOException {
        File mDestfile = new File(destinationDir, createRandomFileName() + source.getName().substring(source.getName().lastIndexOf(".")));
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            outputChannel = new FileOutputStream(mDestfile).getChannel();
            inputChannel = new FileInputStream(source).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            // Closing an already closed channel has no effect, so the second close in finally does
            // nothing more.
            inputChannel.close();
            if (deleteSource) {
                source.delete();
            }
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Deletes the file's rows from the MediaStore: they are looked up with the path passed as a
     * selection parameter, then deleted one by one.
     */
    public static void removeFromMediaStore(File file, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        // The external Files collection covers every media type, so the row is found whatever the
        // file's kind. A null cursor is allowed in try-with-resources and skips both the loop and
        // the close.
        try (Cursor cursor = resolver.query(files, new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(files, cursor.getLong(0)), null, null);
            }
        }
    }

    /**
     * Has the media scanner pick up the file, which adds it to the MediaStore.
     */
    public static void addToMediaStore(File file, Context context) {
        // With no MIME types the scanner infers the type from the file, and with no callback the
        // caller is not told when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Opens a local file in a viewer chosen by extension, tested in the order video, audio, image,
     * PDF; other files do nothing. filePath may be a bare path or a file: URI. Since the intents
     * carry no grant flags, on API 24 and up read and write access is granted to each activity
     * that can handle the intent. The audio branch has no catch, so a missing handler throws to
     * the caller.
     */
    public static void openMedia(String filePath, Activity context) {
        File intentfile = new File(Uri.parse(filePath).getPath());
        Uri intentUri;
        // getUriForFile runs before any branch, so a path outside the provider's roots throws here
        // for every file kind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", intentfile);
        } else {
            intentUri = Uri.fromFile(intentfile);
        }
        if (isVideoFile(filePath)) {
            try {
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(intentUri, "video/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, intentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                // The first installed of three fixed movie-player components becomes the explicit
                // target; with none installed the intent stays implicit.
                if (isPackageInstalled("com.google.android.gallery3d", context)) {
                    viewIntent.setClassName("com.google.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (isPackageInstalled("com.android.gallery3d", context)) {
                    viewIntent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (isPackageInstalled("com.cooliris.media", context)) {
                    viewIntent.setClassName("com.cooliris.media", "com.cooliris.media.MovieView");
                }
                context.startActivity(viewIntent);
            } catch (Exception e) {
                // Retries as a plain implicit intent, e.g. when the named component is missing
                // from the installed package.
                try {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(intentUri, "video/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, intentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    context.startActivity(viewIntent);
                } catch (Exception e1) {
                    Toast.makeText(context, "Sorry, We can't play video, please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else if (isAudioFile(filePath)) {
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(intentUri, "audio/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, intentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            context.startActivity(viewIntent);
        } else if (isImageFile(filePath)) {
            try {
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(intentUri, "image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, intentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                context.startActivity(viewIntent);
            } catch (Exception e) {
                Toast.makeText(context, "Sorry. We can't Display Image. please try again", Toast.LENGTH_LONG).show();
            }
        } else if (filePath.endsWith(".pdf")) {
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(intentUri, "application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, intentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                context.startActivity(viewIntent);
            } catch (Exception e) {
                Toast.makeText(context, "Sorry. We can't Display PDF File. Please Install pdf reader.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts a notification titled imageTitle with imageUrl as its text; tapping it opens aClass
     * with its declared parent activities behind it. The fixed 8 is both the PendingIntent request
     * code and the notification id, so each call replaces the previous notification and its
     * intent.
     */
    public static void showDownloadNotification(String imageTitle, String imageUrl, int iconResId, Activity activity, Class<?> aClass) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                .setSmallIcon(iconResId)
                .setContentTitle(imageTitle)
                .setContentText(imageUrl);
        Intent intent = new Intent(activity, aClass);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
        stackBuilder.addParentStack(aClass);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(8, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(8, mBuilder.build());
    }

    /**
     * attributeName is the event name; itemId, itemName and contentType go in as standard
     * parameters. Nothing is logged while MainActivity.mFirebaseAnalytics is null.
     */
    public static void logAnalyticsEvent(String itemId, String itemName, String attributeName, String contentType) {
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        if (MainActivity.mFirebaseAnalytics != null) {
            MainActivity.mFirebaseAnalytics.logEvent(attributeName, analyticsBundle);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Inverse of dpToPx: 30 px on a 480 dpi screen is 30 / 3 = 10 dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Collects capture group 1 of every non-overlapping match in order; no match gives an empty
     * list. The pattern needs a capturing group, and a group that did not take part adds null.
     */
    public static ArrayList<String> findAllMatches(String html, String regexPattern) {
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(html);
        ArrayList<String> results = new ArrayList<String>();
        while (matcher.find()) {
            results.add(matcher.group(1));
        }
        return results;
    }

    /**
     * Same broadcast as scanMediaFile, but exceptions reach the caller.
     */
    public static void scanMediaFileQuick(File file, Context context) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.sendBroadcast(intent);
    }

    public static void streamMedia(String streamfile, Activity context) {
        if (isVideoFile(streamfile)) {
            try {
                Intent streamIntent = new Intent();
                streamIntent.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    streamIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                streamIntent.setDataAndType(Uri.parse(streamfile), "video/*");
                if (isPackageInstalled("com.google.android.gallery3d", context)) {
                    streamIntent.setClassName("com.google.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (isPackageInstalled("com.android.gallery3d", context)) {
                    streamIntent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (isPackageInstalled("com.cooliris.media", context)) {
                    streamIntent.setClassName("com.cooliris.media", "com.cooliris.media.MovieView");
                }
                context.startActivity(streamIntent);
            } catch (Exception e) {
                try {
                    Intent streamIntent = new Intent();
                    streamIntent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        streamIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    streamIntent.setDataAndType(Uri.parse(streamfile), "video/*");
                    context.startActivity(streamIntent);
                } catch (Exception e1) {
                    Toast.makeText(context, "Sorry, Stream not working properly , but you can download video", Toast.LENGTH_LONG).show();
                }
            }
        } else if (isAudioFile(streamfile)) {
            try {
                Intent streamIntent = new Intent();
                streamIntent.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    streamIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                streamIntent.setDataAndType(Uri.parse(streamfile), "audio/*");
                context.startActivity(streamIntent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Does nothing when the package is absent or has no launcher intent. FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start it.
     */
    public static void launchApp(String packageName, Context context) {
        if (isPackageInstalled(packageName, context.getApplicationContext())) {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Suffix tests are case-sensitive, so 'SONG.MP3' is not treated as audio.
     */
    public static boolean isAudioFile(String audiofile) {
        return audiofile.endsWith(".wma") || audiofile.endsWith(".mp3") || audiofile.endsWith(".ogg") || audiofile.endsWith(".wma") || audiofile.endsWith(".wav") || audiofile.endsWith(".aac") || audiofile.endsWith(".m4a") || audiofile.endsWith(".flac");
    }

    /**
     * Unescapes HTML entities, parses the result as a JSON object and returns the named field;
     * getString turns non-string values into text. Invalid JSON or a missing field returns "".
     */
    public static String getJsonValue(String str, String strField) {

        try {
            str = unescapeHtml(str);
            JSONObject obj = new JSONObject(str);

            return obj.getString(strField);
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Unrecognised extensions start no chooser.
     */
    public static void shareMedia(String filePath, Activity activity) {
        // Builds a share chooser for a local file, picking the MIME type in the order PDF, video,
        // image, audio. The data given to the constructor is replaced by setDataAndType, and the
        // file travels as EXTRA_STREAM, a content URI from API 24 with read access granted through
        // the flags.
        Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse(filePath));
        File intentfile = new File(Uri.parse(filePath).getPath());

        Uri intentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", intentfile);
        } else {
            intentUri = Uri.fromFile(intentfile);
        }
        if (isPdfFile(filePath)) {
            shareIntent.setDataAndType(intentUri, "application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, intentUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share PDF using"));
        } else if (isVideoFile(filePath)) {
            shareIntent.setDataAndType(intentUri, "video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, intentUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share video using"));
        } else if (isImageFile(filePath)) {
            shareIntent.setDataAndType(intentUri, "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, intentUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share Image using"));
        } else if (isAudioFile(filePath)) {
            shareIntent.setDataAndType(intentUri, "audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, intentUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share Audio using"));
        }
    }

    public static boolean isImageFile(String imagefile) {
        return imagefile.endsWith(".png") || imagefile.endsWith(".jpg") || imagefile.endsWith(".gif") || imagefile.endsWith(".tif") || imagefile.endsWith(".bmp") || imagefile.endsWith(".jpeg") || imagefile.endsWith(".webp");
    }

    /**
     * No chooser is wrapped around this intent; with no handler installed, startActivity throws
     * ActivityNotFoundException.
     */
    public static void shareText(String text, Activity activity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(sendIntent);
    }

    public static boolean isPdfFile(String pdffile) {
        return pdffile.endsWith(".pdf");
    }

    /**
     * Case-sensitive like the other type tests; openMedia, streamMedia and shareMedia rely on
     * these suffix lists to pick a branch.
     */
    public static boolean isVideoFile(String videofile) {
        return videofile.endsWith(".mp4") || videofile.endsWith(".avi") || videofile.endsWith(".mov") || videofile.endsWith(".flv") || videofile.endsWith(".qt") || videofile.endsWith(".swf") || videofile.endsWith(".wmv") || videofile.endsWith(".3gp") || videofile.endsWith(".webm") || videofile.endsWith(".mkv") || videofile.endsWith(".rmvb") || videofile.endsWith(".rm") || videofile.endsWith(".mpeg");
    }

    /**
     * Decodes seven fixed entities, e.g. '&#123;&quot;a&quot;:1&#125;' becomes '{"a":1}'.
     * replaceAll takes regexes, but none of these patterns or replacements holds a special
     * character, so each is replaced literally.
     */
    public static String unescapeHtml(String str) {
        String tem;
        tem = str.replaceAll("&#123;", "{");
        tem = tem.replaceAll("&#125;", "}");
        tem = tem.replaceAll("&gt;", ">");
        tem = tem.replaceAll("&lt;", "<");
        tem = tem.replaceAll("&quot;", "\"");
        tem = tem.replaceAll("&apos;", "'");
        // &amp; goes last, so an escaped entity such as "&amp;lt;" is decoded once.
        tem = tem.replaceAll("&amp;", "&");

        return tem;
    }
}
