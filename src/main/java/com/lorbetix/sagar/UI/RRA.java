/*
 * Screen with a store button, four share tiles and a native ad that is requested once in onCreate.
 * onCreate binds the views, makes the four share icons square, sends every tile and the store
 * button to onClick, and starts an ad load whose listener calls showNativeAd only for the ad it
 * requested. onClick turns each tile into a shareTo code (1, 2, 3 or 6) for the static shareApp,
 * which builds a send intent; code 3 goes through shareToFacebook, which first checks the target
 * package with isPackageInstalled. The static shareIntent field keeps the last intent any call
 * built.
 */
package com.lorbetix.sagar.UI;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetix.sagar.R;
import com.lorbetix.sagar.utility.AppPrefs;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class RRA extends AppCompatActivity implements View.OnClickListener {

    AppPrefs pointsManager;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    private TextView titleView;
    private Button playStoreButton;
    /**
     * Static, so every instance and every static call shares it; only shareApp writes it, and each
     * branch overwrites it before launching.
     */
    private static Intent shareIntent;
    /**
     * Set by setSquareSize on each call, so it holds the size from the last icon sized.
     */
    private int imageSize;
    /**
     * Holds the ad layout inflated by showNativeAd, the view that is registered for ad
     * interaction.
     */
    private LinearLayout adLayout;
    /**
     * Created in onCreate, compared by the load listener to reject any other ad, and released in
     * onDestroy.
     */
    private NativeAd nativeAd;
    private LinearLayout adContainer;

    /**
     * Any shareTo other than 1, 2, 3 or 6 matches no branch and does nothing.
     */
    public static void shareApp(Activity activity, int shareTo, String playStoreMessage) {

        String imagePath = "android.resource://videoto.getdollar/drawable/ic_share_invite.png";
        // Only the code-1 branch attaches this URI, as the stream extra.
        Uri imageUri = Uri.parse(imagePath);

        // Code 6 sets no package, so the chooser lists every app that accepts a video send.
        if (shareTo == 6) {

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Earn Money Direct App");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Earn Money Direct App\nhttps://play.google.com/store/apps/details?id=com.example.rewards");
            // Marks the launched activity to be cleared from the task when that task is reset.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(Intent.createChooser(shareIntent, "Choose one..."));

        } else if (shareTo == 1) {
            // WhatsApp
            shareIntent = new Intent(Intent.ACTION_SEND);
            // Naming a single package makes the intent explicit to that app; if it is not
            // installed, startActivity throws ActivityNotFoundException, and the catch below turns
            // that into a toast.
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Earn Money Direct App\nhttps://play.google.com/store/apps/details?id=com.example.rewards");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the receiving app read the stream URI attached above.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                showToast(activity, "Install WhatsApp first");
            }

        } else if (shareTo == 2) {

            // Instagram
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Earn Money Direct App");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Earn Money Direct App\nhttps://play.google.com/store/apps/details?id=com.example.rewards");
            // setFlags replaces all flags, so it must come before addFlags; in the other order
            // CLEAR_WHEN_TASK_RESET would be dropped.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                activity.startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                showToast(activity, "Install Instagram first");
            }

        } else if (shareTo == 3) {

            // Code 3 passes a fixed subject and text and does not fill the static shareIntent.
            shareToFacebook(activity, "Download Earn Money Direct App", "Download Earn Money Direct App\nhttps://play.google.com/store/apps/details?id=com.example.rewards");

        }

    }

    static void showToast(final Activity activity, final String message) {

        // Posting to the UI thread lets callers show a toast from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Lists every activity that accepts a video send, keeps those whose package contains the
     * target package name, builds one explicit intent per match and shows them together in one
     * chooser.
     */
    private static void shareToFacebook(Activity activity, String subject, String text) {

        String packageName;
        final List<Intent> targetedShareIntents = new ArrayList<>();

        // When the package is missing, the user only gets a toast and no chooser is shown.
        if (!isPackageInstalled(activity, "com.facebook.katana")) {

            showToast(activity, "Install Facebook First");

        } else {
            PackageManager pManager = activity.getPackageManager();
            Intent queryIntent = new Intent(Intent.ACTION_SEND);
            queryIntent.setType("video/*");
            // Flags 0 return all activities that match the type and action, not only the default
            // ones.
            final List<ResolveInfo> resInfo = pManager.queryIntentActivities(queryIntent, 0);

            for (int i = 0; i < resInfo.size(); i++) {

                ResolveInfo resolveInfo = resInfo.get(i);
                packageName = resolveInfo.activityInfo.packageName;
                Log.i("Package Name", packageName);

                // This is a substring match, so any package whose name contains this text is also
                // kept.
                if (packageName.contains("com.facebook.katana")) {

                    Intent targetedShareIntent = new Intent();
                    // The explicit component sends each intent to that exact activity, not to
                    // whatever resolves first.
                    targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    targetedShareIntent.setType("video/*");
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);

                }
            }
            // This happens when the package is installed but exposes no activity for a video send;
            // only a console line is printed and no UI appears.
            if (targetedShareIntents.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                System.out.println("Have Intent");
                // The first match becomes the chooser's base intent and is removed, so the rest go
                // in as initial intents without a duplicate; with two matches, one is the base and
                // one is extra.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Sizes the view to one seventh of the screen width minus three paddings, in both width and
     * height.
     */
    private void setSquareSize(ImageView imageView) {

        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        int paddingPix = getResources().getDimensionPixelSize(
                R.dimen.inline_padding);
        // The division is done on ints before the widening, so the remainder is dropped: width
        // 1080 and padding 16 give (1080 - 48) / 7 = 147.
        double width = (dm.widthPixels - 3 * paddingPix) / 7;

        imageSize = (int) width;
        // make the ImageView square
        ViewGroup.LayoutParams backParams = imageView.getLayoutParams();
        backParams.height = imageSize;
        backParams.width = imageSize;
        imageView.setLayoutParams(backParams);

    }

    /**
     * Inflates the ad layout into adContainer, fills it from the ad's metadata and registers it so
     * the ad SDK handles clicks and impressions.
     */
    private void showNativeAd(NativeAd nativeAd) {

        // Clears any views the ad registered earlier, before new ones are registered at the end.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(this);

        // Add the Ad view into the ad container.
        LinearLayout nativeAdContainer = adContainer;
        // attachToRoot is false so the container supplies layout params only; the addView below
        // does the attaching.
        adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdContainer, false);
        adContainer.addView(adLayout);

        // Searched from the activity's window, which includes the ad layout once it has been added
        // above.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 puts the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);


        // Setting the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the title and call-to-action button respond to clicks; the media and icon views are
        // passed separately for the SDK to fill.
        nativeAd.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false; no
     * other exception is caught.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Views with other ids fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.btnPlayStore:
                // The market scheme is tried first; if no app handles it, the catch opens the same
                // listing as a web URL.
                Uri market = Uri.parse("market://details?id=com.example.rewards");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, market);
                // NO_HISTORY drops the store screen from the back stack once it is left, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own on each click.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.example.rewards")));
                }
                break;
            case R.id.llWhatsApp:
                // Each tile passes its fixed shareTo code and an empty message.
                shareApp(RRA.this, 1, "");
                break;

            case R.id.llFacebook:
                shareApp(RRA.this, 3, "");
                break;

            case R.id.llInstagram:
                shareApp(RRA.this, 2, "");
                break;

            case R.id.llMore:
                shareApp(RRA.this, 6, "");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rra);

        pointsManager = new AppPrefs(this);
        prefs = this.getSharedPreferences("88", MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed just above, so the following calls act
        // on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_left_arrow_back);

        TextView btnPoint = (TextView) findViewById(R.id.btnPoint);
        // The shared toolbar layout includes a points view that this screen hides.
        btnPoint.setVisibility(View.GONE);

        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleView.setText("Rate & Review");

        playStoreButton = (Button) findViewById(R.id.btnPlayStore);
        playStoreButton.setOnClickListener(this);

        ImageView imgInviteeARN = (ImageView) findViewById(R.id.imgInViteeARN);
        ImageView imgWhatsApp = (ImageView) findViewById(R.id.imgWhatsApp);
        ImageView imgFacebook = (ImageView) findViewById(R.id.imgFacebook);
        ImageView imgInstagram = (ImageView) findViewById(R.id.imgInstagram);
        ImageView imgMore = (ImageView) findViewById(R.id.imgMore);

        adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

        LinearLayout llWhatsApp = (LinearLayout) findViewById(R.id.llWhatsApp);
        LinearLayout llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
        LinearLayout llInstagram = (LinearLayout) findViewById(R.id.llInstagram);
        LinearLayout llMore = (LinearLayout) findViewById(R.id.llMore);

        // Only these four icons are made square; each one overwrites imageSize.
        setSquareSize(imgWhatsApp);
        setSquareSize(imgFacebook);
        setSquareSize(imgInstagram);
        setSquareSize(imgMore);

        // Listeners go on the enclosing layouts, so a tap anywhere on a tile shares, and onClick
        // matches these layout ids.
        llWhatsApp.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        llInstagram.setOnClickListener(this);
        llMore.setOnClickListener(this);

        // The ad placement id comes from a string resource.
        nativeAd = new NativeAd(RRA.this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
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

                if (nativeAd == null || nativeAd != ad) {
                    // Race condition, ad loaded is not the ad we requested.
                    return;
                }

                // Runs on the load callback, so the ad view appears only after a successful load;
                // on an error nothing is added.
                showNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Load the Native Ad
        nativeAd.loadAd();

    }

    @Override
    protected void onDestroy() {
        // The ad drops its listener, which holds this screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
