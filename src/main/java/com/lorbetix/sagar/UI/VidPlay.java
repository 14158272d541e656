/*
 * Plays one video, either from a finished local copy or by streaming it, and lets the user
 * download and share it, browse related videos and earn a small point reward. onCreate binds views
 * and listeners, then showVideoDetails fills the title, download and share controls and related
 * list, and loadVideo starts playback. Picking a related item replaces the shared `video` field
 * and runs showVideoDetails again. Every download or share button goes through downloadOrShare
 * with an action code, which waits for storage permission and then either hands an existing file
 * to AppUtils.shareVideo or starts a DownloadManager download whose progress observeDownload
 * mirrors on screen. A 15-second countdown started on each playback ends in handleExitRequest,
 * which credits points to AppPrefs; until then leaving takes two back presses.
 */
package com.lorbetix.sagar.UI;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextResponseHandler;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.Download.DownloadCallback;
import com.lorbetix.sagar.Download.DownloadIntentService;
import com.lorbetix.sagar.Download.DownloadManager;
import com.lorbetix.sagar.adapter.VideoListAdapter;
import com.lorbetix.sagar.video.VideoItem;
import com.lorbetix.sagar.utility.DonutProgress;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class VidPlay extends BaseActivity {

    private VideoListAdapter adapter;
    private ImageView thumbnail;
    private ImageView cancelDownloadButton;
    private ImageView downloadImage, playIcon, shareAction, shareWhatsapp;
    /**
     * One debounce flag shared by every download and share button: a click sets it, and
     * delayClickUnlock clears it after 500 or 2000 ms. While it is set, a tap on any of these
     * buttons is ignored, not just the one tapped.
     */
    private boolean clickLocked = false;
    private View headerContainer;
    private View progressLayout, scrollContainer;
    private LinearLayout shareLayout;
    /**
     * The adapter wraps this same list object (see onCreate). It is only mutated in place with
     * clear and addAll, each followed by notifyDataSetChanged, and is never reassigned.
     */
    private ArrayList<VideoItem> relatedVideos = new ArrayList<>();
    /**
     * The current item. It comes from the saved state or the Intent extra "video_id", and is
     * replaced when a related item is picked. Click handlers read it at click time, so they always
     * act on the video now shown.
     */
    private VideoItem video;
    private AppPrefs prefs;
    private NumberProgressBar downloadProgressNumber;
    private ProgressBar relatedProgress;
    private RecyclerView relatedRecyclerView;
    /**
     * Starts as 0, which equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so the first
     * portrait-angle reading from the sensor flips it to portrait.
     */
    private int orientationState;
    private Toolbar toolbar;
    private TextView titleText;
    private VideoView videoView;
    private DonutProgress pointProgress;
    private LinearLayout shareView, downloadLayout;
    /**
     * False at start, so the first tap on fabShare opens the menu.
     */
    private boolean fabMenuOpen;
    private ImageView downloadButton, backButton;
    private Animation fabOpenAnimation, fabCloseAnimation;
    private NativeBannerAd nativeBannerAd;
    private InterstitialAd interstitialAd;
    private DownloadIntentService.DownloadListener downloadListener;
    private OrientationEventListener orientationEventListener;
    private RelativeLayout nativeAdContainer;
    private LinearLayout nativeAdLayout;
    FloatingActionButton fabShare;
    FloatingActionButton fabWhatsApp;
    FloatingActionButton fabMore;
    CountDownTimer rewardTimer;
    Activity activity;
    ProgressBar loadingProgress, downloadProgress;
    boolean videoChanged = true;
    /**
     * Once true, back finishes at once and later playbacks no longer start the countdown.
     */
    private boolean rewardCredited = false;
    /**
     * True only during the 2-second window after a first back press that did not credit the
     * reward.
     */
    boolean backPressedOnce = false;


    /**
     * Rebuilds the banner view for a loaded ad. It unbinds the ad from any earlier view, empties
     * the container, inflates a fresh layout, fills it from the ad's metadata and registers the
     * clickable parts. It is called only from onAdLoaded, and only for the ad that is still
     * current.
     */
    private void showNativeAd(NativeBannerAd nativeBannerAd) {
        // Unbinds the ad from the previous inflated layout before that layout is dropped by
        // removeAllViews below.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        // Each video switch loads a new banner, so clearing first makes the new one replace the
        // old one instead of stacking under it.
        nativeAdContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(VidPlay.this);
        // Inflate the Ad view.
        nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdLayout);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(VidPlay.this, nativeBannerAd, true);
        // Index 0 puts the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsorLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // when there is no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsorLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button forward clicks to the ad; the icon view is passed
        // separately so the ad can fill it with its icon.
        nativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews);
    }


    /**
     * Returns true only when write-storage permission is already held, or when the SDK is below M,
     * where permissions are granted at install. Otherwise it starts one of three request paths and
     * returns false. The request code is the caller's action code, so onRequestPermissionsResult
     * can rerun the same action. For example, a shareWhatsapp tap calls downloadOrShare(1), which
     * calls requestPermissions with code 1; on grant, downloadOrShare(1) runs again.
     */
    private boolean checkStoragePermission(final Activity activity, final int requestCode) {

        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {

                // The rationale path is taken when the system reports that the user denied the
                // permission before but may still be asked.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            android.support.v4.app.ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (prefs.getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Permission was asked before and can no longer be requested: point to app settings.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Opens this app's details page in system settings, the only place
                            // left to grant the permission once the system stops showing its
                            // dialog.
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
                    // First request: no rationale is due and the flag below has not yet been set.
                    android.support.v4.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode);
                }
                // The flag is set after any of the three paths. A later call with no rationale
                // therefore goes to the settings dialog instead of asking directly.
                prefs.setFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            } else {
                granted = true;
            }
        } else {
            granted = true;
        }
        return granted;
    }

    /**
     * Rechecks the permission itself instead of reading grantResults, and on a grant reruns
     * downloadOrShare with the request code as its action code. On a denial nothing further
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadOrShare(requestCode);
        }
    }

    /**
     * Action codes in use: 0 from downloadImage; 1 from shareWhatsapp, fabWhatsApp and
     * imgWhtasAppAction; 2 to 5 from the other share icons; 6 from shareAction, fabMore and
     * downloadButton. The code is passed unchanged to AppUtils.shareVideo or
     * DownloadManager.startDownload.
     */
    private void downloadOrShare(int actionCode) {

        if (!checkStoragePermission(this, actionCode))
            return;

        // Stops a second download of the same ID, and stops the sharing of a file that is still
        // being written.
        if (DownloadManager.isDownloading(video.getVideoID())) {
            showToast("Please wait until video download");
            return;
        }

        // Takes the last path segment as the file name: ".../v/clip 1.mp4" gives "clip 1.mp4".
        // With no '/', lastIndexOf returns -1, and -1 + 1 = 0 yields the whole path.
        String videoFileName = video.getVideoPath()
                .substring(video.getVideoPath().lastIndexOf('/') + 1);

        File videoFile = AppUtils.getVideoFile(videoFileName);
        if (videoFile != null && videoFile.exists()) {
            // The shared path is built from the external storage root plus
            // AppUtils.DOWNLOAD_FOLDER and the file name, independently of videoFile, for example
            // <root>/<folder>/clip 1.mp4.
            File rootDirectory = new File(Environment.getExternalStorageDirectory()
                    + File.separator + AppUtils.DOWNLOAD_FOLDER);
            String videoFilePath = rootDirectory.getAbsolutePath() + "/" + videoFileName;


            Log.e("Share:", "" + videoFilePath);


            AppUtils.shareVideo(this, actionCode, videoFilePath);

        } else {
            // The download is reported with this device's unique key before it starts.
            AppUtils.reportDownload(video.getVideoID(), prefs.getUniqueKey());
            // Starting fires the DownloadListener registered in setupDownloadButtons, which calls
            // observeDownload to attach the progress callback.
            DownloadManager.startDownload(video, actionCode);

            // Shows the progress row at 0 straight away, before the first progress callback
            // arrives.
            progressLayout.setVisibility(View.VISIBLE);
            downloadProgressNumber.setProgress(0);
        }
    }

    /**
     * Posts on a new Handler bound to the calling thread's looper, the main thread for every click
     * here, so the flag is cleared on the UI thread. Any pending unlock clears the flag no matter
     * which button set it.
     */
    private void delayClickUnlock(int milliSeconds) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, milliSeconds);
    }

    /**
     * Removes share buttons until they fit on one row. It compares the width n buttons need with
     * the screen width minus 16dp; when that is too wide, it drops one child and retries with n -
     * 1. Example at 360dp: 344dp is available and each button takes 56dp, so 7 buttons need 392dp
     * and one is removed, then 6 need 336dp and it stops. Removed views stay removed.
     */
    private void fitShareButtons(int shareButtons) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenWidth = size.x - AppUtils.dpToPx(16, getApplicationContext());
        int shareWidth = shareLayoutWidth(shareButtons);


        Log.d("width", "Screen : " + screenWidth + "   Layout : " + shareWidth + "");

        if (shareWidth > screenWidth) {
            // Removes the second-to-last child, so the last child of shareLayout always stays in
            // place.
            shareLayout.removeViewAt(shareLayout.getChildCount() - 2);
            fitShareButtons(shareButtons - 1);
        } else
            Log.d("width", "complete");
    }

    /**
     * Each button is counted as 40dp plus 16dp of spacing, converted to px: 5 buttons give 5 × 56
     * = 280dp.
     */
    private int shareLayoutWidth(int sharingButtons) {
        return sharingButtons * AppUtils.dpToPx(40, getApplicationContext()) +
                sharingButtons * AppUtils.dpToPx(16, getApplicationContext());
    }

    /**
     * Portrait means within 45° of upright on either side: 30 and 330 count as portrait, 90 and
     * 270 do not. OrientationEventListener reports -1 when the device lies flat, and -1 < 45 also
     * counts as portrait.
     */
    private boolean isPortraitAngle(int angle) {
        return angle < 45 || angle > 315;
    }

    /**
     * Stops any current playback, swaps the thumbnail for the player and picks a source. It uses
     * the local file when that file exists, is non-empty and is not being downloaded; otherwise it
     * streams from the remote path. Playback actually starts later, in onPrepared.
     */
    private void loadVideo() {
        if (videoView.isPlaying())
            videoView.pause();

        // Reset clears the previous source before the new URI is set.
        videoView.reset();

        thumbnail.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        final Uri videoUri;

        String videoPath = "";
        final File file = AppUtils.getVideoFile(video.getVideoPath()
                .substring(video.getVideoPath().lastIndexOf('/') + 1));

        // A copy still being downloaded is only partly written, so the stream plays instead.
        if (file != null && file.exists() && file.length() > 0 && !DownloadManager.isDownloading(video.getVideoID())) {
            videoUri = Uri.fromFile(file);
        } else {
            // Only the last segment is encoded; earlier segments are kept as they are. ".../v/my
            // clip.mp4" becomes ".../v/my+clip.mp4" after URLEncoder and ".../v/my%20clip.mp4"
            // after the replace.
            try {
                // A path segment takes a space as %20; URLEncoder's '+' would be a plus there.
                videoPath = video.getVideoPath()
                        .substring(0, video.getVideoPath().lastIndexOf("/")) + "/"
                        + URLEncoder.encode(video.getVideoPath()
                        .substring(video.getVideoPath().lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Falls back to the raw path. Java requires every platform to support UTF-8, so
                // this branch is not expected to run.
                videoPath = video.getVideoPath();
            }
            videoUri = Uri.parse(videoPath);

            Log.d("myVideoPathDecoded", videoPath);
        }
        System.out.println("myVideoPathDecoded.................................." + videoUri);


        videoView.setVideoURI(videoUri);

        // Measuring by aspect ratio with FIT_CENTER keeps the whole frame visible inside the view,
        // with bars where the ratios differ.
        videoView.setMeasureBasedOnAspectRatioEnabled(true);
        videoView.setScaleType(com.devbrackets.android.exomedia.core.video.scale.ScaleType.FIT_CENTER);

        videoView.setOnPreparedListener(new com.devbrackets.android.exomedia.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Every preparation starts the countdown again until the reward is credited;
                // startRewardCountdown cancels any countdown already running.
                videoView.start();
                if (!rewardCredited) {
                    startRewardCountdown();
                    pointProgress.setVisibility(View.VISIBLE);
                }

                // The floating download button appears only when there was no non-empty local
                // file. `file` was looked up when loadVideo ran, not when preparation finished.
                if (file == null || !file.exists() || file.length() <= 0) {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Resets the screen to the thumbnail state for the current video, wires the download and share
     * buttons, fits the share row, shows download progress if one is running and fetches related
     * videos. It does not start playback: after a related-item switch, the video plays only once
     * the thumbnail or play icon is tapped.
     */
    private void showVideoDetails() {

        videoView.setVisibility(View.INVISIBLE);
        thumbnail.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        downloadProgressNumber.setMax(100);
        downloadProgressNumber.setProgress(0);

        // After a switch the caller has already cleared relatedVideos, so this empties the list on
        // screen before the fetch refills it.
        adapter.notifyDataSetChanged();

        titleText.setText(video.getTitle());

        setupDownloadButtons();
        setupShareButtons();

        // Posted so it runs after layout, when shareLayout holds its children and can be measured
        // against the screen.
        shareLayout.post( new Runnable() {
            @Override
            public void run() {
                fitShareButtons(shareLayout.getChildCount());
            }
        });

        if(DownloadManager.isDownloading(video.getVideoID())){
            progressLayout.setVisibility(View.VISIBLE);
        }

        loadRelatedVideos();

        // Each call replaces the adapter's previous listener, so only one handler is ever active.
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                videoChanged = true;
                try {
                    // A new banner is loaded for every switch, and any failure is swallowed so it
                    // never blocks the switch itself.
                    loadNativeAd();
                } catch (Exception ex) {
                }

                try {
                    VideoItem videoItem = relatedVideos.get(position);

                    if (videoItem != null) {
                        // A null ID, or a tap on the video already shown, leaves everything
                        // unchanged.
                        if (videoItem.getVideoID() != null &&
                                !videoItem.getVideoID().equals(video.getVideoID())) {
                            if (videoView.isPlaying())
                                videoView.pause();

                            videoView.reset();

                            video = videoItem;
                            // Cleared before showVideoDetails because loadRelatedVideos appends
                            // with addAll instead of replacing.
                            relatedVideos.clear();
                            showVideoDetails();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the download icon from whether a local file exists, binds the download, share and
     * cancel clicks, registers a download listener and attaches progress tracking. It runs again
     * after a cancel and after a finished download to refresh the icons. Each run replaces the
     * listener through setDownloadListener.
     */
    private void setupDownloadButtons() {

        final File file = AppUtils.getVideoFile(video.getVideoPath()
                .substring(video.getVideoPath().lastIndexOf('/') + 1));

        // An existing file shows the complete icon, hides the floating download button and reveals
        // the share row.
        if (file != null && file.exists()) {
            downloadImage.setImageResource(R.drawable.ic_download_complete);
            downloadButton.setVisibility(View.GONE);
            shareView.setVisibility(View.VISIBLE);
        } else
            downloadImage.setImageResource(R.drawable.ic_download_1);

        downloadImage.setBackgroundResource(AppUtils.getSelectableBackground(this));
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download icon locks clicks for 500 ms; the share buttons lock them for 2000
                // ms.
                if (!clickLocked) {
                    clickLocked = true;
                    downloadOrShare(0);
                    delayClickUnlock(500);
                }
            }
        });

        shareWhatsapp.setBackgroundResource(AppUtils.getSelectableBackground(this));
        shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    downloadOrShare(1);
                    delayClickUnlock(2000);
                }
            }
        });

        cancelDownloadButton.setBackgroundResource(AppUtils.getSelectableBackground(this));
        cancelDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a download is running. The partial file is deleted so that later
                // existence checks here and in loadVideo do not treat it as complete.
                if (DownloadManager.isDownloading(video.getVideoID())) {
                    DownloadManager.cancelDownload(video.getVideoID());
                    progressLayout.setVisibility(View.GONE);
                    downloadProgressNumber.setProgress(0);

                    final File file = AppUtils.getVideoFile(video.getVideoPath()
                            .substring(video.getVideoPath().lastIndexOf('/') + 1));

                    System.out.println("VideoDetail..................CAF..." + file);

                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    // Redraws the icons in their not-downloaded state now that the file is gone.
                    setupDownloadButtons();
                }
            }
        });

        // Fires when a download starts, so progress tracking attaches even when the start happens
        // after this screen was built.
        downloadListener = new DownloadIntentService.DownloadListener() {
            @Override
            public void onDownloadStarted(VideoItem videoItem) {
                observeDownload();
            }
        };
        DownloadManager.setDownloadListener(downloadListener);

        // Attaches at once as well, in case a download for this video is already under way, for
        // example after switching back to it.
        observeDownload();
    }

    /**
     * When DownloadManager holds an entry for the current ID, it shows the progress UI, pauses
     * playback and sets a callback that mirrors progress into both bars. On finish the callback
     * restores the UI and resumes playback. Each call sets a new callback on that download,
     * replacing the one before.
     */
    private void observeDownload() {

        System.out.println("VideoDetail....................ini." + video.getVideoID());

        if (DownloadManager.getDownloads().containsKey(video.getVideoID())) {

            System.out.println("VideoDetail....................ini." + video.getVideoID());

            progressLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);

            if (videoView.isPlaying())
                videoView.pause();

            DownloadManager.getDownload(video.getVideoID())
                    .setCallback(new DownloadCallback() {
                        @Override
                        public void onProgress(int progress) {
                            // Progress is drawn only while downloadLayout is visible; onFinished
                            // hides it, so late ticks change nothing.
                            if (downloadLayout.getVisibility() == View.VISIBLE) {
                                downloadProgressNumber.setProgress(progress);
                                downloadProgress.setProgress(progress);

                                System.out.println("VideoDetail....progress..." + progress);
                            }
                        }

                        @Override
                        public void onFinished() {
                            progressLayout.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.GONE);
                            shareView.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.GONE);

                            // Resumes the playback that was paused when tracking began.
                            if (!videoView.isPlaying())
                                videoView.start();

                            // Rebuilds the buttons so the icon switches to complete and the share
                            // row stays in place.
                            setupDownloadButtons();
                        }
                    });
        }
    }

    /**
     * Binds each share icon to its action code, all with a 2000 ms click lock. Any exception while
     * binding, such as a view id that is not found, is printed and stops the bindings that come
     * after it.
     */
    private void setupShareButtons() {

        try {
            shareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(6);
                        delayClickUnlock(2000);
                    }

                }
            });

            findViewById(R.id.imgWhtasAppAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(1);
                        delayClickUnlock(2000);
                    }
                }
            });

            findViewById(R.id.imgInstragramAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(2);
                        delayClickUnlock(2000);
                    }
                }
            });

            findViewById(R.id.imgFacebookAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(3);
                        delayClickUnlock(2000);
                    }
                }
            });

            findViewById(R.id.imgMessengerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(5);
                        delayClickUnlock(2000);
                    }
                }
            });

            findViewById(R.id.imgHikeAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickLocked) {
                        clickLocked = true;
                        downloadOrShare(4);
                        delayClickUnlock(2000);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the spinner and asks "getVideoById/1" for the current video's related list, sending
     * the device key and the video ID. The reply text goes through AppUtils.decodeResponse before
     * it is parsed as JSON.
     */
    private void loadRelatedVideos() {
        relatedProgress.setVisibility(View.VISIBLE);

        RequestParams requestParams = new RequestParams();
        requestParams.put("UniqueKey", prefs.getUniqueKey());
        requestParams.put("VideoID", video.getVideoID());

        AppUtils.callApi("getVideoById/1", requestParams, new TextResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonResponse = new JSONObject(AppUtils.decodeResponse(responseString));

                    // getString turns a JSON boolean true into "true" as well, so a string or a
                    // boolean success passes.
                    if (jsonResponse.getString("success").equals("true")) {
                        // Appends to the list; on first load it is empty, and on a switch the
                        // caller has already cleared it.
                        relatedVideos.addAll(AppUtils.parseVideos(jsonResponse.getJSONArray("related")));
                    } else
                        showToast("Done");
                } catch (Exception exception) {
                    exception.printStackTrace();
                    showToast("Failed To load Related videos.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed To load Related videos.");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Runs after both success and failure, so the spinner always goes away and the
                // list is redrawn.
                relatedProgress.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Destroys the previous banner before creating a new one. The listener then shows a loaded ad
     * only if it is still the current one, so a slow load for an earlier video cannot replace a
     * newer banner.
     */
    private void loadNativeAd() {
        // Create a native banner ad, in place of the one before.
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();
        // The placement ID comes from the string resource fb_nativeBanner.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Ignore an ad that is no longer the current one
                    return;
                }
                // Inflate Native Banner Ad into Container
                showNativeAd(nativeBannerAd);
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
        nativeBannerAd.setAdListener(nativeAdListener);

        // load the ad
        nativeBannerAd.loadAd();
    }

    /**
     * Creates the full-screen ad and shows it as soon as it loads, unless it has already been
     * invalidated. It is stored in the field only so that onDestroy can destroy it. Load errors
     * are ignored, and this runs once, from onCreate.
     */
    private void loadInterstitialAd() {

        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.fb_full_screen));
        this.interstitialAd = interstitialAd;

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Do not show an expired or invalidated ad.
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();

    }

    /**
     * Flips the menu state. Closing restores the share icon, plays the close animation and makes
     * the two child buttons unclickable; opening does the reverse.
     */
    public void toggleFabMenu() {

        if (fabMenuOpen) {
            fabShare.setImageResource(R.drawable.share);
            fabWhatsApp.startAnimation(fabCloseAnimation);
            fabMore.startAnimation(fabCloseAnimation);
            fabWhatsApp.setClickable(false);
            fabMore.setClickable(false);
            fabMenuOpen = false;
        } else {
            fabShare.setImageResource(R.drawable.ic_close);
            fabWhatsApp.startAnimation(fabOpenAnimation);
            fabMore.startAnimation(fabOpenAnimation);
            fabWhatsApp.setClickable(true);
            fabMore.setClickable(true);
            fabMenuOpen = true;
        }
    }

    // Credits the reward once the countdown is done; otherwise leaving needs a second back press within 2 seconds.
    public void handleExitRequest() {

        // The text is "Done" only after the countdown's onFinish, so this branch means the full 15
        // seconds have run.
        if (pointProgress.getText().equals("Done")) {

            Toast.makeText(this, "0.20 INR Credited", Toast.LENGTH_SHORT).show();

            // Rounds the stored points to two decimals before adding 0.20. Formatting uses
            // Locale.US so the separator is '.', which parseFloat requires. Example: 1.2349
            // becomes "1.23", then 1.23 + 0.20 = 1.43.
            float points = Float.parseFloat(String.format(Locale.US, "%.2f", prefs.getPoints()));
            prefs.setPoints(points + 0.20f);
            pointProgress.setVisibility(View.GONE);
            // From now on onBackPressed finishes at once.
            rewardCredited = true;
        } else {
            // A second press within 2 seconds leaves the screen; the countdown is cancelled
            // because the activity is closing.
            if (backPressedOnce) {
                super.onBackPressed();

                if (rewardTimer != null)
                    rewardTimer.cancel();

            } else {
                backPressedOnce = true;
                Toast.makeText(this, "Please Wait 15 Seconds", Toast.LENGTH_SHORT).show();

                // Clears the first press after 2000 ms, so the next press starts the sequence
                // over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Counts 15 seconds in 1-second steps. Each tick shows the whole seconds left, rounded down,
     * so 9600 ms shows 9. On finish it sets the text to "Done" and calls handleExitRequest, which
     * credits the reward without any back press.
     */
    public void startRewardCountdown() {
        // One countdown a screen: a video played after a switch restarts it.
        if (rewardTimer != null)
            rewardTimer.cancel();
        rewardTimer = new CountDownTimer(15 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                pointProgress.setDonut_progress(millisUntilFinished / 1000 + "");
                pointProgress.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                pointProgress.setDonut_progress("0");
                pointProgress.setText("Done");
                pointProgress.setVisibility(View.GONE);
                handleExitRequest();
            }
        }.start();
    }

    /**
     * Portrait shows the action bar, leaves fullscreen and sizes the header from the screen width.
     * Landscape hides the bar, goes fullscreen and lets the header fill its parent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("myOri", "" + newConfig.orientation);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            // The cast truncates: a 1080 px wide screen gives 1080 / 1.78 = 606.74, so the height
            // is 606 px.
            params.height = (int) (displaymetrics.widthPixels / 1.78);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;


        }


    }



    /**
     * Before the reward is credited, back goes through handleExitRequest, which credits it if the
     * countdown is done or else asks for a second press.
     */
    @Override
    public void onBackPressed() {
        if (rewardCredited) {
            finish();
        } else {
            handleExitRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        activity = this;

        // The saved state takes priority, so a recreated screen keeps a video switched to from the
        // related list. The extra holds a serialized VideoItem, not an ID.
        video = (VideoItem) (savedInstanceState == null ? getIntent().getSerializableExtra("video_id") :
                savedInstanceState.getSerializable("video_id"));


        try {

            // Both ads are requested before any view is bound; any exception is printed and
            // ignored.
            loadInterstitialAd();

            loadNativeAd();
        } catch (Exception ex) {
            System.out.println("" + ex.toString());
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Video Status");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // prefs must exist before showVideoDetails, because loadRelatedVideos and downloadOrShare
        // read its unique key.
        prefs = new AppPrefs(this);
        headerContainer = findViewById(R.id.layoutHeaderContainer);
        scrollContainer = findViewById(R.id.layoutScrollContainer);
        shareLayout = (LinearLayout) findViewById(R.id.layoutShare);
        downloadLayout = (LinearLayout) findViewById(R.id.lvDownload);
        relatedRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewRelated);
        thumbnail = (ImageView) findViewById(R.id.imageViewThumbDetails);
        videoView = (VideoView) findViewById(R.id.mVideoView);
        loadingProgress = findViewById(R.id.progressBar1);
        downloadProgress = findViewById(R.id.pbDownload);
        playIcon = (ImageView) findViewById(R.id.imgPlayIco);
        titleText = (TextView) findViewById(R.id.txtVideoTitleDetails);
        relatedProgress = (ProgressBar) findViewById(R.id.progressBarRelated);
        downloadImage = (ImageView) findViewById(R.id.imgDownloadVideoDetails);
        shareWhatsapp = (ImageView) findViewById(R.id.imgShareWhatsapp);
        progressLayout = findViewById(R.id.layoutProgress);
        downloadProgressNumber = (NumberProgressBar) findViewById(R.id.progressBarDownloadNumber);
        cancelDownloadButton = (ImageView) findViewById(R.id.imgCancelDownload);
        shareAction = (ImageView) findViewById(R.id.imgShareAction);

        adapter = new VideoListAdapter(this, relatedVideos);
        relatedRecyclerView.setAdapter(adapter);
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        pointProgress = (DonutProgress) findViewById(R.id.PointProgress);
        shareView = (LinearLayout) findViewById(R.id.llShareView);


        fabOpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabCloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);


        downloadButton = (ImageView) findViewById(R.id.fbtnDownload);
        backButton = (ImageView) findViewById(R.id.imgBack);

        // Uses action code 6, like shareAction and fabMore, but with the shorter 500 ms lock.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    downloadOrShare(6);
                    delayClickUnlock(500);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The thumbnail and play icon of a video switched to from the related list play it.
        View.OnClickListener playClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideo();
            }
        };
        // The thumbnail and play icon call loadVideo directly.
        thumbnail.setOnClickListener(playClick);
        playIcon.setOnClickListener(playClick);


        fabShare = (FloatingActionButton) findViewById(R.id.fbtnShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleFabMenu();

            }
        });


        fabMore = (FloatingActionButton) findViewById(R.id.fbtnMore);
        fabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    downloadOrShare(6);
                    delayClickUnlock(2000);
                }
            }
        });

        fabWhatsApp = (FloatingActionButton) findViewById(R.id.fbtnWhatsApp);
        fabWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    downloadOrShare(1);
                    delayClickUnlock(2000);
                }

            }
        });

        // Must come after every view lookup above, since it touches most of them.
        showVideoDetails();

        // Runs after layout and only logs, in dp, the screen height left below the scroll
        // container.
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


                int[] location = new int[2];
                scrollContainer.getLocationOnScreen(location);
                int y = location[1];


                Log.d("myDp", AppUtils.pxToDp(displaymetrics.heightPixels - y, getApplicationContext()) + "");
            }
        });



        // Shows a toast and routes through onBackPressed, so the screen stays open unless the
        // reward is credited or this is a second press within 2 seconds. The thumbnail then
        // replaces the player.
        videoView.setOnErrorListener(new com.devbrackets.android.exomedia.listener.OnErrorListener() {
            @Override
            public boolean onError(Exception e) {

                Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                onBackPressed();

                thumbnail.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);

                return false;
            }

        });

        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                videoView.restart();
            }

        });


        // Re-enables sensor rotation whenever the device crosses between portrait and landscape angles.
        orientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @SuppressLint("WrongConstant")
            @Override
            public void onOrientationChanged(int orientation) {
                // Acts only when the reading crosses between the portrait and landscape ranges,
                // not on every reading. SCREEN_ORIENTATION_USER hands rotation back to the sensor
                // under the user's rotation setting.
                if (!isPortraitAngle(orientation) && orientationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else if (isPortraitAngle(orientation) && orientationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        };


        // Enabled only when the device can report orientation; disable in onDestroy is called in
        // either case.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
        // On opening, the video plays straight away, unlike after a related-item switch, which
        // waits for a tap.
        loadVideo();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow follows the same reward and double-press rules as the
                // back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player once the activity is gone.
        videoView.release();
        // What still holds this screen: the sensor, the download listener, the countdown, the ads.
        orientationEventListener.disable();
        DownloadManager.removeDownloadListener(downloadListener);
        if (rewardTimer != null)
            rewardTimer.cancel();
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();
        if (interstitialAd != null)
            interstitialAd.destroy();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pauses only when playing.
        if (videoView.isPlaying())
            videoView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate as well as after each pause, restarting whatever source loadVideo
        // set.
        videoView.start();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current video under the same key onCreate reads, so a video switched to from
        // the related list survives recreation.
        outState.putSerializable("video_id", video);
        super.onSaveInstanceState(outState);
    }
}
