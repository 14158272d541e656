/*
 * Binds a list of VideoItems to rows and picks each row's type by whether the item has an id. Taps
 * on a row or on its favorite icon go to the listener with the row's current adapter position.
 * After a favorite tap the row is rebound, so its icon follows the item's flag. The list belongs
 * to the caller, who changes it and notifies this adapter.
 */
package com.lorbetix.sagar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.utility.ViewHolderWrapper;
import com.lorbetix.sagar.video.VideoItem;

import java.util.ArrayList;

/**
 * The video lists' rows: thumbnail, title and a favorite icon. The loading placeholder that the
 * lists append while a page loads (a VideoItem with no id) shows as a progress row.
 */
public class MainListAdapter extends RecyclerView.Adapter<ViewHolderWrapper<View>> {

    public interface OnItemActionListener {
        void onItemClick(int position);

        /**
         * The favorite icon was tapped.
         */
        void onFavoriteClick(int position, ImageView view);
    }

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_LOADING = 1;

    private final Context context;
    private final ArrayList<VideoItem> items;
    private OnItemActionListener listener;
    private int layoutMode = 0;

    public MainListAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item with a null id, such as the appended placeholder, gets the progress layout;
        // every other item gets a video row.
        return items.get(position).getVideoID() == null ? TYPE_LOADING : TYPE_VIDEO;
    }

    @Override
    public ViewHolderWrapper<View> onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LOADING ? R.layout.row_loading : R.layout.row_video;
        return new ViewHolderWrapper<>(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderWrapper<View> holder, int position) {
        if (holder.getItemViewType() == TYPE_LOADING) {
            // Progress rows have nothing to bind.
            return;
        }
        VideoItem item = items.get(position);
        Glide.with(context).load(item.getThumbImage()).centerCrop()
                .into((ImageView) holder.itemView.findViewById(R.id.imgThumbVideo));
        ((TextView) holder.itemView.findViewById(R.id.txtVideoTitle)).setText(item.getTitle());
        final ImageView favoriteView = (ImageView) holder.itemView.findViewById(R.id.imgFavorite);
        // The flag is read on every bind, so notifyItemChanged after a toggle is enough to redraw
        // the icon.
        favoriteView.setImageResource(item.isFavorite() ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up on each tap, so a listener set after binding is still
                // called.
                if (listener != null) {
                    // The position is read at tap time because rows may have moved since binding;
                    // it is RecyclerView.NO_POSITION (-1) while the row is being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    listener.onFavoriteClick(position, favoriteView);
                    // The listener toggles the item's flag; the icon follows it.
                    notifyItemChanged(position);
                }
            }
        });
    }
}
