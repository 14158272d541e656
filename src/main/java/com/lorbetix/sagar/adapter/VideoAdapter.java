/*
 * Shows video paths as cards in a RecyclerView, where a null entry in the list becomes a header
 * row instead of a video card. getItemViewType maps null to type 2 and any path to type 1.
 * onCreateViewHolder wraps a new VideoItemView built for that type, and onBindViewHolder fills
 * only type 1 rows. Header buttons remove the null entry from the shared list, redraw the list and
 * store a new header count in AppPrefs. Card taps and delete taps go to the OnItemClickListener
 * given to setListener.
 */
package com.lorbetix.sagar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.ViewHolderWrapper;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives card taps, with the position that was captured when the row was last bound.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);

        void onDeleteClick(int position, ImageView deleteButton);
    }

    private Context context;
    private ArrayList<String> items;
    /**
     * Card width in pixels, the screen width minus 22dp; bind divides it by 1.78 to get the
     * thumbnail height.
     */
    int itemWidth;
    private OnItemClickListener listener;

    public VideoAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        // The context must be an Activity, because the cast is needed to read the display size;
        // any other Context throws ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: on a 1080px wide screen where dpToPx turns 22dp into 66px, itemWidth is 1014.
        itemWidth = (displaymetrics.widthPixels) - AppUtils.dpToPx(22, context);
    }

    /**
     * Each holder gets a new row view whose layout is picked by viewType. RecyclerView only reuses
     * a holder for rows of the same type, so a type 1 holder has the card fields that bind uses.
     */
    public ViewHolderWrapper<VideoItemView> createItemHolder(final ViewGroup parent, int viewType) {
        return new ViewHolderWrapper<VideoItemView>(new VideoItemView(context, viewType));
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the header row; any non-null path is a video card.
        if (items.get(position) == null)
            return 2; // header row
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemHolder, which wraps a
        // VideoItemView.
        final VideoItemView view = (VideoItemView) holder.itemView;
        final String model = items.get(position);
        // Header rows get nothing here, because their click handlers are wired once in the
        // constructor.
        if (holder.getItemViewType() == 1)
            view.bind(model, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * One row view: the card layout for type 1, or for any other type the header layout with its
     * buttons wired at construction.
     */
    private class VideoItemView extends FrameLayout {

        TextView titleView;
        View thumbHolder, clickArea;
        ImageView thumbView, deleteButton, shareButton;

        public VideoItemView(final Context context, int viewType) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (viewType == 1) {
                inflate(context, R.layout.lvd, this);
                thumbHolder = findViewById(R.id.layoutVideoThumbImgHolder);
                thumbView = (ImageView) findViewById(R.id.imgThumbVideo);
                titleView = (TextView) findViewById(R.id.txtVideoTitle);
                clickArea = findViewById(R.id.layoutItemClicked);
                deleteButton = (ImageView) findViewById(R.id.imgDeleteVideo);
                shareButton = (ImageView) findViewById(R.id.imgShareWhatsappListItem);

            } else {
                inflate(context, R.layout.lih, this);
                final AppPrefs prefs = new AppPrefs(context);

                View bioRow = findViewById(R.id.layoutBntPlayBg);
                ImageView appIcon = (ImageView) findViewById(R.id.imgAppIconHeader);
                TextView titleHeader = (TextView) findViewById(R.id.txtTitleHeader);
                TextView descHeader = (TextView) findViewById(R.id.txtDescHeader);

                // With a stored header count of 5 the header keeps its layout's own look; any
                // other count recolors it and swaps the icon and texts. In both cases the open and
                // close buttons remove the header and store a new count: 6 in this branch and 12
                // in the other.
                if (prefs.getHeaderAppCount() == 5) {
                    findViewById(R.id.layoutOnPlay).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.openStorePage(context, context.getPackageName());
                            // ArrayList.remove(Object) drops the first null entry, which is the
                            // header. notifyDataSetChanged then rebinds every row, so the
                            // positions captured in bind match the shorter list.
                            items.remove(null);
                            notifyDataSetChanged();
                            prefs.setHeaderAppCount(6);

                        }
                    });

                    findViewById(R.id.imgCloseHeader).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            prefs.setHeaderAppCount(6);
                            items.remove(null);
                            notifyDataSetChanged();
                        }
                    });
                } else {

                    bioRow.setBackgroundColor(ContextCompat.getColor(context, R.color.header_insta_bio));
                    appIcon.setImageResource(R.drawable.ic_launcer);
                    titleHeader.setText(context.getString(R.string.header_title_cool_insta));
                    descHeader.setText(context.getString(R.string.header_desc_cool_insta));

                    findViewById(R.id.layoutOnPlay).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.openStorePage(context, context.getPackageName());
                            items.remove(null);
                            notifyDataSetChanged();
                            prefs.setHeaderAppCount(12);
                        }
                    });

                    findViewById(R.id.imgCloseHeader).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            prefs.setHeaderAppCount(12);
                            items.remove(null);
                            notifyDataSetChanged();
                        }
                    });

                }
            }
        }

        public void bind(final String model, final int position) {
            // The thumbnail height is itemWidth / 1.78 truncated to int, so 1014 / 1.78 gives
            // 569px.
            thumbHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (itemWidth / 1.78)));
            clickArea.setBackgroundResource(AppUtils.getItemBackground(context));
            deleteButton.setBackgroundResource(AppUtils.getSelectableBackground(context));
            shareButton.setBackgroundResource(AppUtils.getSelectableBackground(context));
            // Visibility is set again on every bind because row views are reused between rows.
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            // Glide loads the path at 370x200 and center-crops it into the thumbnail.
            Glide.with(context).load(model).override(370,200)
                    .centerCrop().into(thumbView);
            titleView.setText(AppUtils.getTitleFromPath(model));
            // The listener is read at click time, so setListener can be called after binding;
            // position is the value given to this bind.
            this.clickArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            this.deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(position, deleteButton);
                    }
                }
            });
            shareButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A share starts only when the permission check passes and a file exists at
                    // the path.
                    if (AppUtils.checkPermission((Activity) context, 1)) {
                        Log.e("model:", "" + model);

                        File file = AppUtils.getFile(model);
                        if (file != null && file.exists()) {
                            AppUtils.shareVideo((Activity) context, 1, model);
                        }
                    }

                }
            });
        }
    }


}
