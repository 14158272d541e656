/*
 * Wraps a single row view in a RecyclerView.ViewHolder, for adapters that need nothing more.
 */
package com.lorbetix.sagar.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A ViewHolder for a row that is one view.
 */
public class ViewHolderWrapper<V extends View> extends RecyclerView.ViewHolder {

    public ViewHolderWrapper(V itemView) {
        super(itemView);
    }
}
