/*
 * Shows one category of videos in a paged, pull-to-refresh list, backed by the videos list that
 * MainListAdapter also holds. onCreateView picks the endpoint from the "pos" argument and requests
 * page 1. Near the end of the list, the scroll listener appends loadingItem as a placeholder and
 * requests the next page. VideoResponseHandler then removes the placeholder, appends the parsed
 * items and redraws. loading blocks a second next-page request until onFinish clears it, and page
 * is rolled back when a page fails so the next scroll asks for it again.
 */
package com.lorbetix.sagar.fragment;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextResponseHandler;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.UI.VidPlay;
import com.lorbetix.sagar.adapter.MainListAdapter;
import com.lorbetix.sagar.utility.ActionCallback;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.FavoritesStore;
import com.lorbetix.sagar.utility.MyLinearLayoutManager;
import com.lorbetix.sagar.video.VideoItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoListFragment extends BaseFragment implements ActionCallback {
  private MainListAdapter adapter;
  private int lastVisiblePosition;
  private RecyclerView.LayoutManager layoutManager;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefresh;
  private int totalItemCount;
  private TextView messageView;
  private boolean userScrolled = false;
  /**
   * Placeholder row appended to videos while a next page loads; the response handlers remove it
   * again.
   */
  private final VideoItem loadingItem = new VideoItem();
  private boolean scrollingDown = false;
  private boolean scrollingUp = false;
  private AppPrefs session;
  private FavoritesStore favorites;
  /**
   * Set before a refresh or a next-page request and cleared in onFinish; the scroll listener
   * starts no request while it is true.
   */
  private boolean loading     = false;
  private ArrayList<VideoItem> videos = new ArrayList<>();
  private String               urlPath = "";
  /**
   * 1-based page number appended to urlPath; it is raised before a next-page request and lowered
   * again when that page fails.
   */
  private int page         = 1;
  int category      = 0;
  private int                      totalVideos    = 0;
  private int                      visibleThreshold = 6;    // rows left before the end that trigger loading the next page
  /**
   * Runs for any options menu item: installs a fresh layout manager, sets layout mode 0,
   * reattaches the adapter and redraws.
   */
  private void resetList(){
    this.layoutManager = new MyLinearLayoutManager(getActivity());
    this.recyclerView.setLayoutManager(layoutManager);
    this.adapter.setLayoutMode(0);
    bindAdapter(adapter.getLayoutMode());
    refreshAdapter();

  }
  private void fetchPage() {
    // Either branch requests urlPath/page with the unique key, for example getLatestVideos/2 for
    // the second page of category 0.
    if (session.getHeaderAppCount() == 5 || session.getHeaderAppCount() != 11 || !videos.contains(null)) {
      messageView.setVisibility(View.GONE);
      String path = urlPath+"/"+page;
      Log.d("myPath", path);
      RequestParams params = new RequestParams();
      params.put("UniqueKey",session.getUniqueKey());
      System.out.println("VideoData...................FV2..." + params.toString());
      AppUtils.callApi(path, params, new VideoResponseHandler());
    } else {
      messageView.setVisibility(View.GONE);
      String path = urlPath+"/"+page;
      Log.d("myPath", path);
      RequestParams params = new RequestParams();
      params.put("UniqueKey",session.getUniqueKey());
      System.out.println("VideoData...................FV!..." + params.toString());
      AppUtils.callApi(path, params, new VideoResponseHandler());
    }
  }

  private void refreshAdapter() {
    // Clearing the recycled pool stops cached row views from being reused after the full data
    // change.
    this.recyclerView.getRecycledViewPool().clear();
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Runs on each resume and sets every non-null item's flag by whether its ID is among the stored
   * favorite IDs.
   */
  private void applyFavorites() {
    ArrayList<String> fav=favorites.getFavoriteIds();
    if (fav.isEmpty()) {
        for (VideoItem model : videos) {
            if (model != null)
                model.setFavorite(false);
        }
    } else {
        for (VideoItem model : videos) {
            if (model != null)
                if (fav.contains(model.getVideoID())) {
                Log.d("myFav", model.getVideoID());
                model.setFavorite(true);
            } else
              model.setFavorite(false);
        }
    }
  }

  /**
   * The position is stored as "pos" and becomes category in onCreateView.
   */
  public static VideoListFragment newInstance(int position) {
    Bundle args = new Bundle();
    args.putInt("pos", position);
    VideoListFragment f = new VideoListFragment();
    f.setArguments(args);
    return f;
  }

  private void bindAdapter(int layoutMode) {
    this.recyclerView.setAdapter(this.adapter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fvl, container, false);
    setHasOptionsMenu(true);
    session = new AppPrefs(getActivity());
    category = getArguments().getInt("pos");
      favorites = new FavoritesStore(getActivity());
      // Category 0 maps to getLatestVideos, 1 to getPopularVideos, 3 to UserAllVideos, and any
      // other value, such as 2, to getPopularVideos.
      urlPath = category == 0 ? "getLatestVideos" : category == 1 ? "getPopularVideos" : category == 3 ? "UserAllVideos" : "getPopularVideos";

    this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefreshVideo);
    this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewVideo);
    this.messageView = (TextView) rootView.findViewById(R.id.txtMessage);
    // The adapter shares the videos list, so appends and removals made here show up after a notify
    // call.
    this.adapter = new MainListAdapter(getActivity(), videos);
    this.layoutManager = new MyLinearLayoutManager(getActivity());
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    bindAdapter(this.adapter.getLayoutMode());
    // The spinner shows before the first request. VideoResponseHandler's no-argument onFinish() hides it.
    this.swipeRefresh.setRefreshing(true);
    // The first page is requested before the scroll listener is attached, and loading is not set
    // for this request.
    fetchPage();
    this.swipeRefresh.setOnRefreshListener(new RefreshListener());
    this.recyclerView.setOnTouchListener(new VideoTouchListener());
    this.recyclerView.addOnScrollListener(new ScrollListener());
    this.adapter.setOnItemActionListener(new FavoriteClickListener());
    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    resetList();
    return true;
  }

  @Override
  public void onAction() {
    if (this.recyclerView != null)
      this.recyclerView.smoothScrollToPosition(0);
  }

  @Override
  public void onResume() {
    super.onResume();
    applyFavorites();
  }

  class FavoriteClickListener implements MainListAdapter.OnItemActionListener {

    @Override
    public void onItemClick(int position) {
      VideoItem item=videos.get(position);
      Intent i = new Intent(getActivity(), VidPlay.class);
      // putExtra carries the whole VideoItem under "video_id", so VideoItem must be Serializable
      // or Parcelable.
      i.putExtra("video_id",item);
      startActivity(i);
    }

    @Override
    public void onFavoriteClick(int position, ImageView v) {
      VideoItem item=videos.get(position);
      // A tap toggles the flag. A favorite is cleared locally, in the store and on the server. Any
      // other item is added in all three places only if the store does not already hold its ID.
      if (item.isFavorite()) {
        item.setFavorite(false);
        favorites.removeFavorite(item.getVideoID());
        showToast("Removed from favorites");
        AppUtils.removeFavoriteOnServer(item.getVideoID(),session.getUniqueKey());
      } else if (!favorites.isFavorite(item.getVideoID())) {
        item.setFavorite(true);
        favorites.addFavorite(item);
        showToast("Added to favorites");
          AppUtils.addFavoriteOnServer(item.getVideoID(),session.getUniqueKey());
      }
    }
  }

  class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh() {
      // loading is set first so that scroll events during the reload start no next-page request;
      // onFinish clears it.
      loading = true;
      videos.clear();
      refreshAdapter();
      page = 1;
      fetchPage();
    }
  }

  class ScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // The direction flags change only after a touch has set userScrolled, and a dy of 0 counts
      // as scrolling up.
      if (dy > 0) { // scroll down
        if (((userScrolled) && (!scrollingDown))) {
          scrollingDown = true;
          scrollingUp = false;
        }
      } else { // scroll up
        if (((userScrolled) && (!scrollingUp))) {
          scrollingUp = true;
          scrollingDown = false;
        }
      }
      if (AppUtils.isNetworkAvailable(getActivity())) {
        totalItemCount = layoutManager.getItemCount();
        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
          if (((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition()!=-1){
          }

        // A load starts when the last visible row is within visibleThreshold of the end: with 20
        // rows and row 14 visible, 20 <= 14 + 6 triggers a request.
        if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
          Log.d("myTotal","isLoading  "+loading+"   List size : "+videos.size()+" TotalVid : "+totalVideos+" ManagerTotalcount : "+totalItemCount);
          // Paging stops once the list holds as many items as the server reported. totalVideos is
          // 0 until a response sets it, so before that no next page is requested.
          if(videos.size() >= totalVideos){
            loading = false;
            return;
          }
          loading = true;
          // The placeholder is added before page is raised, and it stays the last row until the
          // response removes it.
          videos.add(loadingItem);
          // Posting defers notifyItemInserted until the scroll callback has returned, because
          // RecyclerView rejects adapter changes made during a scroll callback.
          recyclerView.post(new LoadMoreRunnable());
          page = page+1;
          fetchPage();
        }
      }
    }

    class LoadMoreRunnable implements Runnable {
      @Override
      public void run() {
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
      }
    }
  }

  class VideoResponseHandler extends TextResponseHandler {

    @Override
    public void onFinish() {
      super.onFinish();
      swipeRefresh.setRefreshing(false);
      loading = false;
      if (videos.isEmpty()) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(category == 3 ? "No Featured Videos" : "Server under maintenance\nPlease try again after sometime");
      }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
      // The placeholder was the last element, so notifyItemRemoved gets the count read after the
      // removal, which for an adapter sized by videos is the placeholder's old index.
      if (videos.contains(loadingItem)) {
        videos.remove(loadingItem);
        adapter.notifyItemRemoved(adapter.getItemCount());
      }
      try {
        JSONObject jsonObject = new JSONObject(AppUtils.decodeResponse(responseString));
          // Any success value other than "true" rolls page back, so the same page is requested
          // next time.
          if(jsonObject.getString("success").equals("true")) {
              if (jsonObject.has("total_videos"))
                  totalVideos = jsonObject.getInt("total_videos");
              ArrayList<VideoItem> list = AppUtils.parseVideos(jsonObject.getJSONArray("data"));
              // Only items whose ID is stored get flagged here; the others keep whatever flag
              // parseVideos gave them.
              ArrayList<String> fav = favorites.getFavoriteIds();
              if (!fav.isEmpty()) {
                  for (VideoItem model : list) {
                      if (fav.contains(model.getVideoID())) {
                          Log.d("myFav", model.getVideoID());
                          model.setFavorite(true);
                      }
                  }
              }
              videos.addAll(list);
              System.out.println("Sagar............................."+videos.toString());
              System.out.println("Sagar............................." + videos.size());
              refreshAdapter();
          }else
          {
              page = page - 1;
          }
      } catch (Exception e) {
        e.printStackTrace();
        // An unreadable page goes back too, so the next scroll asks for it again.
        page = page - 1;
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      throwable.printStackTrace();
      // Rolled back because the scroll listener raised page before this request.
      page = page - 1;
      if (videos.contains(loadingItem)) {
        videos.remove(loadingItem);
        adapter.notifyItemRemoved(adapter.getItemCount());
      }
    }
  }

  class VideoTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Returning false passes the touch on to the RecyclerView, so scrolling still works.
      userScrolled = true;
      return false;
    }
  }
}
