/*
 * Binds related VideoItems to rows of a single type showing a thumbnail and a title. A row tap
 * goes to the listener with the row's current position. The list belongs to the caller, who
 * changes it and notifies this adapter.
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
 * Rows of thumbnail and title: the related videos of the player screens.
 */
public class VideoListAdapter extends RecyclerView.Adapter<ViewHolderWrapper<View>> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final ArrayList<VideoItem> items;
    private OnItemClickListener listener;

    public VideoListAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolderWrapper<View> onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is not looked at.
        return new ViewHolderWrapper<>(LayoutInflater.from(context).inflate(R.layout.row_related, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderWrapper<View> holder, int position) {
        VideoItem item = items.get(position);
        // Glide loads the thumbnail in the background and center-crops it to the view; starting a
        // new load on a recycled row's view replaces the earlier one.
        Glide.with(context).load(item.getThumbImage()).centerCrop()
                .into((ImageView) holder.itemView.findViewById(R.id.imgThumbVideo));
        ((TextView) holder.itemView.findViewById(R.id.txtVideoTitle)).setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it follows moved rows; it is -1
                    // (NO_POSITION) while the row is being removed. A listener set after binding
                    // is still called.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }
}
