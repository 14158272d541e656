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
  private FavoritesStore preferences;
  private AppPrefs deviceInfo;
  private NativeBannerAd nativeBannerAd;
  private InterstitialAd interstitialAd;
  private RelativeLayout adContainer;
  private LinearLayout adLayout;
  private boolean touched = false;
  private boolean adLoaded = false;
  private boolean adShown = false;
  private ArrayList<String> downloadPaths = new ArrayList();
  private ArrayList<File> videoFiles = new ArrayList();

  private void inflateBannerAd(NativeBannerAd paramNativeBannerAd)
  {
    // Unregistering first and clearing the container lets a second load replace the banner instead
    // of stacking a second layout.
    paramNativeBannerAd.unregisterView();
    this.adContainer = ((RelativeLayout)findViewById(R.id.native_banner_ad_container));
    this.adContainer.removeAllViews();
    this.adLayout = ((LinearLayout)LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, this.adContainer, false));
    this.adContainer.addView(this.adLayout);
    AdChoicesView localAdChoicesView = new AdChoicesView(this, paramNativeBannerAd, true);
    ((RelativeLayout)this.adLayout.findViewById(R.id.ad_choices_container)).addView(localAdChoicesView, 0);
    TextView localTitleView = (TextView)this.adLayout.findViewById(R.id.native_ad_title);
    TextView localSocialView = (TextView)this.adLayout.findViewById(R.id.native_ad_social_context);
    TextView localSponsoredView = (TextView)this.adLayout.findViewById(R.id.native_ad_sponsored_label);
    AdIconView localAdIconView = (AdIconView)this.adLayout.findViewById(R.id.native_icon_view);
    Button localButton = (Button)this.adLayout.findViewById(R.id.native_ad_call_to_action);
    localButton.setText(paramNativeBannerAd.getAdCallToAction());
    // Without a call to action the button keeps its space in the layout.
    localButton.setVisibility(!paramNativeBannerAd.hasCallToAction() ? View.INVISIBLE : View.VISIBLE);
    localTitleView.setText(paramNativeBannerAd.getAdvertiserName());
    localSocialView.setText(paramNativeBannerAd.getAdSocialContext());
    localSponsoredView.setText(paramNativeBannerAd.getSponsoredTranslation());
    List<View> localList = new ArrayList<>();
    localList.add(localTitleView);
    localList.add(localButton);
    // Only the title and button are registered as clickable, together with the icon view.
    paramNativeBannerAd.registerViewForInteraction(this.adLayout, localAdIconView, localList);
  }

  private void loadDownloads()
  {
    // The message only comes back once a scan finishes with an empty list.
    this.messageView.setVisibility(View.GONE);
    this.downloadPaths.clear();
    // Clearing the pool and notifying with the list emptied shows a blank list while the scan
    // runs.
    this.recyclerView.getRecycledViewPool().clear();
    this.adapter.notifyDataSetChanged();
    if ((this.deviceInfo.getHeaderAppCount() == 5) || (this.deviceInfo.getHeaderAppCount() == 11))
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
      public void onAdClicked(Ad paramAnonymousAd) {}

      public void onAdLoaded(Ad paramAnonymousAd)
      {
        // Callbacks from an older NativeBannerAd are ignored, so only the ad created by the latest
        // loadNativeBannerAd call is inflated.
        if ((Gandhibapu.this.nativeBannerAd == null) || (Gandhibapu.this.nativeBannerAd != paramAnonymousAd)) {
          return;
        }
        Gandhibapu.this.inflateBannerAd(Gandhibapu.this.nativeBannerAd);
      }

      public void onError(Ad paramAnonymousAd, AdError paramAnonymousAdError) {}

      public void onLoggingImpression(Ad paramAnonymousAd) {}

      public void onMediaDownloaded(Ad paramAnonymousAd) {}
    });
    this.nativeBannerAd.loadAd();
  }

  private void loadInterstitialAd()
  {
    final InterstitialAd localInterstitialAd = new InterstitialAd(this, getString(R.string.fb_full_screen));
    this.interstitialAd = localInterstitialAd;
    localInterstitialAd.setAdListener(new InterstitialAdListener()
    {
      public void onAdClicked(Ad paramAnonymousAd) {}

      public void onAdLoaded(Ad paramAnonymousAd)
      {
        // The interstitial is shown as soon as it loads, so it can cover the list right after the
        // screen opens.
        if ((localInterstitialAd == null) || (!localInterstitialAd.isAdLoaded())) {
          return;
        }
        if (localInterstitialAd.isAdInvalidated()) {
          return;
        }
        localInterstitialAd.show();
      }

      public void onError(Ad paramAnonymousAd, AdError paramAnonymousAdError) {}

      public void onInterstitialDismissed(Ad paramAnonymousAd) {}

      public void onInterstitialDisplayed(Ad paramAnonymousAd) {}

      public void onLoggingImpression(Ad paramAnonymousAd) {}
    });
    localInterstitialAd.loadAd();
  }

  // Walks the folder recursively, collecting the .mp4 files of it and its sub-folders
  public ArrayList<File> collectVideos(File paramFile)
  {
    File[] arrayOfFile = paramFile.listFiles();
    if ((arrayOfFile != null) && (arrayOfFile.length > 0)) {
      for (int i = 0; i < arrayOfFile.length; i++) {
        if (arrayOfFile[i].isDirectory())
        {
          // A folder is no video to play or delete: only its contents are listed.
          collectVideos(arrayOfFile[i]);
        }
        else if (arrayOfFile[i].getName().endsWith(".mp4"))
        {
          this.videoFiles.add(arrayOfFile[i]);
        }
      }
    }
    return this.videoFiles;
  }

  public void showToast(String paramString)
  {
    Toast.makeText(this.activity, paramString, Toast.LENGTH_LONG).show();
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_download);
    this.activity = this;
    this.preferences = new FavoritesStore(this.activity);
    this.deviceInfo = new AppPrefs(this);
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    ((TextView)this.toolbar.findViewById(R.id.tvTitle)).setText("Download");
    this.pointView = ((TextView)findViewById(R.id.btnPoint));
    this.pointView.setVisibility(View.GONE);
    this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        Gandhibapu.this.onBackPressed();
      }
    });
    // An ad setup failure is only printed, so the list below is still built.
    try
    {
      loadInterstitialAd();
      loadNativeBannerAd();
    }
    catch (Exception localException)
    {
      System.out.println("" + localException.toString());
    }
    this.swipeRefresh = ((SwipeRefreshLayout)findViewById(R.id.swipeToRefreshVideo));
    this.recyclerView = ((RecyclerView)findViewById(R.id.recyclerViewVideo));
    this.messageView = ((TextView)findViewById(R.id.txtMessage));
    // The adapter shares downloadPaths rather than a copy, so every clear, add and remove on it
    // changes what the list shows after the next notify.
    this.adapter = new VideoAdapter(this.activity, this.downloadPaths);
    this.layoutManager = new LinearLayoutManager(this.activity);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    attachAdapter();
    this.recyclerView.setOnTouchListener(new TouchListener());
    this.adapter.setListener(new ItemActionListener());
    this.swipeRefresh.setOnRefreshListener(new RefreshListener());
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

    protected Void buildPathList(Void... paramVarArgs)
    {
      for (int i = 0; i < Gandhibapu.this.videoFiles.size(); i++)
      {
        System.out.print("IN " + ((File)Gandhibapu.this.videoFiles.get(i)).getAbsolutePath());
        // The list the adapter was built over changes only on the main thread, right before
        // updateList calls notifyDataSetChanged.
        this.scannedPaths.add(((File)Gandhibapu.this.videoFiles.get(i)).getAbsolutePath());
      }
      System.out.print("list::" + String.valueOf(this.scannedPaths));
      return null;
    }

    protected void updateList(Void paramVoid)
    {
      // The AsyncTask base onPostExecute is still called, even though this is reached through the
      // override below.
      super.onPostExecute(paramVoid);
      Gandhibapu.this.downloadPaths.addAll(this.scannedPaths);
      Gandhibapu.this.swipeRefresh.setRefreshing(false);
      Gandhibapu.this.recyclerView.getRecycledViewPool().clear();
      Gandhibapu.this.adapter.notifyDataSetChanged();
      if (Gandhibapu.this.downloadPaths.isEmpty())
      {
        Gandhibapu.this.messageView.setVisibility(View.VISIBLE);
        Gandhibapu.this.messageView.setText("You have no downloads");
      }
    }

    protected Void doInBackground(Void... paramVarArgs)
    {
      return buildPathList(paramVarArgs);
    }

    protected void onPostExecute(Void paramVoid)
    {
      updateList(paramVoid);
    }

    // The folder scan itself runs here, before the background pass
    protected void onPreExecute()
    {
      super.onPreExecute();
      // This recursive scan runs on the UI thread, so a deep or large download folder delays the
      // first frame of the refresh; doInBackground only copies the already collected paths.
      File localFile = new File(Environment.getExternalStorageDirectory() + File.separator + AppUtils.DOWNLOAD_FOLDER);
      // collectVideos appends to videoFiles and never clears it, so clearing here first keeps a
      // refresh from listing every file twice.
      Gandhibapu.this.videoFiles.clear();
      Gandhibapu.this.collectVideos(localFile);
      Gandhibapu.this.downloadPaths.clear();
      // At the header counts the list starts with the header entry, which VideoAdapter draws for
      // null.
      if ((Gandhibapu.this.deviceInfo.getHeaderAppCount() == 5) || (Gandhibapu.this.deviceInfo.getHeaderAppCount() == 11)) {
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

      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        paramDialogInterface.dismiss();
      }
    }

    public void onDeleteClick(final int paramInt, ImageView paramImageView)
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(Gandhibapu.this.activity);
      localBuilder.setTitle("Delete");
      localBuilder.setMessage("Are you sure you want to delete?");
      localBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          paramAnonymousDialogInterface.dismiss();
          // paramInt is the row position captured when the dialog opened; the entry is removed
          // from the list before the file is touched, and every later row shifts up by one.
          String localPath = (String)Gandhibapu.this.downloadPaths.remove(paramInt);
          File localFile = new File(localPath);
          Gandhibapu.this.recyclerView.getRecycledViewPool().clear();
          Gandhibapu.this.adapter.notifyDataSetChanged();
          if (Gandhibapu.this.downloadPaths.isEmpty())
          {
            Gandhibapu.this.messageView.setVisibility(View.VISIBLE);
            Gandhibapu.this.messageView.setText("You have no downloads");
          }
          // File.delete removes a folder only if it is empty, and its result is not checked, so
          // the toast below shows even when nothing was removed from storage.
          if (localFile.exists()) {
            localFile.delete();
          }
          Gandhibapu.this.showToast("Removed from downloads");
        }
      });
      localBuilder.setNegativeButton("NO", new CancelClickListener());
      localBuilder.show();
    }

    public void onItemClick(int paramInt)
    {
      Intent localIntent = new Intent(Gandhibapu.this.activity, VSP.class);
      // The file path, not an id, is passed under the "video_id" key.
      localIntent.putExtra("video_id", (String)Gandhibapu.this.downloadPaths.get(paramInt));
      Gandhibapu.this.startActivity(localIntent);
    }
  }

  class RefreshListener
    implements SwipeRefreshLayout.OnRefreshListener
  {
    RefreshListener() {}

    public void onRefresh()
    {
      // A pull to refresh runs the whole folder scan again.
      Gandhibapu.this.loadDownloads();
    }
  }

  class TouchListener
    implements View.OnTouchListener
  {
    TouchListener() {}

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
      Gandhibapu.this.touched = true;
      // Returning false leaves the event to the RecyclerView, so scrolling and item clicks keep
      // working.
      return false;
    }
  }
}
