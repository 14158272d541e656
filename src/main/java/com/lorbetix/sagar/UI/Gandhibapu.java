/*
 * Lists the .mp4 videos found under the app's download folder on external storage, lets the user
 * play or delete each one, and shows a native banner ad plus an interstitial that opens as soon as
 * it loads. A scan starts at creation and on every swipe-to-refresh: loadDownloads empties the
 * list and starts DownloadScanTask. Its onPreExecute walks the folder on the main thread into
 * videoFiles, its background pass turns those files into path strings, and its post-execute step
 * appends them to downloadPaths and refreshes the adapter. downloadPaths is the adapter's own
 * list, so every change to it is followed by notifyDataSetChanged. At header counts 5 and 11 the
 * list also begins with a null entry.
 */
package com.lorbetix.sagar.UI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetix.sagar.R;
import com.lorbetix.sagar.adapter.VideoAdapter;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.FavoritesStore;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Gandhibapu extends AppCompatActivity
{
  Activity activity;
  private VideoAdapter adapter;
  private LinearLayoutManager layoutManager;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefresh;
  private TextView messageView;
  private TextView pointView;
  Toolbar toolbar;
  private FavoritesStore favoritesStore;
  private AppPrefs prefs;
  private NativeBannerAd nativeBannerAd;
  private InterstitialAd interstitialAd;
  private RelativeLayout adContainer;
  private LinearLayout adLayout;
  private boolean touched = false;
  private boolean adLoaded = false;
  private boolean adShown = false;
  /**
   * The list VideoAdapter was built over, holding absolute video paths in listFiles order; the
   * delete and play handlers index into it with adapter positions, so it must match what the
   * adapter shows.
   */
  private ArrayList<String> downloadPaths = new ArrayList<>();
  /**
   * Accumulator for collectVideos, which only appends; onPreExecute clears it before each walk so
   * a rescan does not repeat earlier files.
   */
  private ArrayList<File> videoFiles = new ArrayList<>();

  /**
   * Binds a loaded banner ad into a freshly inflated layout; the unregister and removeAllViews
   * steps let a repeated load replace the previous banner instead of stacking a second one beside
   * it.
   */
  private void inflateBannerAd(NativeBannerAd nativeBannerAd)
  {
    nativeBannerAd.unregisterView();
    this.adContainer = ((RelativeLayout)findViewById(R.id.native_banner_ad_container));
    this.adContainer.removeAllViews();
    this.adLayout = ((LinearLayout)LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, this.adContainer, false));
    this.adContainer.addView(this.adLayout);
    // The AdChoices icon goes first, at index 0, in its container.
    AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
    ((RelativeLayout)this.adLayout.findViewById(R.id.ad_choices_container)).addView(adChoicesView, 0);
    TextView titleView = this.adLayout.findViewById(R.id.native_ad_title);
    TextView socialContextView = this.adLayout.findViewById(R.id.native_ad_social_context);
    TextView sponsoredLabel = this.adLayout.findViewById(R.id.native_ad_sponsored_label);
    AdIconView adIconView = this.adLayout.findViewById(R.id.native_icon_view);
    Button callToActionButton = this.adLayout.findViewById(R.id.native_ad_call_to_action);
    callToActionButton.setText(nativeBannerAd.getAdCallToAction());
    // Without a call to action the button keeps its space in the layout.
    callToActionButton.setVisibility(!nativeBannerAd.hasCallToAction() ? View.INVISIBLE : View.VISIBLE);
    titleView.setText(nativeBannerAd.getAdvertiserName());
    socialContextView.setText(nativeBannerAd.getAdSocialContext());
    sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
    // Only the title and the call-to-action button react to clicks; the icon view is passed
    // separately as the ad's icon.
    List<View> clickableViews = new ArrayList<>();
    clickableViews.add(titleView);
    clickableViews.add(callToActionButton);
    nativeBannerAd.registerViewForInteraction(this.adLayout, adIconView, clickableViews);
  }

  /**
   * Empties the shown list at once, so the user sees a blank list under the spinner while the scan
   * runs; clearing the recycled pool keeps stale rows from being reused.
   */
  private void loadDownloads()
  {
    // The message only comes back once a scan finishes with an empty list.
    this.messageView.setVisibility(View.GONE);
    this.downloadPaths.clear();
    this.recyclerView.getRecycledViewPool().clear();
    this.adapter.notifyDataSetChanged();
    if ((this.prefs.getHeaderAppCount() == 5) || (this.prefs.getHeaderAppCount() == 11))
    {
      this.swipeRefresh.setRefreshing(true);
      new DownloadScanTask().execute(new Void[0]);
      return;
    }
    this.swipeRefresh.setRefreshing(true);
    new DownloadScanTask().execute(new Void[0]);
  }

  private void attachAdapter()
  {
    this.recyclerView.setAdapter(this.adapter);
  }

  private void loadNativeBannerAd()
  {
    this.nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));
    this.nativeBannerAd.setAdListener(new NativeAdListener()
    {
      public void onAdClicked(Ad ad) {}

      public void onAdLoaded(Ad ad)
      {
        // Ignores a callback from any ad other than the one currently held in the field.
        if ((Gandhibapu.this.nativeBannerAd == null) || (Gandhibapu.this.nativeBannerAd != ad)) {
          return;
        }
        Gandhibapu.this.inflateBannerAd(Gandhibapu.this.nativeBannerAd);
      }

      public void onError(Ad ad, AdError adError) {}

      public void onLoggingImpression(Ad ad) {}

      public void onMediaDownloaded(Ad ad) {}
    });
    this.nativeBannerAd.loadAd();
  }

  private void loadInterstitialAd()
  {
    // The local final copy is what the listener captures; the field keeps the same instance so
    // onDestroy can release it.
    final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.fb_full_screen));
    this.interstitialAd = interstitialAd;
    interstitialAd.setAdListener(new InterstitialAdListener()
    {
      public void onAdClicked(Ad ad) {}

      // Shows the interstitial immediately on load, so it appears soon after this screen opens; an
      // ad not loaded or already invalidated is skipped.
      public void onAdLoaded(Ad ad)
      {
        if ((interstitialAd == null) || (!interstitialAd.isAdLoaded())) {
          return;
        }
        if (interstitialAd.isAdInvalidated()) {
          return;
        }
        interstitialAd.show();
      }

      public void onError(Ad ad, AdError adError) {}

      public void onInterstitialDismissed(Ad ad) {}

      public void onInterstitialDisplayed(Ad ad) {}

      public void onLoggingImpression(Ad ad) {}
    });
    interstitialAd.loadAd();
  }

  // Walks the folder recursively, collecting the .mp4 files of it and its sub-folders
  public ArrayList<File> collectVideos(File folder)
  {
    // listFiles gives null when the folder is missing or unreadable, in which case the list comes
    // back unchanged.
    File[] files = folder.listFiles();
    if ((files != null) && (files.length > 0)) {
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory())
        {
          // A folder is no video to play or delete: only its contents are listed.
          collectVideos(files[i]);
        }
        else if (files[i].getName().endsWith(".mp4"))
        {
          this.videoFiles.add(files[i]);
        }
      }
    }
    // Returns the shared field, so one call's result includes files added by earlier calls unless
    // videoFiles was cleared first.
    return this.videoFiles;
  }

  public void showToast(String message)
  {
    // Relies on the activity field, which is set in onCreate.
    Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download);
    this.activity = this;
    this.favoritesStore = new FavoritesStore(this.activity);
    this.prefs = new AppPrefs(this);
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    ((TextView)this.toolbar.findViewById(R.id.tvTitle)).setText("Download");
    this.pointView = ((TextView)findViewById(R.id.btnPoint));
    this.pointView.setVisibility(View.GONE);
    this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Gandhibapu.this.onBackPressed();
      }
    });
    // Ad setup is wrapped so an exception from it only gets printed and the list below still gets
    // set up.
    try
    {
      loadInterstitialAd();
      loadNativeBannerAd();
    }
    catch (Exception e)
    {
      System.out.println("" + e.toString());
    }
    this.swipeRefresh = ((SwipeRefreshLayout)findViewById(R.id.swipeToRefreshVideo));
    this.recyclerView = ((RecyclerView)findViewById(R.id.recyclerViewVideo));
    this.messageView = ((TextView)findViewById(R.id.txtMessage));
    // The adapter holds downloadPaths itself, not a copy made here, which is why the scan and
    // delete code edit that list and then call notifyDataSetChanged.
    this.adapter = new VideoAdapter(this.activity, this.downloadPaths);
    this.layoutManager = new LinearLayoutManager(this.activity);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    attachAdapter();
    // The touch listener only records that the list was touched and lets the event through.
    this.recyclerView.setOnTouchListener(new TouchListener());
    this.adapter.setListener(new ItemActionListener());
    this.swipeRefresh.setOnRefreshListener(new RefreshListener());
    // Runs the first scan; the adapter and listeners must already be in place because the scan
    // ends by notifying the adapter.
    loadDownloads();
  }

  protected void onDestroy()
  {
    // The ads drop their listeners, which hold this screen.
    if (this.nativeBannerAd != null) {
      this.nativeBannerAd.destroy();
    }
    if (this.interstitialAd != null) {
      this.interstitialAd.destroy();
    }
    super.onDestroy();
  }

  class DownloadScanTask
    extends AsyncTask<Void, Void, Void>
  {
    DownloadScanTask() {}

    // Filled off the main thread; updateList hands it to the adapter's list there.
    private final ArrayList<String> scannedPaths = new ArrayList<>();

    /**
     * Runs on a worker thread and only reads videoFiles, which onPreExecute finished filling
     * before this pass began.
     */
    protected Void buildPathList(Void... params)
    {
      for (int i = 0; i < Gandhibapu.this.videoFiles.size(); i++)
      {
        System.out.print("IN " + Gandhibapu.this.videoFiles.get(i).getAbsolutePath());
        // The list the adapter was built over changes only on the main thread, right before
        // updateList calls notifyDataSetChanged.
        this.scannedPaths.add(Gandhibapu.this.videoFiles.get(i).getAbsolutePath());
      }
      System.out.print("list::" + String.valueOf(this.scannedPaths));
      return null;
    }

    protected void updateList(Void result)
    {
      // Runs on the main thread, so editing the adapter's list here is in step with the notify
      // that follows.
      super.onPostExecute(result);
      Gandhibapu.this.downloadPaths.addAll(this.scannedPaths);
      Gandhibapu.this.swipeRefresh.setRefreshing(false);
      Gandhibapu.this.recyclerView.getRecycledViewPool().clear();
      Gandhibapu.this.adapter.notifyDataSetChanged();
      // With a header entry the list is never empty; for example at header count 5 with no videos,
      // downloadPaths is [null], size 1, so the message stays hidden.
      if (Gandhibapu.this.downloadPaths.isEmpty())
      {
        Gandhibapu.this.messageView.setVisibility(View.VISIBLE);
        Gandhibapu.this.messageView.setText("You have no downloads");
      }
    }

    protected Void doInBackground(Void... params)
    {
      return buildPathList(params);
    }

    protected void onPostExecute(Void result)
    {
      updateList(result);
    }

    // The folder scan itself runs here, before the background pass
    protected void onPreExecute()
    {
      super.onPreExecute();
      // The folder is the external storage root joined with AppUtils.DOWNLOAD_FOLDER by the
      // platform separator.
      File downloadFolder = new File(Environment.getExternalStorageDirectory() + File.separator + AppUtils.DOWNLOAD_FOLDER);
      Gandhibapu.this.videoFiles.clear();
      Gandhibapu.this.collectVideos(downloadFolder);
      // Cleared here so the optional null header lands at position 0, ahead of the paths appended
      // in updateList.
      Gandhibapu.this.downloadPaths.clear();
      // At the header counts the list starts with the header entry, which VideoAdapter draws for
      // null.
      if ((Gandhibapu.this.prefs.getHeaderAppCount() == 5) || (Gandhibapu.this.prefs.getHeaderAppCount() == 11)) {
        Gandhibapu.this.downloadPaths.add(null);
      }
    }
  }

  class ItemActionListener
    implements VideoAdapter.OnItemClickListener
  {
    ItemActionListener() {}

    class CancelClickListener
      implements DialogInterface.OnClickListener
    {
      CancelClickListener() {}

      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    }

    /**
     * Asks for confirmation first; only YES removes the entry, and NO just closes the dialog.
     */
    public void onDeleteClick(final int position, ImageView deleteButton)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(Gandhibapu.this.activity);
      builder.setTitle("Delete");
      builder.setMessage("Are you sure you want to delete?");
      builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          // position is the row position captured when the dialog opened; the entry is removed
          // from the list before the file is touched, and every later row shifts up by one.
          String path = Gandhibapu.this.downloadPaths.remove(position);
          File file = new File(path);
          Gandhibapu.this.recyclerView.getRecycledViewPool().clear();
          Gandhibapu.this.adapter.notifyDataSetChanged();
          if (Gandhibapu.this.downloadPaths.isEmpty())
          {
            Gandhibapu.this.messageView.setVisibility(View.VISIBLE);
            Gandhibapu.this.messageView.setText("You have no downloads");
          }
          // The list entry is already gone whether or not the file still exists, and the toast
          // shows either way.
          if (file.exists()) {
            file.delete();
          }
          Gandhibapu.this.showToast("Removed from downloads");
        }
      });
      builder.setNegativeButton("NO", new CancelClickListener());
      builder.show();
    }

    /**
     * Opens VSP, passing the row's absolute file path under the "video_id" extra.
     */
    public void onItemClick(int position)
    {
      Intent intent = new Intent(Gandhibapu.this.activity, VSP.class);
      intent.putExtra("video_id", Gandhibapu.this.downloadPaths.get(position));
      Gandhibapu.this.startActivity(intent);
    }
  }

  class RefreshListener
    implements SwipeRefreshLayout.OnRefreshListener
  {
    RefreshListener() {}

    /**
     * A swipe repeats the whole scan from an emptied list.
     */
    public void onRefresh()
    {
      Gandhibapu.this.loadDownloads();
    }
  }

  class TouchListener
    implements View.OnTouchListener
  {
    TouchListener() {}

    /**
     * Returning false leaves scrolling and row clicks to the RecyclerView.
     */
    public boolean onTouch(View view, MotionEvent event)
    {
      Gandhibapu.this.touched = true;
      return false;
    }
  }
}
