/*
 * Shows one video with its thumbnail, player, download and share controls, a list of related
 * videos and a native banner ad, and rebinds all of these when a related video is picked. onCreate
 * finds the views and calls refreshVideoDetails, which sets up the thumbnail, the buttons,
 * download progress tracking and the related-video request; a related pick swaps currentVideo and
 * runs it again. Download and share taps go through downloadOrShare with an action id, behind a
 * shared clickLocked debounce and a storage permission check whose grant re-enters the same
 * method. A file already on storage is shared at once; otherwise a download starts, and a later
 * broadcast to downloadShareReceiver shares it. Playback prefers a complete local copy and awards
 * points once per selected video, while an orientation sensor listener, onBackPressed and
 * onConfigurationChanged switch between a portrait layout and a full-screen landscape one.
 */
package com.lorbetix.sagar.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextResponseHandler;
import com.lorbetix.sagar.Download.DownloadCallback;
import com.lorbetix.sagar.Download.DownloadIntentService;
import com.lorbetix.sagar.Download.DownloadManager;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.adapter.VideoListAdapter;
import com.lorbetix.sagar.video.VideoItem;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Airforce extends BaseActivity {
    private View headerContainer;
    private View scrollContainer;
    private LinearLayout shareLayout;
    private RecyclerView relatedRecycler;
    /**
     * Shared by every download and share button: a tap sets it and unlockClicksAfter clears it 500
     * ms (download) or 2000 ms (shares) later, so a quick second tap on any of them is ignored
     * instead of starting a second download or share.
     */
    private boolean clickLocked = false;
    /**
     * The same list instance is handed to relatedAdapter in onCreate, so it is changed in place
     * (cleared on a related pick, appended to by loadRelatedVideos) and never replaced; each
     * change needs notifyDataSetChanged before the list shows it.
     */
    private ArrayList<VideoItem> relatedVideos = new ArrayList<>();
    private ImageView playIcon;
    private VideoListAdapter relatedAdapter;
    /**
     * The video on screen: taken from saved state or the intent in onCreate, replaced when a
     * related item is picked, and saved in onSaveInstanceState. Nearly every method reads it, so
     * it must be set before refreshVideoDetails first runs.
     */
    private VideoItem currentVideo;
    private TextView titleText;
    private ProgressBar relatedProgressBar;
    private ImageView downloadButton;
    private ImageView whatsappButton;
    ProgressBar loadingProgressBar;
  private View shareActionView;
    private View progressLayout;
    private NumberProgressBar downloadProgressBar;
    private ImageView cancelButton;
    private Toolbar toolbar;


    private ImageView thumbImage;


    private VideoView videoView;


    private AppPrefs prefs;


    /**
     * Last orientation seen by the sensor listener, as an ActivityInfo constant. It starts at 0,
     * the value of SCREEN_ORIENTATION_LANDSCAPE, so the first portrait reading counts as a change
     * from landscape.
     */
    private int orientationState;
    /**
     * The ad most recently requested; loadNativeBannerAd destroys and replaces it, and onAdLoaded
     * compares against it so a late load of an older ad is not shown.
     */
    private NativeBannerAd nativeBannerAd;
    /**
     * Kept in a field so onDestroy can remove this same listener instance from DownloadManager.
     */
    private DownloadIntentService.DownloadListener downloadListener;
    private OrientationEventListener orientationListener;
    private LinearLayout adLayout;
    private RelativeLayout adContainer;

    /**
     * Builds the banner from a loaded ad: drops any earlier view binding, inflates the layout into
     * adContainer, fills the title, social context, sponsored label and call to action, then
     * registers the title and button as the clickable parts. loadNativeBannerAd empties the
     * container before each request, so repeated loads do not stack layouts.
     */
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
         adContainer= findViewById(R.id.AdmobFBBanner);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
         adLayout = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout,
                adContainer, false);
        // Inflated with attachToRoot false so the layout params come from adContainer, then added
        // here explicitly.
        adContainer.addView(adLayout);

        // Add the AdChoicesView
        RelativeLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        // Index 0 puts the choices view first inside its container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the row's size when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adLayout, nativeAdIcon, clickableViews);

    }

    /**
     * A share tapped before the video was downloaded: the service says when the file is there, and
     * it goes to the target tapped.
     */
    private final BroadcastReceiver downloadShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries only a file name, which is resolved to a File through
            // AppUtils.getVideoFile; the "action" extra (0 when absent) picks the share target
            // with the same ids as downloadOrShare. Nothing happens if the file is missing.
            File file = AppUtils.getVideoFile(intent.getStringExtra("file_name"));
            if (file != null && file.exists()) {
                AppUtils.shareVideo(Airforce.this, intent.getIntExtra("action", 0), file.getAbsolutePath());
            }
        }
    };

    /**
     * True until the current video completes once; onCompletion clears it and a related pick sets
     * it again, so replays of the same video add no points.
     */
    boolean pointsPending=true;

    /**
     * Returns true only when storage writes are already allowed, which is every case below API 23
     * because the permission is then granted at install. Otherwise it shows a rationale dialog, a
     * settings dialog or a direct request and returns false; id is used as the request code, so
     * onRequestPermissionsResult can rerun downloadOrShare with the same action once the
     * permission is granted.
     */
    private boolean checkStoragePermission(final Activity context, final int id) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // A rationale is due when the user denied earlier without blocking further
                // prompts, so the dialog explains and then asks again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    alertBuilder.setTitle("Need Storage Permission");
                    alertBuilder.setMessage("This app needs storage permission.");
                    alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertBuilder.show();
                } else if (prefs.getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Permission was asked before and is now denied: send the user to the app settings
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            showToast("Go to Permissions to Grant Storage");
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // First request: no rationale is due and the flag has not been set yet.
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
                }

                // Set on every path, even while a dialog is still open or after it is cancelled.
                // From then on, a denial with no rationale due is treated as blocked and leads to
                // the settings dialog, since a plain request would be refused without a prompt.
                prefs.setFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                return false;
            }
        }
        return true;
    }

    /**
     * Single entry for the download button (id 0) and the share buttons (ids 1 to 6). It stops
     * early while this video is downloading. The local file name is the video path after its last
     * '/', e.g. ".../clips/a.mp4" gives "a.mp4"; a path with no '/' gives lastIndexOf -1, so the
     * whole path is used. An existing file is shared at once; otherwise the download is reported,
     * started with the same id, and the progress row is shown at 0.
     */
    private void downloadOrShare(int id) {
        if (checkStoragePermission(this, id)) {
            if (AppUtils.canShare(this, id)) {
                if (DownloadManager.isDownloading(currentVideo.getVideoID())) {
                    showToast("Please wait until video download");
                    return;
                }
                File downloadedOne = AppUtils.getVideoFile(currentVideo.getVideoPath().substring(currentVideo.getVideoPath().lastIndexOf('/') + 1));
                if (downloadedOne != null && downloadedOne.exists()) {
                    // The share path is rebuilt from external storage, DOWNLOAD_FOLDER and the
                    // same file name, rather than taken from the File checked just above.
                    File path = new File(Environment.getExternalStorageDirectory() +
                            File.separator + AppUtils.DOWNLOAD_FOLDER);
                    String videoFilePath = path.getAbsolutePath() + "/" + currentVideo.getVideoPath().substring(currentVideo.getVideoPath().lastIndexOf('/') + 1);


                    Log.e("Share:",videoFilePath+"");
                    AppUtils.shareVideo(this, id, videoFilePath);
                } else {
                    // The id goes to DownloadManager with the video, so the finished download can
                    // be shared to the same target through downloadShareReceiver.
                    AppUtils.reportDownload(currentVideo.getVideoID(), prefs.getUniqueKey());
                    DownloadManager.startDownload(currentVideo, id);
                    progressLayout.setVisibility(View.VISIBLE);
                    downloadProgressBar.setProgress(0);
                }

            }
        }
    }

    /**
     * The Handler is bound to the calling thread, the main thread for the click listeners, so the
     * flag is cleared on that same thread after duration milliseconds.
     */
    private void unlockClicksAfter(int duration) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, duration);
    }

    // Removes share buttons until the row fits into the screen width.
    private void fitShareButtons(final int count) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The available width is the display width less 16dp, and each button is budgeted at 40dp
        // plus 16dp. Example: 6 buttons need 336dp; on a 360dp-wide display the limit is 344dp and
        // all stay, while on 320dp the limit is 304dp, so one child is removed and 5 buttons
        // (280dp) fit. Each pass removes the second-to-last child, so the last child stays.
        int maxShareWidth = size.x - AppUtils.dpToPx(16, getApplicationContext());
        int shareWidth = calculateButtonsWidth(count);
        Log.d("width", "Screen : " + maxShareWidth + "   Layout : " + shareWidth);
        if (shareWidth > maxShareWidth) {
            shareLayout.removeViewAt(shareLayout.getChildCount() - 2);
            fitShareButtons(count - 1);
        } else {
            Log.d("width", "complete");
        }
    }

    /**
     * Arithmetic on count alone; the real views are not measured.
     */
    private int calculateButtonsWidth(final int count) {
        return count * AppUtils.dpToPx(40, getApplicationContext()) +
                count * AppUtils.dpToPx(16, getApplicationContext());
    }

    /**
     * Angles are degrees from OrientationEventListener: 0 to 44 and 316 to 359 count as portrait,
     * so 30 is portrait and 90 is not. The unknown value -1, reported when the device lies flat,
     * is also below 45 and counts as portrait.
     */
    private boolean isPortraitAngle(int deviceAngle) {
        return (deviceAngle < 45 || deviceAngle > 315);
    }

    /**
     * Resets the player to its thumbnail state and rebinds everything to currentVideo. Runs from
     * onCreate and whenever a related video is picked, so all views and prefs must
     * already be assigned.
     */
    private void refreshVideoDetails() {

        videoView.setVisibility(View.INVISIBLE);
        thumbImage.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);

        progressLayout.setVisibility(View.GONE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(0);

        // Runs before new data arrives, so a list just cleared by a related pick is redrawn empty
        // instead of showing the previous video's items.
        relatedAdapter.notifyDataSetChanged();


        titleText.setText(currentVideo.getTitle());

        setupThumbnail();
        setupDownloadButton();
        setupShareButtons();

        // Posted so the fitting runs on a later pass of the main loop, with the row's child count
        // as it is at that moment.
        shareLayout.post(new Runnable() {
            @Override
            public void run() {
                fitShareButtons(shareLayout.getChildCount());
            }
        });

        // Coming back to a video that is still downloading shows its progress row again after it
        // was hidden above.
        if (DownloadManager.isDownloading(currentVideo.getVideoID())) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        loadRelatedVideos();

        // The listener is replaced on every refresh; it reads the currentVideo and relatedVideos
        // fields when tapped, not values captured here.
        relatedAdapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // A fresh ad is requested on each pick, and any failure is swallowed so it cannot
                // block the switch.
                try {
                    loadNativeBannerAd();
                }catch (Exception e){

                }
                try {
                    VideoItem selected = relatedVideos.get(position);
                    // Picking the video already shown, or an item without an id, changes nothing.
                    if (selected != null && selected.getVideoID() != null &&
                            !selected.getVideoID().equals(currentVideo.getVideoID())) {
                        pointsPending=true;
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }
                        // Order matters here: playback is stopped and reset before currentVideo
                        // changes, and the list is cleared before refreshVideoDetails so
                        // loadRelatedVideos appends to an empty list rather than after the old
                        // items.
                        videoView.reset();
                        currentVideo = selected;
                        relatedVideos.clear();
                        refreshVideoDetails();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


    }

    /**
     * Header height is width / 1.78, close to 16:9: a 1080 px wide display gives 606 px after the
     * int cast. The LayoutParams object is edited in place. Glide loads the thumbnail with the
     * application context, so the request is not tied to this activity's lifecycle.
     */
    private void setupThumbnail() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = (int) (displayMetrics.widthPixels / 1.78);
        Glide.with(getApplicationContext())
                .load(currentVideo.getThumbImage())
                .centerCrop().crossFade()
                .into(thumbImage);
    }

    /**
     * Picks the icon from whether the local file exists, then wires the download, quick-share and
     * cancel buttons, registers a listener so a download started later gets a progress callback,
     * and attaches one now if a download is already running. It runs again after a download
     * finishes or is cancelled, which refreshes the icon and rebinds all of these.
     */
    private void setupDownloadButton() {
        File downloadedOne = AppUtils.getVideoFile(currentVideo.getVideoPath().substring(currentVideo.getVideoPath().lastIndexOf('/') + 1));
        if (downloadedOne != null && downloadedOne.exists()) {
            downloadButton.setImageResource(R.drawable.ic_download_complete);
        } else {
            downloadButton.setImageResource(R.drawable.ic_download_1);
        }
        downloadButton.setBackgroundResource(AppUtils.getSelectableBackground(this));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    // The download button uses id 0 and the shorter 500 ms lock; the quick-share
                    // button below uses id 1 and 2000 ms.
                    downloadOrShare(0);
                    unlockClicksAfter(500);
                }
            }
        });

        whatsappButton.setBackgroundResource(AppUtils.getSelectableBackground(this));
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    downloadOrShare(1);
                    unlockClicksAfter(2000);
                }
            }
        });

        cancelButton.setBackgroundResource(AppUtils.getSelectableBackground(this));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while this video is downloading. The partly written file is deleted so
                // later checks for an existing file, the icon and the playback source, do not take
                // it as complete.
                if (DownloadManager.isDownloading(currentVideo.getVideoID())) {
                    DownloadManager.cancelDownload(currentVideo.getVideoID());
                    progressLayout.setVisibility(View.GONE);
                    downloadProgressBar.setProgress(0);
                    File file = AppUtils.getVideoFile(currentVideo.getVideoPath().substring(currentVideo.getVideoPath().lastIndexOf('/') + 1));
                    System.out.println("VideoDetail..................CAF..." +file);
                    if(file!=null&&file.exists()){
                    file.delete();
                    }
                    setupDownloadButton();
                }
            }
        });
        // A new listener is registered on every setup; onDestroy removes whichever one this field
        // holds last.
        downloadListener = new DownloadIntentService.DownloadListener() {
            @Override
            public void onDownloadStarted(VideoItem video) {
                trackDownloadProgress();
            }
        };
        DownloadManager.setDownloadListener(downloadListener);
        trackDownloadProgress();

    }

    /**
     * Does nothing unless DownloadManager has an entry for this video. It then shows the progress
     * row and sets a callback on that download: progress updates the bar only while the row is
     * visible, so updates arriving after a cancel hid it are ignored, and finishing hides the row
     * and reruns setupDownloadButton to show the completed icon.
     */
    private void trackDownloadProgress() {
        System.out.println("VideoDetail....................ini." + currentVideo.getVideoID());

        if (DownloadManager.getDownloads().containsKey(currentVideo.getVideoID())) {
            System.out.println("VideoDetail....................ini." + currentVideo.getVideoID());
            progressLayout.setVisibility(View.VISIBLE);
            DownloadManager.getDownload(currentVideo.getVideoID())
                    .setCallback(new DownloadCallback() {
                        @Override
                        public void onFinished() {
                            progressLayout.setVisibility(View.GONE);
                            setupDownloadButton();
                        }

                        @Override
                        public void onProgress(int progressPercent) {
                            if (progressLayout.getVisibility() == View.VISIBLE) {
                                downloadProgressBar.setProgress(progressPercent);
                                System.out.println("VideoDetail....progress..." + progressPercent);
                            }
                        }
                    });
           }
    }

    /**
     * Each target button passes its own id to downloadOrShare: 6 for the general share action,
     * then 1, 2, 3, 5 and 4 for the other targets, all with the 2000 ms lock. Id 1 is also used by
     * whatsappButton in setupDownloadButton. An exception at any button skips the listeners after
     * it.
     */
    private void setupShareButtons() {
        try {
            shareActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(6);
                        unlockClicksAfter(2000);
                    }
                }
            });
            findViewById(R.id.imgWhtasAppAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(1);
                        unlockClicksAfter(2000);
                    }
                }
            });

            findViewById(R.id.imgInstragramAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(2);
                        unlockClicksAfter(2000);
                    }
                }
            });

            findViewById(R.id.imgFacebookAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(3);
                        unlockClicksAfter(2000);
                    }
                }
            });

            findViewById(R.id.imgMessengerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(5);
                        unlockClicksAfter(2000);
                    }
                }
            });


            findViewById(R.id.imgHikeAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(4);
                        unlockClicksAfter(2000);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner, then sends UniqueKey and VideoID to the getVideoById/1 endpoint. The
     * response text goes through AppUtils.decodeResponse before JSON parsing; when "success" reads
     * "true", the "related" array is parsed and appended to relatedVideos. onFinish hides the
     * spinner and redraws the list after success or failure.
     */
    private void loadRelatedVideos() {

        relatedProgressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("UniqueKey", prefs.getUniqueKey());
        params.put("VideoID", currentVideo.getVideoID());


         AppUtils.callApi("getVideoById/1", params, new TextResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                relatedProgressBar.setVisibility(View.GONE);
                relatedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String response) {
                try {
                    JSONObject resObj = new JSONObject(AppUtils.decodeResponse(response));
                    if (resObj.getString("success").equals("true")) {
                        JSONArray videos = resObj.getJSONArray("related");
                        relatedVideos.addAll(AppUtils.parseVideos(videos));
                    } else {

                         showToast("Done");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                     showToast("Failed To load Related videos.");
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String errorResponse, Throwable error) {
                error.printStackTrace();

                 showToast("Failed To load Related videos.");
            }
        });
    }
    /**
     * Empties the container and destroys the previous ad before requesting a new one with the
     * placement id from resources. The listener shows an ad only if it is still the current one,
     * so when picks come quickly only the latest request is displayed. The try around
     * removeAllViews covers a container that is not found.
     */
    private void loadNativeBannerAd() {
        try{
            adContainer.removeAllViews();
        }catch (Exception e){
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        nativeBannerAd = new NativeBannerAd(Airforce.this, getString(R.string.fb_nativeBanner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                showNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }
    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // In landscape the first back press only forces portrait; in portrait it closes the
        // screen. The forced portrait holds until the sensor listener sees the device turned
        // upright and requests SCREEN_ORIENTATION_USER again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs for the configuration changes this activity handles itself. Portrait shows the
        // toolbar, leaves full screen and restores the header to width / 1.78; landscape hides the
        // toolbar, goes full screen and stretches the header in both directions so the player
        // fills the screen.
        super.onConfigurationChanged(newConfig);
        Log.d("myOri", "" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);



            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            lp.height = (int) (displayMetrics.widthPixels / 1.78);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            // Each branch clears the other branch's flag first, so FULLSCREEN and
            // FORCE_NOT_FULLSCREEN are never both set by this method.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avd);
        adContainer= findViewById(R.id.AdmobFBBanner);

        // Registered before any download can start, so a share broadcast meant for this screen is
        // not missed; onDestroy unregisters it.
        registerReceiver(downloadShareReceiver, new IntentFilter("com.example.videoapp.UI.Airforce"));




        // On recreation the saved video wins over the intent extra, so a related video picked
        // earlier stays on screen.
        if (savedInstanceState != null) {
            currentVideo = (VideoItem) savedInstanceState.getSerializable("video_id");
        } else {
            currentVideo = (VideoItem) getIntent().getSerializableExtra("video_id");
           }


        // Runs before prefs and most views exist; it only needs adContainer, found just above.
        loadNativeBannerAd();




        toolbar = findViewById(R.id.toolbar);
        toolbar.bringToFront();


        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Video Status");

        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // prefs must exist before refreshVideoDetails, which sends the unique key with the related
        // request.
        prefs = new AppPrefs(this);
        headerContainer = findViewById(R.id.layoutHeaderContainer);
        scrollContainer = findViewById(R.id.layoutScrollContainer);
        shareLayout = (LinearLayout) findViewById(R.id.layoutShare);
        relatedRecycler = (RecyclerView) findViewById(R.id.recyclerViewRelated);
        thumbImage = (ImageView) findViewById(R.id.imageViewThumbDetails);
        videoView = (VideoView) findViewById(R.id.mVideoView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        playIcon = (ImageView) findViewById(R.id.imgPlayIco);
        titleText = (TextView) findViewById(R.id.txtVideoTitleDetails);
        relatedProgressBar = (ProgressBar) findViewById(R.id.progressBarRelated);
        downloadButton = (ImageView) findViewById(R.id.imgDownloadVideoDetails);
        whatsappButton = (ImageView) findViewById(R.id.imgShareWhatsapp);
        progressLayout = findViewById(R.id.layoutProgress);
        downloadProgressBar = (NumberProgressBar) findViewById(R.id.progressBarDownloadNumber);
        cancelButton = (ImageView) findViewById(R.id.imgCancelDownload);
        shareActionView = findViewById(R.id.imgShareAction);
        // The adapter gets relatedVideos itself, not a copy, so later changes to the list reach
        // it.
        relatedAdapter = new VideoListAdapter(this, relatedVideos);
        relatedRecycler.setAdapter(relatedAdapter);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Every field that refreshVideoDetails reads is assigned by this point.
        refreshVideoDetails();
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                // Only logs the space below the scroll container in dp; nothing reads the value.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int[] location = new int[2];
                scrollContainer.getLocationOnScreen(location);
                Log.d("myDp", "" + AppUtils.pxToDp(displayMetrics.heightPixels - location[1], getApplicationContext()));
            }
        });

        // Listen for video playback errors
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // On a playback error the screen goes through onBackPressed, which returns to
                // portrait in landscape and closes the screen in portrait, and the thumbnail state
                // is put back.
                Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                onBackPressed();
                thumbImage.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Award 5 points once per opened video
                if (pointsPending){
                    pointsPending=false;
                    // Example: 20 points become 25 on the first completion; replaying the same
                    // video leaves 25.
                    prefs.setPoints(prefs.getPoints() + 5);
                }


                // After playback the thumbnail and play icon cover the player again, ready for
                // another tap.
                thumbImage.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);

                videoView.setVisibility(View.INVISIBLE);

            }
        });

        // Releases the requested orientation whenever the device is turned between portrait and landscape
        orientationListener = new OrientationEventListener(getApplicationContext()) {
            @SuppressLint("WrongConstant")
            @Override
            public void onOrientationChanged(int orientation) {

                // A reading outside the portrait range while portrait was last recorded, or the
                // reverse, records the new state and requests SCREEN_ORIENTATION_USER. That lifts
                // an orientation forced by onBackPressed and lets the system rotate with the
                // device. Readings that keep the same state do nothing, so one request is made per
                // turn.
                if(!isPortraitAngle(orientation)&&orientationState==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }else if(isPortraitAngle(orientation)&&orientationState==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    orientationState= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        };
        // Without a usable sensor the listener is never enabled and orientationState stays at its
        // start value.
        if(orientationListener.canDetectOrientation()){
            orientationListener.enable();
        }


        // Tapping the thumbnail starts playback: the player is stopped and reset, the thumbnail
        // hidden, the source chosen and set, and start waits for onPrepared.
        findViewById(R.id.imageViewThumbDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(videoView.isPlaying()){
                    videoView.pause();
                }
                videoView.reset();
                thumbImage.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);


                // A local copy is used only when it exists, is not empty and is no longer being
                // downloaded, so a partly written file is skipped.
                File downloadedOne = AppUtils.getVideoFile(currentVideo.getVideoPath().substring(currentVideo.getVideoPath().lastIndexOf('/') + 1));
                Uri videoUrl;
                if (downloadedOne != null && downloadedOne.exists() && downloadedOne.length() > 0
                        && !DownloadManager.isDownloading(currentVideo.getVideoID())) {
                    videoUrl = Uri.fromFile(downloadedOne);
                } else {
                    String encodedUrl = currentVideo.getVideoPath();
                    try {
                        // Only the file name is encoded. Example: ".../my video.mp4" becomes
                        // ".../my%20video.mp4": URLEncoder's '+' for a space would be a plus in a
                        // path. Java always supports UTF-8, so the catch keeps the raw path only in
                        // theory.
                        encodedUrl = currentVideo.getVideoPath().substring(0, currentVideo.getVideoPath().lastIndexOf("/")) + "/" +
                                URLEncoder.encode(currentVideo.getVideoPath().substring(currentVideo.getVideoPath().lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    videoUrl = Uri.parse(encodedUrl);
                    Log.d("myVideoPathDecoded", encodedUrl);
                }

                System.out.println("myVideoPathDecoded.................................." + videoUrl);


                // Aspect-ratio measuring with FIT_CENTER keeps the whole frame visible inside the
                // header.
                videoView.setVideoURI(videoUrl);
                 videoView.setMeasureBasedOnAspectRatioEnabled(true);
                videoView.setScaleType(ScaleType.FIT_CENTER);

                // start waits for onPrepared because the source is not ready right after
                // setVideoURI.
                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        videoView.start();
                     }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(downloadShareReceiver);
        videoView.release();
        // What still holds this screen: the sensor, the download listener, the ad.
        orientationListener.disable();
        DownloadManager.removeDownloadListener(downloadListener);
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so in landscape it first returns to
        // portrait just like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops playback while the screen is not in front; the player keeps its
        // source until reset or release.
        if(videoView.isPlaying()){
            videoView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is the action id given to checkStoragePermission, so after a grant the same
        // download or share runs again. The current permission state is read rather than
        // grantResults, and a denial does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            downloadOrShare(requestCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current video, possibly a related pick, under the key onCreate reads back.
        outState.putSerializable("video_id", currentVideo);
        super.onSaveInstanceState(outState);
    }
}
