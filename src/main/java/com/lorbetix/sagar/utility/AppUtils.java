/*
 * Static helpers the screens share. API calls go through one AsyncHttpClient to BASE_URL. Answers
 * arrive as Base64, which decodeResponse turns into JSON text, and parseVideos turns a JSON array
 * into VideoItems. Favorite and download events are reported with the device's unique key, and
 * their answers are not read. Downloads are saved in DOWNLOAD_FOLDER on external storage, and
 * shareVideo hands a saved file to the app chosen by a target number that also indexes the two
 * share-target arrays.
 */
package com.lorbetix.sagar.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lorbetix.sagar.video.VideoItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared helpers: the API calls, the download folder, sharing a downloaded video and
 * small view measures.
 */
public class AppUtils {

    /**
     * The API server every call goes to; the one from stubs/ on this machine by default.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    /**
     * The folder under external storage that downloaded videos are saved in.
     */
    public static final String DOWNLOAD_FOLDER = "VideoStatus";

    public static int interstitialCount = 0;
    public static int nativeCount = 0;

    /**
     * Indexed by target number: slot 0 is null so that indexes 1 to 5 match targets, and target 6
     * (the chooser) lies past the end.
     */
    private static final String[] SHARE_TARGET_PACKAGES = {null, "com.whatsapp", "com.instagram.android",
            "com.facebook.katana", "com.bsb.hike", "com.facebook.orca"};
    private static final String[] SHARE_TARGET_NAMES = {null, "WhatsApp", "Instagram", "Facebook", "Hike", "Messenger"};

    /**
     * One client shared by every call.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * POSTs the params to the API path, for example "getLatestVideos/2"; the answer reaches the
     * handler on the calling thread.
     */
    public static void callApi(String path, RequestParams params, ResponseHandlerInterface handler) {
        client.post(BASE_URL + path, params, handler);
    }

    /**
     * Every API answer is the Base64 of a UTF-8 JSON text; this gives back the JSON text.
     */
    public static String decodeResponse(String response) {
        // Android's Base64.decode throws IllegalArgumentException on text that is not Base64, so a
        // malformed answer fails here, before any JSON parsing.
        return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Builds one VideoItem per array element, in order; an empty array gives an empty list.
     */
    public static ArrayList<VideoItem> parseVideos(JSONArray array) throws JSONException {
        ArrayList<VideoItem> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject video = array.getJSONObject(i);
            // VideoID, Title, ThumbImage and VideoPath are required, and a missing one throws
            // JSONException, which fails the whole parse. When absent, Tags and Likes default to
            // the empty string and Timestamp to 0.
            videos.add(new VideoItem.Builder()
                    .setVideoID(video.getString("VideoID"))
                    .setTitle(video.getString("Title"))
                    .setThumbImage(video.getString("ThumbImage"))
                    .setVideoPath(video.getString("VideoPath"))
                    .setTags(video.optString("Tags"))
                    .setLikes(video.optString("Likes"))
                    .setTimestamp(video.optLong("Timestamp"))
                    .build());
        }
        return videos;
    }

    public static void addFavoriteOnServer(String videoId, String uniqueKey) {
        report("addFavorite", videoId, uniqueKey);
    }

    public static void removeFavoriteOnServer(String videoId, String uniqueKey) {
        report("removeFavorite", videoId, uniqueKey);
    }

    public static void reportDownload(String videoId, String uniqueKey) {
        report("downloadVideo", videoId, uniqueKey);
    }

    /**
     * Fire and forget: the answer is not read.
     */
    private static void report(String path, String videoId, String uniqueKey) {
        // The server receives the device's UniqueKey and the VideoID as POST fields.
        RequestParams params = new RequestParams();
        params.put("UniqueKey", uniqueKey);
        params.put("VideoID", videoId);
        // BlackholeHttpResponseHandler discards the answer, success and failure alike.
        callApi(path, params, new BlackholeHttpResponseHandler());
    }

    /**
     * The file for a video's file name in the download folder, or null when the folder can't be
     * made.
     */
    public static File getVideoFile(String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER);
        // mkdirs is tried only when the folder is missing; it fails, giving null, when storage
        // can't be written or a plain file already has that name.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, fileName);
    }

    public static File getFile(String path) {
        // A null path gives null instead of a File.
        return path == null ? null : new File(path);
    }

    /**
     * Shares a downloaded video: target 1 WhatsApp, 2 Instagram, 3 Facebook, 4 Hike, 5 Messenger,
     * 6 any app through a chooser; 0 only downloads, so the file being there is all to say.
     */
    public static void shareVideo(Activity activity, int target, String path) {
        // Target 0 means download only, so the toast says the file is already there and nothing is
        // shared.
        if (target == 0) {
            Toast.makeText(activity, "Video already downloaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // When canShare returns false it has already shown its toast.
        if (!canShare(activity, target)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // A file: Uri of the saved path, from which the receiving app reads the video.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Target 6 has no package, so the chooser lets the user pick any app that accepts video.
        if (target == 6) {
            activity.startActivity(Intent.createChooser(intent, "Share video"));
        } else {
            // Limiting the intent to one package sends it straight to that app, with no chooser.
            intent.setPackage(SHARE_TARGET_PACKAGES[target]);
            activity.startActivity(intent);
        }
    }

    /**
     * False, with a toast naming the app to install, when the target's app is missing.
     */
    public static boolean canShare(Activity activity, int target) {
        // Numbers outside 1 to 5, such as 6 for the chooser, name no app to check, so they pass.
        if (target < 1 || target >= SHARE_TARGET_PACKAGES.length) {
            return true;
        }
        try {
            // A NameNotFoundException from getPackageInfo means the app is not installed; the
            // toast then names the app at the same index of SHARE_TARGET_NAMES.
            activity.getPackageManager().getPackageInfo(SHARE_TARGET_PACKAGES[target], 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "Please install " + SHARE_TARGET_NAMES[target], Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Whether storage may be written; when not, asks for it with the request code.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer arrives in the activity's onRequestPermissionsResult with this request
        // code; returning false here only means the permission is not granted yet.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as unavailable.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The store's page of the package, or its web page where no store app is there.
     */
    public static void openStorePage(Context context, String packageName) {
        try {
            // The store app handles the market: scheme; when none is present, startActivity throws
            // ActivityNotFoundException and the web page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The file's name without its extension, e.g. "/sdcard/VideoStatus/video12.mp4" gives
     * "video12".
     */
    public static String getTitleFromPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with a dot whole, so ".nomedia" stays
        // ".nomedia"; a name with no dot is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static int dpToPx(int dp, Context context) {
        // Scales by screen density: at density 2.0, 16 dp gives 32 px, and at density 1.5, 3 dp
        // gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        // The inverse, also rounded: at density 2.0, 33 px gives 16.5, which rounds to 17 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The theme's selectable background for a list row.
     */
    public static int getItemBackground(Context context) {
        return themeResource(context, android.R.attr.selectableItemBackground);
    }

    /**
     * The theme's selectable background for an icon button.
     */
    public static int getSelectableBackground(Context context) {
        return themeResource(context, android.R.attr.selectableItemBackgroundBorderless);
    }

    private static int themeResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so resourceId is the drawable the theme attribute
        // points to.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
