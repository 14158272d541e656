/*
 * Runs an invite screen that lets the user share a promotional message through WhatsApp, Facebook,
 * Instagram or the system share sheet, and adds reward points for each share it starts. onCreate
 * sizes the share icons, wires the four share rows to onClick, and starts loading a full-screen ad
 * and a native banner ad. A tap first passes checkStoragePermission and then calls the static
 * shareVideo. shareVideo stores a bundled banner image in the media store, builds the intent for
 * the chosen target and calls addReward once that activity is launched. The static share helpers
 * read the static pointsManager, which only onCreate sets, so an instance must have been created
 * before they run.
 */
package com.lorbetix.sagar.UI;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetix.sagar.R;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.PackagePrefs;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so one switch on the view id in onClick handles every
 * share row.
 */
public class IEA extends AppCompatActivity implements View.OnClickListener{
    /**
     * Set only inside showNativeBannerAd, so it stays null until the first banner ad has loaded.
     */
    private RelativeLayout adContainer;
    private LinearLayout nativeAdLayout;
    private NativeBannerAd nativeBannerAd;
    /**
     * Kept in a field so that onDestroy can release the interstitial; loadInterstitialAd also
     * holds it in a local variable that its listener captures.
     */
    private InterstitialAd interstitialAd;

    private Activity activity;
    private Toolbar toolbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Side length in pixels of the icon last resized; each resize call overwrites it.
     */
    private int imageSize;
    private PackagePrefs rewardHelper;
    /**
     * Static, and only the Instagram branch of shareVideo assigns it; the other branches build
     * local intents.
     */
    private static Intent shareIntent;
    private TextView titleView;
    /**
     * Static so the static shareVideo, shareToFacebook and addReward can reach it; onCreate
     * replaces it on every creation.
     */
    private static AppPrefs pointsManager;

    /**
     * The shareTo codes are 1 for WhatsApp, 2 for Instagram, 3 for Facebook and 6 for the generic
     * share sheet. Any other value stores the image and shares nothing. The url parameter is not
     * read.
     */
    public static void shareVideo(Activity activity, int shareTo, String url) {

        // Writes the bundled banner into the shared image store, which is why onClick checks the
        // storage permission before calling this.
        Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_shared_banner),null,null));
        if (shareTo == 6) {
            //Text Intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // A new-task flag is set on the inner send intent here; the chooser wrapping it is
            // started from the given activity.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT,"\uD83C\uDDEE\uD83C\uDDF3 *इंडिया में पहली बार* \uD83C\uDDEE\uD83C\uDDF3 \n*वीडियो देखें और पैसे कमाये* \n\uD83E\uDD11 *50* *Rs* *Paytm or Paypal* *cash.*\n" +
                    " ⌛ *Why* *not* *take* *15* *seconds* *to* *get* *it?*⌛ \n" +
                    "\uD83D\uDC47\uD83D\uDCB0\uD83D\uDCB0 *click* *here* *to* *get* \uD83D\uDCB0\uD83D\uDCB0\uD83D\uDC47\n" +
                    "\uD83D\uDC49 https://play.google.com/store/apps/details?id=com.example.earnmoney ⬇");
            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));

            // The reward is added as soon as the chooser is started, before the user picks an app
            // or sends anything.
            addReward();
        }else if (shareTo == 1) {
            // A non-null launch intent is how the code decides WhatsApp is installed; if it is
            // missing, the business package is tried next, then a toast is shown.
            boolean whatsapp= activity.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null;
            if(whatsapp) {
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("video/*");
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                waIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.app_name));
                waIntent.putExtra(Intent.EXTRA_TEXT, "\uD83C\uDDEE\uD83C\uDDF3 *इंडिया में पहली बार* \uD83C\uDDEE\uD83C\uDDF3 \n*वीडियो देखें और पैसे कमाये* \n\uD83E\uDD11 *50* *Rs* *Paytm or Paypal* *cash.*\n" +
                        " ⌛ *Why* *not* *take* *15* *seconds* *to* *get* *it?*⌛ \n" +
                        "\uD83D\uDC47\uD83D\uDCB0\uD83D\uDCB0 *click* *here* *to* *get* \uD83D\uDCB0\uD83D\uDCB0\uD83D\uDC47\n" +
                        "\uD83D\uDC49 https://play.google.com/store/apps/details?id=com.example.earnmoney ⬇");
                activity.startActivity(Intent.createChooser(waIntent, "Share to"));

                addReward();
            }else if (activity.getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b") != null) {
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("video/*");
                waIntent.setPackage("com.whatsapp.w4b");
                waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                waIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.app_name));
                waIntent.putExtra(Intent.EXTRA_TEXT, "\uD83C\uDDEE\uD83C\uDDF3 *इंडिया में पहली बार* \uD83C\uDDEE\uD83C\uDDF3 \n*वीडियो देखें और पैसे कमाये* \n\uD83E\uDD11 *50* *Rs* *Paytm or Paypal* *cash.*\n" +
                        " ⌛ *Why* *not* *take* *15* *seconds* *to* *get* *it?*⌛ \n" +
                        "\uD83D\uDC47\uD83D\uDCB0\uD83D\uDCB0 *click* *here* *to* *get* \uD83D\uDCB0\uD83D\uDCB0\uD83D\uDC47\n" +
                        "\uD83D\uDC49 https://play.google.com/store/apps/details?id=com.example.earnmoney ⬇");
                activity.startActivity(Intent.createChooser(waIntent, "Share to"));

                addReward();
            } else {
                Toast.makeText(activity, "Please install Whatsapp", Toast.LENGTH_SHORT).show();
            }
        } else if (shareTo == 2) {
            // Unlike the other branches, Instagram is started directly without a chooser, so a
            // missing app shows up as ActivityNotFoundException below.
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Download Earn Money Direct App");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\uD83C\uDDEE\uD83C\uDDF3 *इंडिया में पहली बार* \uD83C\uDDEE\uD83C\uDDF3 \n*वीडियो देखें और पैसे कमाये* \n\uD83E\uDD11 *50* *Rs* *Paytm or Paypal* *cash.*\n" +
                    " ⌛ *Why* *not* *take* *15* *seconds* *to* *get* *it?*⌛ \n" +
                    "\uD83D\uDC47\uD83D\uDCB0\uD83D\uDCB0 *click* *here* *to* *get* \uD83D\uDCB0\uD83D\uDCB0\uD83D\uDC47\n" +
                    "\uD83D\uDC49 https://play.google.com/store/apps/details?id=com.example.earnmoney ⬇");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                activity.startActivity(shareIntent);
                addReward();

            } catch (ActivityNotFoundException ex) {
                // No reward is added on this path because addReward sits after startActivity
                // inside the try.
                showToast(activity, "Install Instagram first");
            }

        } else if (shareTo == 3) {
            shareToFacebook(activity,"Download Earn Money Direct App", "\uD83C\uDDEE\uD83C\uDDF3 *इंडिया में पहली बार* \uD83C\uDDEE\uD83C\uDDF3 \n*वीडियो देखें और पैसे कमाये* \n\uD83E\uDD11 *50* *Rs* *Paytm or Paypal* *cash.*\n" +
                    " ⌛ *Why* *not* *take* *15* *seconds* *to* *get* *it?*⌛ \n" +
                    "\uD83D\uDC47\uD83D\uDCB0\uD83D\uDCB0 *click* *here* *to* *get* \uD83D\uDCB0\uD83D\uDCB0\uD83D\uDC47\n" +
                    "\uD83D\uDC49 https://play.google.com/store/apps/details?id=com.example.earnmoney ⬇");
        }
    }


    /**
     * Posts the toast through runOnUiThread, so callers need not be on the main thread.
     */
    static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up every activity that accepts a video send and keeps only the ones whose package
     * contains the Facebook app's name. It puts them in one chooser and adds a reward only when at
     * least one match was found.
     */
    private static void shareToFacebook(Activity activity, String  subject, String body) {
        final List<Intent> targetedShareIntents = new ArrayList<Intent>();

        if (isPackageInstalled(activity, "com.facebook.katana")) {
        final PackageManager pm = activity.getPackageManager();
            final Intent queryIntent= new Intent(Intent.ACTION_SEND);
            queryIntent.setType("video/*");
            // Flag 0 queries every matching activity with no extra filtering; the packages found
            // are logged one by one below.
            final List<ResolveInfo> activityList = pm.
                    queryIntentActivities(queryIntent, 0);
            for(int i=0;i<activityList.size();i++) {
                ResolveInfo app = activityList.get(i);
                String packageName = app.activityInfo.packageName;
                Log.i("Package Name", packageName);
                if(packageName.contains("com.facebook.katana")) {
                    final Intent facebookIntent = new Intent();
                    // The explicit component targets that one activity, so each kept intent opens
                    // a specific Facebook entry point.
                    facebookIntent.setComponent(new ComponentName(packageName, app.activityInfo.name));
                    facebookIntent.setAction(Intent.ACTION_SEND);
                    facebookIntent.setType("video/*");
                    facebookIntent.putExtra(Intent.EXTRA_TEXT, body);
                    facebookIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    facebookIntent.setPackage(packageName);

                    targetedShareIntents.add(facebookIntent);
                }
            }
            // With no matches, nothing is started and no reward is added; the only trace is a line
            // on standard output.
            if (targetedShareIntents.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                System.out.println("Have Intent");
                // The first match becomes the chooser's base intent and the rest go in as initial
                // intents. For example, with two matches, the first is removed from the list and
                // the remaining one is passed through EXTRA_INITIAL_INTENTS.
                final Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);

                addReward();
            }
        } else {
            showToast(activity, "Install Facebook First");

        }
    }


    // Sizes a share icon to a seventh of the usable screen width
    private void resizeImageLarge(ImageView imageView) {
        // Subtracts three paddings from the screen width and divides by 7 with integer division.
        // For example, a width of 1080 and a padding of 16 give (1080 - 48) / 7 = 147 pixels for
        // both width and height.
        imageSize = (getResources().getDisplayMetrics().widthPixels - 3 * getResources().getDimensionPixelSize(R.dimen.inline_padding)) / 7;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = imageSize;
        params.width = imageSize;
        imageView.setLayoutParams(params);
    }


    // This Method is used to show Native Ads
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        // Detaches any earlier registration of this ad before its views are bound again below.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        adContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);

        // Inflates with attachToRoot false so the container's layout params apply, then adds the
        // view explicitly on the next line.
        nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(nativeAdLayout);


        RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        // Index 0 puts the AdChoices view first among the children of its container.
        adChoicesContainer.addView(adChoicesView, 0);


        TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView) nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());

        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());


        // Only the title and the button respond to clicks; the icon view is passed separately as
        // the ad's icon.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(
                nativeAdLayout,
                nativeAdIconView,
                clickableViews);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again but the result is not used, so a share only happens on
        // the user's next tap after granting.
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns true when sharing can go ahead. Below Android M, permissions are granted at install
     * time, so it returns true at once. On M and above it returns true only if write storage is
     * already granted. Otherwise it shows a rationale dialog, sends the user to the settings
     * screen, or requests the permission, and then returns false.
     */
    private boolean checkStoragePermission(final Activity activity, final int requestCode) {
        //Getting the permission status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //If permission is granted returning true
            if (result == PackageManager.PERMISSION_GRANTED)
                return true;


            else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Displaying another dialog if permission is not granted
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Choosing Grant in this dialog issues the runtime request with the caller's
                // requestCode, whose answer arrives in onRequestPermissionsResult.
                builder.show();
            } else if (pointsManager.getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Permission was asked before, so send the user to the app settings
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The settings screen opened here belongs to this activity's own package,
                        // found through getPackageName rather than through the activity parameter.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        showToast(activity, "Go to Permissions to Grant Storage");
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
                //Asking for the permission directly
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            // Recording that the permission was asked makes the next denied check, when no
            // rationale is due, take the settings-dialog branch instead of a plain request.
            pointsManager.setFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            return false;
        }
        return true;
    }

    /**
     * The listener shows the ad as soon as it loads, so calling this from onCreate puts a
     * full-screen ad over the screen once loading finishes.
     */
    private void loadInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.fb_full_screen));
        this.interstitialAd = interstitialAd;
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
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
                // Show the ad
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // Do not show the ad if it is already expired or invalidated.
                    if (interstitialAd.isAdInvalidated()) {
                        // Returning here drops an ad that was invalidated between loading and
                        // showing, so it is never shown.
                        return;
                    }
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }


    /**
     * Reports whether the package is known to the package manager; getPackageInfo throws
     * NameNotFoundException when it is absent, and that exception maps to false.
     */
    public static boolean isPackageInstalled(Context context, String packagename)

    {
        PackageManager pm = context.getPackageManager();

        try
        {
            pm.getPackageInfo(packagename, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private void resizeImageSmall(ImageView imageView) {
        // Same formula as resizeImageLarge but divided by 3. For example, (1080 - 48) / 3 = 344
        // pixels.
        imageSize = (getResources().getDisplayMetrics().widthPixels - 3 * getResources().getDimensionPixelSize(R.dimen.inline_padding)) / 3;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = imageSize;
        params.width = imageSize;
        imageView.setLayoutParams(params);
    }

    /**
     * Adds 0.50 to the stored points on each call, so a balance of 2.0 becomes 2.5. It needs
     * pointsManager to have been set by onCreate.
     */
    public static void addReward() {
        float reward = 0.50f;
        pointsManager.setPoints(pointsManager.getPoints() + reward);
    }

    private void loadNativeBannerAd() {
        // Instantiate a NativeBannerAd object.
        try {
            // On the first load adContainer is still null because only showNativeBannerAd sets it,
            // so the exception here is caught and ignored. On later loads the old banner is
            // removed first.
            adContainer.removeAllViews();
        }catch (Exception ignore){}
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));


        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for an ad other than the one held in the field is ignored, so only
                // the current request fills the container.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Ignore callbacks for an ad other than the current one
                    return;
                }

                // Inflate Native Banner Ad into Container
                showNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native Ad was impressed / viewed
            }
        });

        // Initiate a request to load an ad.
        nativeBannerAd.loadAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llWhatsApp:
                // Each row checks the storage permission with request code 0 and shares only when
                // it returns true; otherwise the tap only starts the permission flow.
                if(checkStoragePermission(activity, 0))
                    shareVideo(this,1,"");
                break;

            case R.id.llFacebook:
                if(checkStoragePermission(activity, 0))
                    shareVideo(this,3,"");
                break;

            case R.id.llInstagram:
                if(checkStoragePermission(activity, 0))
                    shareVideo(this,2,"");
                break;

            case R.id.llMore:
                if(checkStoragePermission(activity, 0))
                    shareVideo(this,6,"");
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iea);

        activity = this;
        // Must run before any click, because checkStoragePermission and addReward both read this
        // static field.
        pointsManager = new AppPrefs(activity);

        // Preferences file 88 is opened and an editor is kept.
        prefs = getSharedPreferences("88", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow_back);

        // Init data
        TextView btnPoint = (TextView) findViewById(R.id.btnPoint);
        // The points button from the shared toolbar layout is hidden on this screen.
        btnPoint.setVisibility(View.GONE);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleView.setText("Invite Friends");
        rewardHelper = new PackagePrefs(this);

        ImageView imgInviteeARN = (ImageView) findViewById(R.id.imgInViteeARN);
        ImageView imgWhatsApp = (ImageView) findViewById(R.id.imgWhatsApp);
        ImageView imgFacebook = (ImageView) findViewById(R.id.imgFacebook);
        ImageView imgInstagram = (ImageView) findViewById(R.id.imgInstagram);
        ImageView imgMore = (ImageView) findViewById(R.id.imgMore);

        LinearLayout llWhatsApp = (LinearLayout) findViewById(R.id.llWhatsApp);
        LinearLayout llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
        LinearLayout llInstagram = (LinearLayout) findViewById(R.id.llInstagram);
        LinearLayout llMore = (LinearLayout) findViewById(R.id.llMore);

        // The four share icons are sized at a seventh of the usable width and the invite image at
        // a third, each as a square.
        this.resizeImageLarge(imgWhatsApp);
        this.resizeImageLarge(imgFacebook);
        this.resizeImageLarge(imgInstagram);
        this.resizeImageLarge(imgMore);
        this.resizeImageSmall(imgInviteeARN);

        //click listener
        llWhatsApp.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        llInstagram.setOnClickListener(this);
        llMore.setOnClickListener(this);
        // Ad loading is wrapped so that an exception from either ad stops the rest of the ad setup
        // but not the screen; the error only goes to standard output.
        try {
            loadInterstitialAd();
            loadNativeBannerAd();
        }catch (Exception e){
            System.out.println(""+e.toString());
        }
    }


    @Override
    protected void onDestroy() {
        // The ads drop their listeners, so neither keeps this screen nor shows after it.
        if (nativeBannerAd != null) {
            // Both ads are released before super.onDestroy.
            nativeBannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
